/*
 * Drives the app's sign-in screen in a Robolectric TV configuration against a StubSession server
 * and checks what a sign-in leaves in the "UserPrefs" preferences. Each test that needs the server
 * opens its own StubSession in try-with-resources, so the server stops even when an assertion
 * fails. StubSession.start also saves the server's login address as "auth_url", which is why the
 * saved service URLs are compared with s.base. The refusal test types into the login screen
 * through submit, which waits for the error text instead of a screen change.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import app.channel.list.DeviceGuard;

import com.studio.unionp2br.ui.activities.LoginActivity;
import com.studio.unionp2br.ui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Sign-in (LoginActivity), the saved session, the refusals, and a refused token. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SignInTest {
    /**
     * The same preferences file the app and StubSession write, so reads here see what the sign-in
     * stored.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);

    @Test
    public void signInSavesTheSessionAndOpensTheMainScreen() throws Exception {
        try (StubSession s = StubSession.start()) {
            // signIn returns only once the top screen is no longer the login screen, so the checks
            // below run on a finished sign-in.
            AppDriver driver = s.signIn("teste", "1234");
            assertEquals(MainActivity.class, driver.top().getClass());
            // The driver logs screen events as bracketed lines. The first argument prints the
            // whole log if the finish line is missing.
            assertTrue(driver.log().toString(), driver.log().contains("[finish LoginActivity]"));
            assertTrue(prefs.getString("token", "").length() > 0);
            assertEquals("teste", prefs.getString("username", null));
            assertEquals("1234", prefs.getString("password", null));
            // Every service URL is expected to share the base of the server that StubSession saved
            // as auth_url.
            assertEquals(s.base + "/api/channels", prefs.getString("ch_url", null));
            assertEquals(s.base + "/api/epg", prefs.getString("epg_url", null));
            assertEquals(s.base + "/api/events", prefs.getString("event_url", null));
            assertEquals("Cliente Teste", prefs.getString("user_name", null));
            assertEquals("2027-12-31T23:59:59.000Z", prefs.getString("end_time", null));
            // The "{}" default makes getString throw if service_json were absent, instead of
            // passing by accident.
            assertEquals("Pacote Completo", new JSONObject(prefs.getString("service_json", "{}")).getString("name"));
            assertEquals(s.base + "/img/avatar.png", prefs.getString("logo_avatar", null));
            // The reseller is read from DeviceGuard's static state, not from the preferences.
            assertEquals("Revenda Demo", DeviceGuard.getReseller());
        }
    }

    @Test
    public void aSavedSessionSkipsSignIn() throws Exception {
        try (StubSession s = StubSession.start()) {
            // The first sign-in leaves a saved session, so the second driver launches without
            // typing anything.
            s.signIn("teste", "1234");
            AppDriver again = new AppDriver().launch();
            assertEquals(MainActivity.class, again.top().getClass());
            // LoginActivity still starts first and then opens MainActivity. Only the first two log
            // lines are compared.
            assertEquals(List.of("[start LoginActivity]", "[start MainActivity]"), again.log().subList(0, 2));
        }
    }

    @Test
    public void aRefusedSignInSaysWhyAndStays() throws Exception {
        try (StubSession s = StubSession.start()) {
            // No sign-in happens here, so all three attempts below run on the same LoginActivity.
            AppDriver driver = new AppDriver().launch();
            // The cases run in order on one screen: an empty password, an unknown user, then a
            // wrong password for a known user. Each must show its own message.
            submit(driver, "teste", "", "Preencha usuário e senha.");
            submit(driver, "ninguem", "1234", "Usuário não encontrado.");
            submit(driver, "teste", "errada", "Senha incorreta.");
            assertEquals(LoginActivity.class, driver.top().getClass());
            // No refused attempt may leave a token behind. The "" default makes an absent key read
            // as empty.
            assertEquals("", prefs.getString("token", ""));
        }
    }

    /**
     * Types the credentials into the screen on top, presses the button and waits up to 10 s for
     * the error view to show exactly the expected text. On timeout the failure message is the
     * driver's screen text.
     */
    private static void submit(AppDriver driver, String user, String password, String refusal) {
        Activity login = driver.top();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        TextView error = login.findViewById(R.id.login_error);
        // contentEquals compares the String with the CharSequence from getText without converting
        // it first.
        assertTrue(driver.screenText(), driver.waitUntil(() -> error.isShown() && refusal.contentEquals(error.getText()), 10000));
    }

    @Test
    public void withoutASavedAddressTheServiceIsTheServerSetting() {
        // No StubSession runs here, so no auth_url is saved and DeviceGuard has no saved address
        // to use.
        DeviceGuard.init(RuntimeEnvironment.getApplication());
        String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // Each service is the server_url resource plus a fixed path, for example server_url +
        // "/api/login".
        assertEquals(server + "/api/login", DeviceGuard.getLoginUrl());
        assertEquals(server + "/api/message", DeviceGuard.getMessageUrl());
        assertEquals(server + "/api/vod", DeviceGuard.getVodUrl());
    }

    @Test
    public void aRefusedTokenDropsItAndOpensSignIn() throws Exception {
        try (StubSession s = StubSession.start()) {
            // An empty message.txt turns the server's message off before signing in.
            s.write("message.txt", "");
            AppDriver driver = s.signIn("teste", "1234");
            // commit writes at once, so the app's next request carries this token, which the
            // server refuses.
            prefs.edit().putString("token", "expirado").commit();
            // These remote presses on the main screen lead to a request that uses the refused
            // token.
            driver.step("DPAD_DOWN").step("DPAD_RIGHT");
            assertTrue(driver.log().toString(), driver.waitUntil(() -> driver.top() instanceof LoginActivity, 10000));
            // A second wait after LoginActivity is on top checks that it stays there and is not
            // replaced at once.
            driver.waitFor(500);
            assertEquals(LoginActivity.class, driver.top().getClass());
            assertTrue(driver.screenText(), driver.screenText().contains("Entrar"));
            // Whether the app removes the token or blanks it, the key reads as "" here.
            assertEquals("", prefs.getString("token", ""));
        }
    }
}
