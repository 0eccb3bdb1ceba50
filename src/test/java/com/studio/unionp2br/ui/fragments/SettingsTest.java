/*
 * Walks to the Settings tab with remote keys after a StubSession sign-in and checks each item.
 * These are the version and auto-start status, clearing history and cache, the parental PIN
 * keypad, sign-out, the engine switch and starting the app on boot. openSettings leaves the focus
 * on the clear-data item, and press counts DOWN steps from there. signIn and enterSettings are
 * static so that SettingsUpdateTest reaches the same spot. Results are read from the preferences
 * files the app writes and from the "[toast] " lines of the driver log, which also count repeats.
 */
package com.studio.unionp2br.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.studio.unionp2br.AppDriver;
import com.studio.unionp2br.R;
import com.studio.unionp2br.StubSession;
import com.studio.unionp2br.ui.activities.LoginActivity;
import com.studio.unionp2br.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Set;

/** The Settings tab, reached with the remote from the main screen after signing in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubSession session;
    private AppDriver driver;

    @Before
    public void openSettings() throws Exception {
        session = StubSession.start();
        // Each test starts at the clear-data item of a fresh session.
        driver = enterSettings(signIn(session));
    }

    /** Signs in with the server's message turned off, and lets the main screen settle. */
    static AppDriver signIn(StubSession session) throws Exception {
        // Glide is one per process, and the process outlives each test's app.
        Glide.tearDown();
        // An empty message.txt keeps the server's message from showing over the main screen.
        session.write("message.txt", "");
        AppDriver driver = session.signIn("teste", "1234");
        // The main screen puts the focus on its first tab 300 ms after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return driver;
    }

    /** From the first tab, down to the Settings tab and into it: the focus is on clear data. */
    static AppDriver enterSettings(AppDriver driver) {
        // Settings is the fourth tab, three DOWN steps below the first.
        for (String key : new String[] {"DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT"}) driver.step(key);
        return driver;
    }

    @After
    public void close() {
        session.close();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private int focused() {
        // topRoot is the top screen's root view. findFocus gives null when nothing is focused,
        // which is mapped to NO_ID so the ids compare as ints.
        View focus = driver.topRoot().findFocus();
        return focus == null ? View.NO_ID : focus.getId();
    }

    private View view(int id) {
        return driver.topRoot().findViewById(id);
    }

    private long toasts(String text) {
        // Counts exact log lines, so a toast shown twice counts 2 and a longer text does not
        // match.
        return driver.log().stream().filter(line -> line.equals("[toast] " + text)).count();
    }

    /** Moves down the list from the focused item and presses OK on the item `steps` below. */
    private void press(int steps) {
        // From clear data, press(1) opens the parental PIN, press(3) is sign-out, press(4) is the
        // engine and press(5) is auto-start.
        for (int i = 0; i < steps; i++) driver.step("DPAD_DOWN");
        driver.step("DPAD_CENTER");
    }

    /** Types a PIN on the dialog's keypad: each key is focused and pressed with OK. */
    private void typePin(String digits) {
        for (char c : digits.toCharArray()) {
            // Looks up each key's id by name, "btn_" plus the digit, for example btn_4.
            view(app.getResources().getIdentifier("btn_" + c, "id", app.getPackageName())).requestFocus();
            driver.step("DPAD_CENTER");
        }
        // Gives the dialog time to move on after the last digit.
        driver.waitFor(400);
    }

    @Test
    public void tabShowsVersionAndAutoStartStatus() {
        assertEquals(R.id.clear_data_bg, focused());
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Versão atual: 1.0"));
        // Auto start is off on a new install, and its status line follows its label in the screen
        // text.
        assertTrue(screen, screen.contains("Iniciar com o aparelho\n  Desativado"));
    }

    @Test
    public void clearDataDropsHistoryAndKeepsTheSession() throws Exception {
        // Saved before clearing, to prove the session survives.
        String token = prefs("UserPrefs").getString("token", "");
        // Fills each kind of history the clear must remove, plus a player choice it must keep. The
        // history is favorites, continue watching, episode progress and a file in the image cache
        // directory.
        prefs("UserPrefs").edit().putStringSet("favorite_channels", Set.of("1")).commit();
        prefs("continue_watching").edit().putString("m1", "{}").commit();
        prefs("episode_progress").edit().putLong("s1_0", 5000).commit();
        prefs("PlayerPreferences").edit().putString("selected_player", "P2P_PLAYER").commit();
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache/old.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        driver.step("DPAD_CENTER");

        assertEquals(1, toasts("🗑️ Histórico e cache limpos com sucesso!\n\n📺 Histórico do Live\n🎬 Continue Assistindo\n💾 Cache do app"));
        // The cached file may be deleted after the toast, so the test waits for it.
        assertTrue(driver.waitUntil(() -> !cached.exists(), 5000));
        SharedPreferences user = prefs("UserPrefs");
        assertFalse(user.contains("favorite_channels"));
        assertTrue(prefs("continue_watching").getAll().isEmpty());
        assertTrue(prefs("episode_progress").getAll().isEmpty());
        assertEquals("P2P_PLAYER", prefs("PlayerPreferences").getString("selected_player", ""));
        assertEquals(token, user.getString("token", ""));
        // Every sign-in value must still be set, so the clear removes only history from UserPrefs.
        for (String key : new String[] {"password", "auth_url_sdk", "session_key", "user_id", "peer_id", "ch_url",
                "epg_url", "mk_broker", "vod_url", "event_url", "user_name", "end_time", "service_json"}) {
            assertFalse(key, user.getString(key, "").isEmpty());
        }
    }

    @Test
    public void parentalPinIsChangedOnTheKeypad() {
        press(1);
        // On a new install "0000" is accepted as the current PIN, then the new PIN is typed and
        // confirmed.
        typePin("0000");
        assertEquals(View.VISIBLE, view(R.id.new_password_section).getVisibility());
        typePin("1234");
        assertEquals(View.VISIBLE, view(R.id.confirm_password_section).getVisibility());
        typePin("1234");
        view(R.id.btn_save).requestFocus();
        driver.step("DPAD_CENTER");

        assertEquals(1, toasts("Senha parental alterada com sucesso!"));
        assertEquals("1234", prefs("UserPrefs").getString("parental_password", ""));
        // Saving closes the dialog.
        assertEquals(null, driver.showingDialog());
    }

    @Test
    public void wrongPinAndMismatchAreTypedAgain() {
        prefs("UserPrefs").edit().putString("parental_password", "4321").commit();
        press(1);
        typePin("0000");
        driver.waitFor(1000);
        // A wrong current PIN keeps the new-PIN section hidden. The second wait gives the dialog
        // time to reset before the right PIN.
        assertEquals(View.GONE, view(R.id.new_password_section).getVisibility());
        typePin("4321");
        assertEquals(View.VISIBLE, view(R.id.new_password_section).getVisibility());
        typePin("5555");
        // 5555 and 5556 do not match, and after the wait the new PIN is typed twice again.
        typePin("5556");
        driver.waitFor(1000);
        typePin("7777");
        typePin("7777");
        view(R.id.btn_save).requestFocus();
        driver.step("DPAD_CENTER");

        // The mismatch shows no such toast, and only the final 7777 is saved.
        assertEquals(0, toasts("Senhas não coincidem"));
        assertEquals("7777", prefs("UserPrefs").getString("parental_password", ""));
    }

    @Test
    public void signOutOpensSignInAndClosesMain() {
        MainActivity main = (MainActivity) driver.top();
        // Sign-out is three items below clear data.
        press(3);

        assertEquals(LoginActivity.class, driver.top().getClass());
        assertTrue(main.isFinishing());
        // Sign-out empties UserPrefs entirely, token included.
        assertTrue(prefs("UserPrefs").getAll().isEmpty());
    }

    @Test
    public void engineSwitchesBetweenTvCoreAndP2p() {
        // Each OK on the engine item flips between the two values, with a toast naming the engine.
        press(4);
        assertEquals("P2P_PLAYER", prefs("PlayerPreferences").getString("selected_player", ""));
        assertEquals(1, toasts("Player alterado para: P2PPlayer"));
        driver.step("DPAD_CENTER");
        assertEquals("TVCORE_PLAYER", prefs("PlayerPreferences").getString("selected_player", ""));
        assertEquals(1, toasts("Player alterado para: TvCorePlayer"));
    }

    @Test
    public void autoStartTogglesAndBootStartsTheAppOnlyWhenOn() {
        press(5);
        TextView status = (TextView) view(R.id.auto_start_status);
        assertEquals("Ativado", status.getText().toString());
        // The status text color changes along with the word.
        assertEquals(0xFF4CAF50, status.getCurrentTextColor());
        assertEquals(1, toasts("Auto start alterado\nO app abrirá ao ligar o aparelho."));
        driver.step("DPAD_CENTER");
        assertEquals("Desativado", status.getText().toString());
        assertEquals(0xFFFF4444, status.getCurrentTextColor());

        // After on and off, boot starts nothing. One more OK turns it on, and boot then starts
        // LoginActivity once.
        assertEquals(0, bootStarts());
        driver.step("DPAD_CENTER");
        assertEquals(1, bootStarts());
    }

    /** Sends the end of the boot as the system does; returns how many screens it started. */
    private long bootStarts() {
        // Only log lines added after this point are counted.
        int before = driver.log().size();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        driver.waitFor(300);
        return driver.log().subList(before, driver.log().size()).stream().filter(l -> l.equals("[start LoginActivity]")).count();
    }

    @Test
    public void leftOnClearDataOrSignOutReturnsToTheTabBar() {
        // LEFT from clear data, and from sign-out three below it, returns focus to the Settings
        // tab button.
        driver.step("DPAD_LEFT");
        assertEquals(R.id.rb_setting, focused());
        driver.step("DPAD_RIGHT");
        for (int i = 0; i < 3; i++) driver.step("DPAD_DOWN");
        assertEquals(R.id.settings_logout, focused());
        driver.step("DPAD_LEFT");
        assertEquals(R.id.rb_setting, focused());
    }
}
