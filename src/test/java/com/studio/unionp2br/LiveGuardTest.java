/*
 * Checks the password asked for the adult category, opening the Live tab by remote key steps on a
 * fresh stub session for each test. pickAdults and answer are meant to be called in that order.
 * The first moves to the sixth category and presses OK. The second types into the dialog that
 * opened and presses its unlock button, leaving the dialog closed. adultRow then reads the only
 * channel row, if there is one.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The parental guard of adult categories. The Live tab's classes read the host's clock here
 * (instrumented), so the 30 minutes of an unlock can pass at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", instrumentedPackages = "app.channel.list")
public class LiveGuardTest {
    private StubSession session;
    private AppDriver driver;

    @Before
    public void openLive() throws Exception {
        session = StubSession.start();
        session.write("message.txt", "");
        driver = session.signIn("teste", "1234");
        // DOWN then RIGHT, from where sign-in leaves focus, goes into the Live tab's category
        // list.
        driver.step("DPAD_DOWN").step("DPAD_RIGHT");
        // No category has been opened yet, so the channel list is empty while all six categories
        // are listed.
        assertTrue(driver.waitUntil(() -> channels().getChildCount() == 0 && categories().getChildCount() == 6, 5000));
    }

    @After
    public void stop() {
        session.close();
    }

    private ViewGroup channels() {
        return driver.top().findViewById(R.id.channel_list);
    }

    private ViewGroup categories() {
        return driver.top().findViewById(R.id.category_list);
    }

    /** From the first category, OK on "Adultos +18"; returns whether the password was asked. */
    private boolean pickAdults() {
        // Five steps from index 0 reach index 5, the last of the six categories.
        for (int i = 0; i < 5; i++) driver.step("DPAD_DOWN");
        driver.step("DPAD_CENTER");
        return driver.showingDialog() != null;
    }

    /** Types the password and presses "Desbloquear" with the remote. */
    private void answer(String password) {
        assertTrue(driver.screenText(), driver.screenText().contains("Digite a senha parental"));
        // DOWN leaves the password field and RIGHT moves to the dialog's second button, which the
        // next line checks is "Desbloquear".
        driver.step("text:" + password).step("DPAD_DOWN").step("DPAD_RIGHT");
        assertEquals("Desbloquear", ((TextView) driver.topRoot().findFocus()).getText().toString());
        driver.step("DPAD_CENTER");
        assertNull(driver.showingDialog());
    }

    private String adultRow() {
        // Gives null unless exactly one row is listed. The row's name and adult badge are joined
        // by a space, e.g. "Canal Privé +18" and "🔞".
        View row = channels().getChildCount() == 1 ? channels().getChildAt(0) : null;
        return row == null ? null : ((TextView) row.findViewById(R.id.channel_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.adult_indicator)).getText();
    }

    @Test
    public void aWrongPasswordListsNothing() {
        assertTrue(pickAdults());
        // The account's own password is not the parental one, so it is refused.
        answer("1234");
        assertEquals("Senha incorreta", ShadowToast.getTextOfLatestToast());
        // The wait lets a late channel load show up before the list is checked.
        driver.waitFor(1000);
        assertEquals(0, channels().getChildCount());
    }

    @Test
    public void theRightPasswordListsTheCategoryAndUnlocksItForThirtyMinutes() {
        assertTrue(pickAdults());
        answer("0000");
        assertTrue(driver.waitUntil(() -> "Canal Privé +18 🔞".equals(adultRow()), 5000));

        // UP goes to the category above and DOWN comes back to the adult one. Reopening it within
        // the unlock time asks for nothing.
        driver.step("DPAD_UP").step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> channels().getChildCount() == 2, 5000));
        driver.step("DPAD_DOWN").step("DPAD_CENTER");
        assertNull("unlocked: no password", driver.showingDialog());
        assertTrue(driver.waitUntil(() -> adultRow() != null, 5000));

        // Advancing 31 minutes takes the clock just past the 30-minute unlock.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        driver.step("DPAD_UP").step("DPAD_CENTER").step("DPAD_DOWN").step("DPAD_CENTER");
        assertNotNull("expired: the password again", driver.showingDialog());
        // BACK closes the dialog without a password, so the adult channel stays unlisted.
        driver.step("BACK");
        assertFalse(driver.screenText().contains("Canal Privé"));
    }
}
