/*
 * Shows a login form filled from saved credentials and signs the user in against a credential
 * service. At creation, checkPermission sets internetAccess, which gates every button click. With
 * no network it blinks a warning and disables both buttons; with a network, filled fields and the
 * auto-login box ticked, it logs in at once. login checks the email, then hands the trimmed email
 * and password to SignInTask, which shows a progress dialog, fetches the login URL on a background
 * thread and posts onPostExecute back through a main-looper Handler. A JSON reply whose "Success"
 * is true leads to showMainActivity, which saves credentials and token and opens
 * ActiveDeviceActivity; any other outcome shows a failure toast.
 */
package com.dranelor.amoghprogress.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.CredentialServiceUrls;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edtEmail;
    EditText edtPassword;
    Button btnLogin;
    Button btnForgotPassword;
    TextView titleTextView;
    /**
     * Stored by showMainActivity as the web service token after a successful login; nothing in
     * this class changes it.
     */
    String webServiceToken = "YOUR_WEB_SERVICE_TOKEN";
    /**
     * Set true only in checkPermission when the INTERNET permission is already granted; while
     * false, onClick ignores both buttons.
     */
    Boolean internetAccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setTitle("Login");

        titleTextView = findViewById(R.id.titleTextView);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnForgotPassword = findViewById(R.id.btnForgotPassword);

        btnLogin.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);

        // Fills the two fields from stored credentials before checkPermission runs, so the
        // auto-login check sees the saved text.
        SettingsUtility.getSavedCredentials(getApplicationContext(), edtEmail, edtPassword);

        // Must come after the views are bound and the fields filled, because it reads the fields
        // and may start a login.
        checkPermission();
    }

    // Checks whether an active network connection exists
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both tests are
        // needed.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onClick(View v) {
        if (!internetAccess)
            return;
        int id = v.getId();
        if (id == R.id.btnForgotPassword) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.btnLogin) {
            login();
        }
    }

    private void checkPermission() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.INTERNET)) {
                // Rationale case: nothing is requested
            } else {
                // Asks for the permission with request code 1000; on this path internetAccess
                // stays false, so clicks are ignored.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.INTERNET},
                        1000);
            }
        } else {
            // Permission has already been granted

            internetAccess = true;

            if (!isNetworkAvailable()) {
                titleTextView.setTextColor(Color.YELLOW);
                titleTextView.setText("No Internet Connection!");
                // Fades the title from invisible to opaque over 300 ms after a 20 ms offset,
                // reversing endlessly, so the warning blinks.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(300); //You can manage the blinking time with this parameter
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                titleTextView.startAnimation(anim);

                // Nothing in this class enables these buttons again.
                btnLogin.setEnabled(false);
                btnForgotPassword.setEnabled(false);
            } else {
                // Auto-login needs both fields non-empty and the checkbox ticked.
                if (!edtEmail.getText().toString().isEmpty() &&
                        !edtPassword.getText().toString().isEmpty()) {
                    CheckBox autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);
                    if (autoLoginCheckBox.isChecked()) {
                        login();
                    }
                }

            }
        }
    }

    private void login() {
        // Only looks for an "@": "a@" passes, while "user.example" shows the toast and sends
        // nothing.
        if (!edtEmail.getText().toString().contains("@")) {
            Toast.makeText(this, "Must enter email id!", Toast.LENGTH_SHORT).show();
            return;
        }
        // A main-looper Handler lets onPostExecute touch the dialog and views on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The values sent are trimmed, while showMainActivity saves the field text untrimmed.
        SignInTask task = new SignInTask(
                this,
                edtEmail.getText().toString().trim(),
                edtPassword.getText().toString().trim(),
                mainHandler
        );
        task.execute();
    }

    private void showMainActivity() {
        SettingsUtility.saveCredentials(getApplicationContext(),
                edtEmail.getText().toString(), edtPassword.getText().toString());
        SettingsUtility.saveWebServiceToken(this, this.webServiceToken);
        Intent mainActivityIntent = new Intent(this, ActiveDeviceActivity.class);
        startActivity(mainActivityIntent);
    }

    /**
     * Performs the login request on a background thread and reports the
     * result on the thread of the given handler.
     */
    public static class SignInTask implements Runnable {

        // ── fields ────────────────────────────────────────────────────────────────
        private final AppCompatActivity activity;
        private final String email;
        private final String password;
        private final Handler handler;          // posts callbacks onto main thread
        /**
         * Created in execute and dismissed in onPostExecute.
         */
        private ProgressDialog pd;
        /**
         * Stays null unless the response body was read in full.
         */
        private String result;
        /**
         * Set when the stream is null or an IOException occurs; onPostExecute then skips parsing.
         */
        private boolean loginError = false;

        // ── constructor ───────────────────────────────────────────────────────────
        public SignInTask(AppCompatActivity activity,
                          String email,
                          String password,
                          Handler handler) {
            this.activity = activity;
            this.email = email;
            this.password = password;
            this.handler = handler;
        }

        // ── public call ───────────────────────────────────────────────────────────
        public void execute() {
            // 1. show dialog on main thread
            pd = new ProgressDialog(activity);
            // The dialog is built and shown on the calling thread, so execute must be called from
            // the main thread; it cannot be cancelled by the user.
            pd.setTitle("Loading...");
            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.show();

            // 2. run network call on background thread
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Each call makes a fresh single-thread executor that runs this task's run once;
            // shutdown lets that task finish, then the thread ends.
            executor.execute(this);
            executor.shutdown();
        }

        // ── background work ───────────────────────────────────────────────────────
        @Override
        public void run() {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                // The URL is built from the email and password and requested with GET.
                String urlString = CredentialServiceUrls.getSystemLoginURL(email, password);
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // HttpURLConnection throws an IOException here for HTTP error statuses, which the
                // catch below turns into loginError.
                InputStream stream = connection.getInputStream();
                if (stream == null) {
                    loginError = true;
                    return;
                }

                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder sb = new StringBuilder();
                String line;
                // Each line gets a '\n' appended, so result ends in a newline, which JSONObject
                // parsing accepts as whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                result = sb.toString();

            } catch (IOException e) {
                loginError = true;
                Log.e("Login", "Network error", e);
            } finally {
                // The finally block runs on success, on the early return above and on an
                // IOException, so onPostExecute is posted once whenever run ends.
                if (connection != null) connection.disconnect();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException logIgnored) {
                        Log.e("Login", "Error closing stream", logIgnored);
                    }
                }

                // 3. post onPostExecute back to main thread
                handler.post(this::onPostExecute);
            }
        }

        // ── post-execute ──────────────────────────────────────────────────────────
        private void onPostExecute() {
            // Dismisses only a dialog still showing.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // Parse success flag from JSON response
            if (!loginError && result != null) {
                try {
                    JSONObject resObj = new JSONObject(result);
                    // A missing "Success" key gives false, which falls through to the failure
                    // toast.
                    boolean success = resObj.optBoolean("Success", false);
                    // The cast assumes the task was built with a LoginActivity, as login does;
                    // return skips the failure toast.
                    if (success) {
                        // Navigate — call back into LoginActivity
                        ((LoginActivity) activity).showMainActivity();
                        return;
                    }
                } catch (JSONException e) {
                    Log.e("Login Error", "Invalid JSON", e);
                }
            }

            // Reached on a network error, a null stream, invalid JSON or a false success flag.
            Toast.makeText(activity, "Failed to login!", Toast.LENGTH_LONG).show();
        }
    }
}
