package com.obmelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityStart {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("user") != null) {
            intent.putExtra("user", System.getProperty("user")).putExtra("pass", System.getProperty("pass"));
        }
        LoginActivity activity = await(open(intent, 8089));
        for (int id : new int[] {R.id.input_username, R.id.input_password}) {
            EditText field = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + field.getText()
                    + " (error: " + field.getError() + ")");
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        System.out.println("Started: " + shadowOf(activity).getNextStartedActivity());
    }

    static LoginActivity open(Intent intent, int proxyPort) {
        // These properties apply to the whole JVM and stay set for later tests in the same
        // process; LoginActivityTest points them at its MockWebServer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + proxyPort);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static LoginActivity await(LoginActivity activity) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, running queued main-thread work each
        // round; it returns even if the button never becomes enabled.
        for (int i = 0; i < 200 && !activity.findViewById(R.id.btn_login).isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
