/*
 * Drives LoginActivity under Robolectric, with a MockWebServer acting as the HTTP proxy set by
 * LoginActivityStart.open, so the remote status request the login makes lands on it. The tests
 * cover field validation, a refusing or unparseable status answer, and a login started at launch
 * by user and pass extras. They also cover the success path, which saves the account and launches
 * an external channels activity with an m3u playlist URL. Other cases are the install prompt when
 * that activity is missing, and back leaving the screen open. Each test builds its activity
 * through open, which also types the given name and password.
 */
package com.obmelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private LoginActivity activity;
    private EditText user;
    private EditText pass;
    private Button button;

    private void open(Intent intent, String name, String password) {
        activity = LoginActivityStart.open(intent, server.getPort());
        user = activity.findViewById(R.id.input_username);
        pass = activity.findViewById(R.id.input_password);
        button = activity.findViewById(R.id.btn_login);
        user.append(name);
        pass.append(password);
    }

    private void refused(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        // The request line carries the absolute URL because the server receives it as a proxy.
        // takeRequest waits up to nine seconds and returns null if nothing arrives, which then
        // fails this test.
        assertEquals("GET http://app-status.example/com.obmelio.json HTTP/1.1",
                server.takeRequest(9, TimeUnit.SECONDS).getRequestLine());
        LoginActivityStart.await(activity);
        assertTrue(button.isEnabled());
        assertEquals("Giriş yapılamadı.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validationNeedsBothFields() {
        open(new Intent(), "", "gizli");
        button.performClick();
        assertEquals("Lütfen kullanıcı adınızı giriniz.", user.getError());
        user.setText("ali");
        pass.setText("");
        button.performClick();
        assertNull(user.getError());
        assertEquals("Lütfen şifrenizi giriniz.", pass.getError());
        // Two rejected clicks give two toasts, so each empty-field rejection also shows a toast
        // besides setting the field error.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(button.isEnabled());
    }

    @Test
    public void loginEndsAtRefusingSwitchOrBadAnswer() throws Exception {
        // A refusing switch and a body that is not JSON end the same way: the button is enabled
        // again and the failure toast appears.
        for (String body : new String[] {"{\"enabled\":false}", "<html>"}) {
            open(new Intent(), "ali", "gizli");
            button.performClick();
            assertFalse(button.isEnabled());
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Giriş yapılıyor...", shadowOf(progress).getMessage());
            refused(body);
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void logsInAtStartWithExtras() throws Exception {
        // The fields stay empty here; the extras alone start a login, which reaches the status
        // server.
        open(new Intent().putExtra("user", "ali").putExtra("pass", "gizli"), "", "");
        refused("{\"enabled\":false}");
    }

    @Test
    public void successStoresAccountAndOpensIptvCore() {
        // The space in the password appears as %20 in the playlist URL below, which checks that it
        // is URL-encoded.
        open(new Intent(), "ali", "gizli 1");
        activity.onLoginSuccess();
        assertEquals("ali", PreferenceManager.getDefaultSharedPreferences(activity).getString("user", null));
        assertEquals("gizli 1", PreferenceManager.getDefaultSharedPreferences(activity).getString("pass", null));
        assertEquals("https://iptv-server.example:8080/get.php?username=ali&password=gizli%201&type=m3u&output=ts"
                + "#Intent;component=ru.iptvremote.android.iptv.core/.ChannelsActivity;S.package=com.obmelio;end",
                shadowOf(activity).getNextStartedActivity().toUri(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingIptvCoreOffersInstall() {
        open(new Intent(), "ali", "gizli");
        // checkActivities(true) makes startActivity fail when no installed activity matches the
        // intent, which triggers the install prompt.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onLoginSuccess();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hata", shadowOf(dialog).getTitle());
        assertEquals("IPTV Core bulunamadı. Lütfen cihazınıza yüklemek için butona tıklayınız.",
                shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // Turned off again so that the store intent started by the positive button is not rejected
        // as well.
        shadowOf(activity.getApplication()).checkActivities(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs any work still queued on the main thread before the started intent and the
        // finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=ru.iptvremote.android.iptv.core",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeepsLoginOpen() {
        open(new Intent(), "", "");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
