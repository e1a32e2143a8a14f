/*
 * Logs a user into a remote streaming account and hands that account's playlist to an external
 * player app. Both fields are checked, then the credentials are passed to a `SyncData` task, which
 * calls `getRemoteFileSize` to get a true/false answer that the response callback receives. On
 * true, the credentials are saved to default preferences and an explicit intent carrying the
 * playlist URL starts the external activity. If that activity is missing, a dialog offers to open
 * its store page. The login button stays disabled from the start of an attempt until one of these
 * outcomes re-enables it.
 */
package com.obmelio;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.leo.sync.callback.SyncResponseCallback;
import com.leo.sync.core.Sync;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;

    private static final String _IPTV_CORE_PACKAGE_NAME = "ru.iptvremote.android.iptv.core";
    /**
     * The class name is built by appending ".ChannelsActivity" to the package constant, so both
     * values refer to the same external app.
     */
    private static final String _IPTV_CORE_CLASS_NAME = _IPTV_CORE_PACKAGE_NAME + ".ChannelsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        usernameEdit = findViewById(R.id.input_username);
        passwordEdit = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // Extras with "user" and "pass" fill the fields and log in at once. A missing key yields
        // null, which `setText` shows as empty text, so `validate` then rejects it.
        Bundle logbundle = getIntent().getExtras();
        if (logbundle != null) {
            usernameEdit.setText(logbundle.getString("user"));
            passwordEdit.setText(logbundle.getString("pass"));
            login();
        }
    }

    public void login() {
        Log.d(TAG, "Login");

        if (!validate()) {
            onLoginFailed();
        } else {
            // Disabling the button blocks a second request while one is running. `onLoginFailed`
            // and `onLoginSuccess` are the only places that enable it again.
            loginButton.setEnabled(false);

            final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this,
                    R.style.Theme_AppCompat_DayNight_Dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Giriş yapılıyor...");
            progressDialog.show();

            String username = usernameEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            SyncData sync = new SyncData();
            sync.execute(username, password);

            // Every branch dismisses the progress dialog. A false answer and an error both end in
            // the same failure toast.
            sync.response(new SyncResponseCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean loggedIn) {
                    if (loggedIn)
                    {
                        onLoginSuccess();
                        progressDialog.dismiss();
                    }
                    else
                    {
                        onLoginFailed();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError(Error error) {
                    onLoginFailed();
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * `params` must hold the username at index 0 and the password at index 1, matching the order
     * passed to `execute` in `login`.
     */
    private class SyncData extends Sync<String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // `Uri.encode` percent-encodes each value, so a username like "a&b" is sent as "a%26b"
            // and cannot split the query string.
            String testUrl = "https://iptv-server.example:8080/player_api.php?username=" + Uri.encode(params[0])
                    + "&password=" + Uri.encode(params[1]);
            Log.d(TAG, "Checking login for " + params[0]);
            // `getRemoteFileSize` returns a primitive boolean, so the boxed value is never null
            // and `toString` cannot throw here.
            Boolean loggedIn = getRemoteFileSize(testUrl);
            Log.d(TAG, loggedIn.toString());
            return loggedIn;
        }
    }

    /**
     * With an empty body, Back does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void onLoginSuccess() {

        // `commit` writes the credentials synchronously, so they are stored before the external
        // activity is launched.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        // The playlist URL reuses the same encoded field values as the login check, with fixed
        // type and output parameters.
        String data = "https://iptv-server.example:8080/get.php?username=" + Uri.encode(usernameEdit.getText().toString()) + "&password="
                + Uri.encode(passwordEdit.getText().toString()) + "&type=m3u&output=ts";

        editor.putString("user", usernameEdit.getText().toString());
        editor.putString("pass", passwordEdit.getText().toString());
        editor.commit();
        try {
            Intent intent = new Intent();
            // An explicit component is used. If that app is not installed, `startActivity` throws
            // `ActivityNotFoundException`, and the catch block shows the install dialog.
            intent.setClassName(_IPTV_CORE_PACKAGE_NAME, _IPTV_CORE_CLASS_NAME);

            intent.setData(Uri.parse(data));
            intent.putExtra("package", getPackageName());

            startActivity(intent);

            // `finish` runs only after `startActivity` has returned without throwing.
            finish();

        } catch(ActivityNotFoundException | IllegalArgumentException e) {
            // Not found case
            showIptvCoreNotFoundDialog();
        }

        // This runs in both cases, whether the handoff succeeded or the dialog was shown.
        loginButton.setEnabled(true);
    }

    public void showIptvCoreNotFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hata");
        builder.setMessage("IPTV Core bulunamadı. Lütfen cihazınıza yüklemek için butona tıklayınız.");
        builder.setPositiveButton("Yükle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                try {
                    // The market: scheme is tried first. If no app handles it, the same package's
                    // store page is opened as a web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _IPTV_CORE_PACKAGE_NAME)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + _IPTV_CORE_PACKAGE_NAME)));
                }
            }
        });
        builder.setNegativeButton("İptal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                finish();
            }
        });

        // The dialog cannot be cancelled, so the user must pick install or cancel. Cancel closes
        // this activity.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Giriş yapılamadı.", Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }

    /**
     * Both fields are always checked, without stopping at the first failure, so both error markers
     * can appear together. Each marker is cleared once its field is filled.
     */
    public boolean validate() {
        boolean valid = true;

        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (username.isEmpty()) {
            usernameEdit.setError("Lütfen kullanıcı adınızı giriniz.");
            valid = false;
        } else {
            usernameEdit.setError(null);
        }

        if (password.isEmpty()) {
            passwordEdit.setError("Lütfen şifrenizi giriniz.");
            valid = false;
        } else {
            passwordEdit.setError(null);
        }

        return valid;
    }

    /**
     * Makes two blocking HTTP calls in order: a status document, then the login URL. It returns
     * true only when the status "enabled" is true and the login response's `user_info.auth` equals
     * 1.
     */
    public static boolean getRemoteFileSize(String urlstr) {

        OkHttpClient client = new OkHttpClient();
        String jsondata;

        try{

            // Remote switch: login is only attempted while "enabled" is true
            Request check = new Request.Builder().url("http://app-status.example/com.obmelio.json").build();
            Response cresponse = client.newCall(check).execute();
            String cjsondata = cresponse.body().string();
            JSONObject cjson = new JSONObject(cjsondata);
            Log.d("Jsondata",cjsondata);
            // `getBoolean` throws `JSONException` if "enabled" is missing or not boolean. That
            // exception is caught below and gives false.
            if (!cjson.getBoolean("enabled"))
            {
                Log.d("AppEnabled","false");
                return false;
            }
            else
                cresponse.close();

            Request request = new Request.Builder().url(urlstr).build();
            Response response = client.newCall(request).execute();
        jsondata = response.body().string();
        Log.d(TAG,jsondata);
        JSONObject json = new JSONObject(jsondata);

        // A response without a `user_info` object or an `auth` int throws `JSONException`. Any
        // `auth` value other than 1, such as 0, counts as rejected.
        int auth = json.getJSONObject("user_info").getInt("auth");

        if (auth == 1)
        {
            response.close();
            return true;
        }
        else
        {
            response.close();
            return false;
        }

        }catch(IOException | NullPointerException | JSONException e) {
            // Network, parsing and null-body failures all return false, which the caller handles
            // exactly like a rejected login.
            e.printStackTrace();
            return false;
        }

    }
}
