// Stand-in for the support library's (com.android.support:appcompat-v7) AppCompatActivity.
package android.support.v7.app;

/**
 * Adds nothing to Activity, unlike appcompat.
 */
public class AppCompatActivity extends android.app.Activity {
}
