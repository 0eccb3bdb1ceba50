/*
 * Decides at start whether to show a sign-in form. submit checks the input and disables the
 * button, and signIn sends a blocking POST on a single worker thread and parses the JSON reply. On
 * success it saves the session and opens MainActivity; on failure it posts an error back and
 * re-enables the button. The token stored in UserPrefs is the shared state, because its presence
 * at onCreate skips the form.
 */
package com.studio.unionp2br.ui.activities;

import app.channel.list.DeviceGuard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.studio.unionp2br.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The sign-in screen, the app's launcher. With a saved session it goes straight to the main
 * screen; otherwise it signs in with the same form POST the players send and saves what the
 * players, the tabs and DeviceGuard read.
 */
public class LoginActivity extends BaseActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView errorText;

    private SharedPreferences preferences;
    /**
     * A single worker thread runs sign-in requests one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DeviceGuard is set up before the early return, so it is ready even when a saved session
        // skips the form.
        DeviceGuard.init(this);
        preferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);

        // A missing token reads as the empty default, so only a saved non-empty token skips the
        // form; the activity then finishes without inflating its layout.
        if (!preferences.getString("token", "").isEmpty()) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);
        usernameInput = findViewById(R.id.login_username);
        passwordInput = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_button);
        errorText = findViewById(R.id.login_error);

        loginButton.setOnClickListener(v -> submit());
    }

    private void submit() {
        // Only the username is trimmed; spaces in the password are kept.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showError(R.string.login_empty_fields);
            return;
        }
        errorText.setVisibility(View.GONE);
        // The button stays disabled until signIn posts a failure back; on success the activity
        // finishes instead.
        loginButton.setEnabled(false);
        String loginUrl = DeviceGuard.getLoginUrl();
        executor.execute(() -> signIn(loginUrl, username, password));
    }

    /**
     * Runs on the executor: a blocking form POST, then the result goes back to the main thread.
     */
    private void signIn(String loginUrl, String username, String password) {
        int message;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(loginUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            // A connect or read timeout throws and ends in the connection-error message.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            String body = "username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8") + "&from=android_app";
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }

            int responseCode = conn.getResponseCode();
            StringBuilder response = new StringBuilder();
            // Status codes of 400 and above are read from the error stream, so the server's JSON
            // error body can still be parsed.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = br.readLine()) != null) response.append(line);
            }
            conn.disconnect();

            // A body that is not a JSON object throws here and is reported as a connection error.
            JSONObject json = new JSONObject(response.toString());
            if ("ok".equals(json.optString("result", ""))) {
                // saveSession runs on the worker thread. If a required key is missing, it throws
                // before apply, nothing is saved, and the user sees the connection error.
                saveSession(json, username, password);
                mainHandler.post(this::openMain);
                return;
            }
            // Code -11 selects the unknown-user message; any other code, including an absent one
            // read as 0, selects the wrong-password message.
            int code = json.optInt("code", 0);
            message = code == -11 ? R.string.login_unknown_user : R.string.login_wrong_password;
        } catch (Exception e) {
            message = R.string.login_connection_error;
        }
        final int shown = message;
        mainHandler.post(() -> {
            loginButton.setEnabled(true);
            showError(shown);
        });
    }

    /**
     * The keys TvCorePlayer.submitLogin saves, plus the password for the players' re-login, the
     * account data Home shows and the service addresses DeviceGuard reads.
     */
    private void saveSession(JSONObject json, String username, String password) throws Exception {
        // getJSONObject and getString throw when a field is missing, while the opt calls fall back
        // to defaults, so only the required fields can abort the save.
        JSONObject service = json.getJSONObject("service");
        JSONObject keys = json.getJSONObject("keys");
        JSONObject user = json.optJSONObject("user");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", service.getString("token"));
        editor.putString("session_key", keys.getString("session_key"));
        editor.putString("user_id", keys.getString("user_id"));
        editor.putString("peer_id", keys.getString("peer_id"));
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("auth_url", service.getString("auth_url"));
        editor.putString("auth_url_sdk", service.getString("auth_url_sdk"));
        editor.putString("domain_suffix", service.getString("domain_suffix"));
        editor.putString("mk_broker", service.getString("mk_broker"));
        editor.putString("ch_url", service.getString("ch_url"));
        editor.putString("epg_url", service.getString("epg_url"));
        // These six keys are written on every save, as empty strings when absent, so later readers
        // never find them missing after a sign-in.
        for (String key : new String[]{"event_url", "message_url", "update_url", "vod_url", "report_url", "reseller"}) {
            editor.putString(key, service.optString(key, ""));
        }
        if (user != null) {
            editor.putString("user_name", user.optString("name", ""));
            editor.putString("end_time", user.optString("end_time", ""));
            editor.putString("logo_avatar", user.optString("avatar", ""));
            JSONObject servicePackage = user.optJSONObject("package");
            // Without a package object, the stored service_json keeps its earlier value.
            if (servicePackage != null) {
                editor.putString("service_json", servicePackage.toString());
            }
        }
        editor.apply();
    }

    private void showError(int message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        // shutdown lets a sign-in that is already queued finish, but the executor accepts no new
        // one.
        executor.shutdown();
        super.onDestroy();
    }
}
