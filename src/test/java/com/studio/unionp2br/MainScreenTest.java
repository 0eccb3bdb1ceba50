/*
 * Drives the signed-in main screen of a stub session with remote keys and checks several
 * behaviours. These include which tab or list holds focus and which pager page shows, the server
 * message dialog, the logo source, the saved language, recreation after a language change, and the
 * heartbeat line printed to standard output. The tests share the application's "UserPrefs" store,
 * which the app reads at start, so one test clears it between two sessions.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.studio.unionp2br.ui.activities.EpisodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/** The main screen: its four tabs under the remote, the server message, the logo, the language, the heartbeat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainScreenTest {
    /**
     * The same preference file the app uses, so values written here before a session starts are
     * what the app sees.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);

    private static View focus(AppDriver driver) {
        return driver.topRoot().findFocus();
    }

    /**
     * Walks up from the focused view through its parents and compares each by identity with the
     * view for id. This is true when focus is that view or inside it, and false when nothing has
     * focus.
     */
    private static boolean focusIn(AppDriver driver, int id) {
        View v = focus(driver);
        View area = driver.top().findViewById(id);
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == area) return true;
        }
        return false;
    }

    /**
     * Pages 0 to 3 follow the order of the four tab buttons.
     */
    private static int page(AppDriver driver) {
        return ((ViewPager2) driver.top().findViewById(R.id.main_vp)).getCurrentItem();
    }

    @Test
    public void rightEntersEachTabAndLeftOrMenuReturnsToIt() throws Exception {
        try (StubSession s = StubSession.start()) {
            // An empty message file, unlike in theServerMessageShowsAtStart, so no message dialog
            // is expected over the tabs.
            s.write("message.txt", "");
            AppDriver driver = s.signIn("teste", "1234");
            // Keys are only sent once focus has reached the first tab, so the key counts below
            // start from it.
            assertTrue(driver.waitUntil(() -> focusIn(driver, R.id.rb_home), 2000));
            // One step down from the first tab reaches the second, and right opens it on page 1
            // with focus moving into its category list.
            driver.step("DPAD_DOWN").step("DPAD_RIGHT");
            assertEquals(1, page(driver));
            assertTrue(String.valueOf(focus(driver)), driver.waitUntil(() -> focusIn(driver, R.id.category_list), 3000));
            // Left from the list returns focus to the tab that was entered, not to the first tab.
            driver.step("DPAD_LEFT");
            assertTrue(String.valueOf(focus(driver)), focusIn(driver, R.id.rb_live));
            driver.step("DPAD_DOWN").step("DPAD_RIGHT");
            assertEquals(2, page(driver));
            assertTrue(String.valueOf(focus(driver)), driver.waitUntil(() -> focusIn(driver, R.id.category_list), 3000));
            // MENU returns to the current tab, as left did.
            driver.step("MENU");
            assertTrue(String.valueOf(focus(driver)), focusIn(driver, R.id.rb_vod));
            driver.step("DPAD_DOWN").step("DPAD_RIGHT");
            assertEquals(3, page(driver));
            // Page 3 has no category list, so focus only has to be somewhere inside the pager.
            assertTrue(String.valueOf(focus(driver)), focusIn(driver, R.id.main_vp));
        }
    }

    @Test
    public void okShowsATabAndBackLeavesTheContentThenCloses() throws Exception {
        try (StubSession s = StubSession.start()) {
            s.write("message.txt", "");
            AppDriver driver = s.signIn("teste", "1234");
            // Three steps down reach the fourth tab, and OK shows its page while focus stays on
            // the tab.
            driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
            assertEquals(3, page(driver));
            assertTrue(focusIn(driver, R.id.rb_setting));
            driver.step("DPAD_RIGHT");
            assertTrue(String.valueOf(focus(driver)), focusIn(driver, R.id.main_vp));
            // The first BACK only pulls focus out of the content, and the second closes the
            // screen, so no activity is left on top.
            driver.step("BACK");
            assertTrue(String.valueOf(focus(driver)), focusIn(driver, R.id.rb_setting));
            driver.step("BACK");
            assertNull(driver.top());
        }
    }

    /**
     * Without the television qualifier, right inside the movies category list moves into the movie
     * list instead of changing tabs.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void onAPhoneRightInTheMoviesListIsTheListsOwn() throws Exception {
        try (StubSession s = StubSession.start()) {
            s.write("message.txt", "");
            AppDriver driver = s.signIn("teste", "1234");
            driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_RIGHT");
            assertTrue(driver.waitUntil(() -> focusIn(driver, R.id.category_list), 3000));
            driver.step("DPAD_RIGHT");
            assertTrue(String.valueOf(focus(driver)), focusIn(driver, R.id.vod_list));
            // Right inside the movie list also stays in the list, so the pager stays on page 2.
            driver.step("DPAD_RIGHT");
            assertEquals(2, page(driver));
        }
    }

    @Test
    public void theServerMessageShowsAtStart() throws Exception {
        try (StubSession s = StubSession.start()) {
            // No message file is written here, so the server message dialog is expected.
            AppDriver driver = s.signIn("teste", "1234");
            assertTrue(driver.waitUntil(() -> driver.showingDialog() != null, 5000));
            assertTrue(driver.screenText(), driver.screenText().contains("Manutenção programada: domingo, das 03:00 às 04:00."));
            // BACK dismisses the dialog and hands focus back to the first tab.
            driver.step("BACK");
            assertNull(driver.showingDialog());
            assertTrue(focusIn(driver, R.id.rb_home));
        }
    }

    private static int logoResource(AppDriver driver) {
        Drawable logo = ((ImageView) driver.top().findViewById(R.id.rs_logo)).getDrawable();
        // Returns 0 when there is no drawable. Robolectric reports -1 when the drawable was not
        // created from a resource id.
        return logo == null ? 0 : shadowOf(logo).getCreatedFromResId();
    }

    @Test
    public void theLogoIsTheAccountsAvatarElseTheBundledOne() throws Exception {
        try (StubSession s = StubSession.start()) {
            AppDriver driver = s.signIn("teste", "1234");
            // For this account the logo is loaded from somewhere other than a resource.
            assertTrue(driver.waitUntil(() -> logoResource(driver) == -1, 5000));
        }
        // Clears state left by the first account so the second sign-in starts fresh.
        prefs.edit().clear().commit();
        try (StubSession s = StubSession.start()) {
            AppDriver driver = s.signIn("maria", "senha2");
            assertEquals(R.mipmap.avatar, logoResource(driver));
        }
    }

    @Test
    public void theSavedLanguageApplies() throws Exception {
        // Saved before the session starts, so the screen is built with it from the first frame.
        prefs.edit().putString("selected_language", "es").commit();
        try (StubSession s = StubSession.start()) {
            s.write("message.txt", "");
            AppDriver driver = s.signIn("teste", "1234");
            driver.step("DPAD_DOWN").step("DPAD_RIGHT");
            assertTrue(driver.screenText(), driver.screenText().contains("Categorías"));
        }
    }

    /** Opens the movies tab, then sends the language change that makes the main screen again. */
    private static void changeLanguageOnTheMoviesTab(AppDriver driver) {
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_RIGHT");
        assertTrue(driver.waitUntil(() -> driver.screenText().contains("Comédia"), 5000));
        // The package restriction delivers the broadcast to the app's own receiver only.
        driver.top().sendBroadcast(new Intent("LANGUAGE_CHANGED").setPackage(driver.top().getPackageName()));
        // The screen is made again 300 ms later and puts the focus on its first tab 300 ms after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aSeriesStillOpensAfterALanguageChangeRecreatesTheScreen() throws Exception {
        try (StubSession s = StubSession.start()) {
            s.write("message.txt", "");
            AppDriver driver = s.signIn("teste", "1234");
            changeLanguageOnTheMoviesTab(driver);
            // The recreated screen has focus on its first tab, so the same two steps down reach
            // the movies tab again.
            driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_RIGHT");
            assertTrue(driver.waitUntil(() -> driver.screenText().contains("Comédia"), 5000));
            driver.step("DPAD_UP").step("DPAD_RIGHT").step("DPAD_CENTER");
            assertTrue(driver.waitUntil(() -> driver.screenText().contains("Séries Drama"), 5000));
            driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
            assertTrue(driver.waitUntil(() -> driver.screenText().contains("Vale Escondido"), 5000));
            driver.step("DPAD_CENTER");
            // Reaching the episode screen shows that opening a series still works on the recreated
            // screen; the driver log is printed if it does not.
            assertTrue(driver.log().toString(), driver.waitUntil(() -> driver.top() instanceof EpisodeActivity, 5000));
        }
    }

    @Test
    public void afterALanguageChangeRightOnTheFirstTabShowsItsPage() throws Exception {
        try (StubSession s = StubSession.start()) {
            s.write("message.txt", "");
            AppDriver driver = s.signIn("teste", "1234");
            changeLanguageOnTheMoviesTab(driver);
            assertTrue(String.valueOf(focus(driver)), focusIn(driver, R.id.rb_home));
            driver.step("DPAD_RIGHT");
            // Right on the first tab must show page 0, not stay on the page that was open before
            // the recreation.
            assertEquals(0, page(driver));
        }
    }

    @Test
    public void theMainScreenSendsAHeartbeat() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Tees every println to the real console and to a buffer the test can search, with
        // autoflush on.
        System.setOut(new PrintStream(seen, true) {
            @Override
            public void println(String line) {
                console.println(line);
                super.println(line);
            }
        });
        try (StubSession s = StubSession.start()) {
            AppDriver driver = s.signIn("teste", "1234");
            assertTrue(driver.waitUntil(() -> seen.toString().contains("[report] {\"event\":\"heartbeat\",\"user\":\"teste\"}"), 5000));
        } finally {
            // Restored in finally so a failed wait does not leave later tests writing into the
            // buffer.
            System.setOut(console);
        }
    }
}
