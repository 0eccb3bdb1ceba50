/*
 * Drives the Live tab with key steps on a fresh stub session for each test. Where a test needs
 * particular programmes, favourites or a token, it seeds stub files or the app's "UserPrefs" store
 * before openLive, then reads back what the lists show. Screen reading goes through small helpers.
 * rows takes the first visible text of each child of a list, and texts gathers every non-empty
 * visible text of a view tree depth-first. focusIn climbs from the focused view through its
 * parents, and toasts lists every toast the application has shown, in order.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.studio.unionp2br.ui.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.channel.list.LocaleHelper;

/**
 * The Live tab's lists as the remote drives them: categories, channels and their rows,
 * favourites, history, search, the programme guide, the panels' D-pad, a refused token and the
 * language. OK on a channel plays it through the TVCore stand-in on its fixed port 8902, so no
 * other run may use that port meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LiveListsTest {
    /**
     * The store the app writes favourites, history and the token into. Tests seed it before
     * sign-in and check it afterwards.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    private StubSession session;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        session = StubSession.start();
        session.write("message.txt", "");
    }

    @After
    public void stop() {
        session.close();
    }

    /** Signs in and enters the Live tab from the tab bar; focus is on the first category. */
    private void openLive() throws Exception {
        driver = session.signIn("teste", "1234");
        driver.step("DPAD_DOWN").step("DPAD_RIGHT");
        // Waits for focus inside the category list and for at least one visible category row.
        assertTrue(driver.waitUntil(() -> focusIn(R.id.category_list) && !rows(R.id.category_list).isEmpty(), 5000));
    }

    /** From the first category: DOWN to the index-th one, OK, RIGHT into its channels. */
    private void openCategory(int index, String firstChannel) {
        // The index counts from the first category in the order the first test asserts, e.g. 2 is
        // "Esportes" and 4 is "Notícias".
        for (int i = 0; i < index; i++) driver.step("DPAD_DOWN");
        driver.step("DPAD_CENTER");
        // Channels load asynchronously, so RIGHT is pressed only once the expected first row is
        // listed.
        assertTrue(driver.waitUntil(() -> rows(R.id.channel_list).contains(firstChannel), 5000));
        driver.step("DPAD_RIGHT");
        assertTrue(focusIn(R.id.channel_list));
    }

    private View view(int id) {
        return driver.top().findViewById(id);
    }

    private boolean focusIn(int id) {
        View area = view(id);
        // Climbs through parents until one is not a View, which ends the walk at the window's
        // root. Returns true if the list is the focused view or any of its ancestors.
        for (View v = driver.topRoot().findFocus(); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == area) return true;
        }
        return false;
    }

    private String focusedText() {
        View v = driver.topRoot().findFocus();
        // Anything else, including no focus at all ("null"), comes back through String.valueOf, so
        // a failed assertion shows what had focus.
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(v);
    }

    /** The first text of each row a list shows. */
    private List<String> rows(int listId) {
        List<String> out = new ArrayList<>();
        ViewGroup list = (ViewGroup) view(listId);
        // A hidden list gives an empty result, which tests use to expect no rows. A row with no
        // visible text would make get(0) throw.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)).get(0));
        return out;
    }

    private View row(String text) {
        ViewGroup list = (ViewGroup) view(R.id.channel_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches any text in the row, not only the first, and returns the first row that has
            // it.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + rows(R.id.channel_list));
    }

    /** The texts shown inside a view, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden subtree adds nothing, so a GONE favourite icon or badge is absent from the
        // result rather than listed as empty.
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Reads the text field from each toast's shadow, so every toast shown is listed, not
            // only the latest. Tests can then compare counts before and after a step.
            Object text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text");
            out.add(String.valueOf(text));
        }
        return out;
    }

    @Test
    public void categoriesLoadInRankOrderAndTheFirstOnesChannelsShowAtOnce() throws Exception {
        // Favourite id "101" is seeded before sign-in. Favoritos is the first category, so its one
        // channel, "Jornal 24h", shows without pressing OK.
        prefs.edit().putStringSet("favorite_channels", new HashSet<>(Arrays.asList("101"))).commit();
        openLive();
        assertEquals(Arrays.asList("Favoritos", "📺 Histórico", "Esportes", "Filmes e Séries", "Notícias", "Adultos +18"),
                rows(R.id.category_list));
        assertTrue(driver.waitUntil(() -> rows(R.id.channel_list).equals(Arrays.asList("Jornal 24h")), 5000));
        assertEquals(View.GONE, view(R.id.loading_progress).getVisibility());
    }

    @Test
    public void aCategoryListsItsOwnChannelsOrSaysThereAreNone() throws Exception {
        openLive();
        // Four DOWNs reach "Notícias". Its two channels are compared as a set because their order
        // is not checked.
        for (int i = 0; i < 4; i++) driver.step("DPAD_DOWN");
        driver.step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> new HashSet<>(rows(R.id.channel_list))
                .equals(new HashSet<>(Arrays.asList("Jornal 24h", "Notícias Agora"))), 5000));
        int shown = toasts().size();
        // Three UPs from "Notícias" reach "📺 Histórico". It is empty since nothing was played, so
        // the app toasts and lists nothing.
        driver.step("DPAD_UP").step("DPAD_UP").step("DPAD_UP").step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> toasts().size() > shown, 5000));
        assertEquals("Nenhum canal encontrado", toasts().get(shown));
        assertEquals(new ArrayList<>(), rows(R.id.channel_list));
    }

    @Test
    public void aRowShowsNameQualityAndTheProgrammeOnAir() throws Exception {
        // One of the two is on air at any time of day: the second runs past midnight.
        session.write("programmes.json", "{\"203\": [{\"start\": \"00:00\", \"end\": \"12:00\", \"title\": \"Manhã\"},"
                + " {\"start\": \"12:00\", \"end\": \"00:00\", \"title\": \"Tarde e Noite\"}]}");
        openLive();
        openCategory(2, "Esporte Total");
        // The row is ready once it shows four texts: name, quality, programme title and the
        // programme's time range.
        assertTrue(driver.waitUntil(() -> texts(row("Esporte Total")).size() == 4, 5000));
        List<String> row = texts(row("Esporte Total"));
        assertEquals("FHD", row.get(1));
        // Which of the two programmes is on air depends on the hour the test runs.
        assertTrue(row.toString(), row.subList(2, 4).equals(Arrays.asList("Manhã", "00:00 - 12:00"))
                || row.subList(2, 4).equals(Arrays.asList("Tarde e Noite", "12:00 - 00:00")));
        assertEquals(View.GONE, row("Esporte Total").findViewById(R.id.favorite_icon).getVisibility());
    }

    @Test
    public void aProgrammeFromBeforeMidnightIsOnAirUntilItsEnd() throws Exception {
        // It began at 23:59 yesterday and ends in two minutes (from 23:57 on, once past midnight).
        driver = new AppDriver();
        // At 23:58 this waits about two minutes, until LocalTime.now() passes midnight. The 200 s
        // limit covers the longest wait, three minutes from 23:57:00.
        assertTrue(driver.waitUntil(() -> java.time.LocalTime.now().isBefore(java.time.LocalTime.of(23, 57)), 200_000));
        // The first five characters of the time are its HH:mm, e.g. 10:15:42.5 plus two minutes
        // gives "10:17". With a start of 23:59, the programme crosses midnight.
        String end = java.time.LocalTime.now().plusMinutes(2).toString().substring(0, 5);
        session.write("programmes.json", "{\"203\": [{\"start\": \"23:59\", \"end\": \"" + end + "\", \"title\": \"Maratona\"}]}");
        openLive();
        openCategory(2, "Esporte Total");
        assertTrue(driver.waitUntil(() -> texts(row("Esporte Total")).size() == 4, 5000));
        assertEquals(Arrays.asList("Maratona", "23:59 - " + end), texts(row("Esporte Total")).subList(2, 4));
    }

    @Test
    public void longOkMenuAndLongTouchToggleOneFavouriteStoreWithOneToast() throws Exception {
        openLive();
        openCategory(2, "Esporte Total");
        int shown = toasts().size();
        // A long press of OK, followed by two seconds for any further toast or playback to appear.
        driver.step("long:DPAD_CENTER").waitFor(2000);
        // One message, and the channel is not played (that would say "▶ Esporte Total").
        assertEquals(Arrays.asList("⭐ Esporte Total adicionado aos favoritos"), toasts().subList(shown, toasts().size()));
        assertEquals(View.VISIBLE, row("Esporte Total").findViewById(R.id.favorite_icon).getVisibility());

        // LEFT goes back to "Esportes" and two UPs reach "Favoritos", which now lists only the new
        // favourite.
        driver.step("DPAD_LEFT").step("DPAD_UP").step("DPAD_UP").step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> rows(R.id.channel_list).equals(Arrays.asList("Esporte Total")), 5000));

        // DOWN twice returns to "Esportes" and RIGHT moves into its channels, where MENU toggles
        // the favourite off.
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> rows(R.id.channel_list).contains("Esporte Total"), 5000));
        driver.step("DPAD_RIGHT");
        int before = toasts().size();
        driver.step("MENU").waitFor(600);
        assertEquals(Arrays.asList("❌ Esporte Total removido dos favoritos"), toasts().subList(before, toasts().size()));
        // "203" is the id under which "Esporte Total" is stored.
        assertFalse(prefs.getStringSet("favorite_channels", new HashSet<>()).contains("203"));
        assertEquals(View.GONE, row("Esporte Total").findViewById(R.id.favorite_icon).getVisibility());

        // A long touch toggles the favourite on again, and performLongClick returns true because
        // the touch was handled.
        assertTrue(row("Esporte Total").performLongClick());
        assertTrue(prefs.getStringSet("favorite_channels", new HashSet<>()).contains("203"));
    }

    @Test
    public void aChannelPlayedIsMarkedAndListedInTheHistory() throws Exception {
        openLive();
        openCategory(2, "Esporte Total");
        // OK plays the channel. The 📺 mark and the "history_channels" entry show that it was
        // played.
        driver.step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> texts(row("Esporte Total")).contains("📺"), 5000));
        assertEquals("203", prefs.getString("history_channels", ""));
        // LEFT goes back to "Esportes" and one UP reaches "📺 Histórico".
        driver.step("DPAD_LEFT").step("DPAD_UP").step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> rows(R.id.channel_list).equals(Arrays.asList("Esporte Total")), 5000));
    }

    @Test
    public void theGuideShowsTheChannelsDaysAndProgrammesAndLeftRightMoveBetweenPanels() throws Exception {
        // The first programme is over, the second on air, from 00:02 on.
        driver = new AppDriver();
        // At 00:00:30 this waits about 90 s, until 00:02. The 130 s limit covers a start at
        // midnight.
        assertTrue(driver.waitUntil(() -> java.time.LocalTime.now().isAfter(java.time.LocalTime.of(0, 1, 59)), 130_000));
        session.write("programmes.json", "{\"203\": [{\"start\": \"00:00\", \"end\": \"00:01\", \"title\": \"Reprise\"},"
                + " {\"start\": \"00:01\", \"end\": \"00:00\", \"title\": \"Ao vivo\"}]}");
        openLive();
        driver.step("DPAD_UP");
        assertTrue("UP stays in the categories", focusIn(R.id.category_list));
        openCategory(2, "Esporte Total");
        driver.step("DPAD_DOWN");
        assertTrue("DOWN stays in the channels", focusIn(R.id.channel_list));
        driver.step("DPAD_RIGHT");
        assertTrue("no guide before a channel is chosen", focusIn(R.id.channel_list));
        // OK chooses the channel. The finished programme is folded into one header row with its
        // count, and the live one follows it.
        driver.step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> rows(R.id.epg_grid).equals(
                Arrays.asList("📜 Programas Anteriores (1) - Toque para expandir", "🔴 Ao vivo")), 5000));
        // Three days are listed. The second line of the second day's label is used below to check
        // the loading toast.
        List<String> days = rows(R.id.date_list);
        assertEquals(3, days.size());

        driver.step("DPAD_RIGHT");
        assertTrue(focusIn(R.id.epg_grid));
        driver.step("DPAD_RIGHT");
        assertTrue("RIGHT stays in the guide", focusIn(R.id.epg_grid));
        // OK on the header unfolds it, and its label changes to say that it closes.
        driver.step("DPAD_CENTER");
        assertEquals(Arrays.asList("📜 Programas Anteriores (1) - Toque para fechar", "Reprise", "🔴 Ao vivo"), rows(R.id.epg_grid));
        // From the guide, UP goes to the day list, and LEFT from the first day goes back to the
        // channels.
        driver.step("DPAD_UP");
        assertTrue(focusIn(R.id.date_list));
        driver.step("DPAD_LEFT");
        assertTrue("LEFT from the first day goes to the channels", focusIn(R.id.channel_list));

        // RIGHT goes to the guide, UP to the first day and RIGHT to the second day, where OK loads
        // that day's programmes.
        driver.step("DPAD_RIGHT").step("DPAD_UP").step("DPAD_RIGHT");
        int shown = toasts().size();
        driver.step("DPAD_CENTER");
        assertTrue(toasts().get(shown), toasts().get(shown).startsWith("Carregando programação de " + days.get(1).split("\n")[1] + "/"));
        // The day's programmes arrive collapsed again, and focus goes back to the channels.
        assertTrue(driver.waitUntil(() -> rows(R.id.epg_grid).size() == 2 && focusIn(R.id.channel_list), 5000));
        // Each LEFT steps back one panel, from channels to categories to the Live tab button.
        driver.step("DPAD_LEFT");
        assertTrue(focusIn(R.id.category_list));
        driver.step("DPAD_LEFT");
        assertTrue(focusIn(R.id.rb_live));
    }

    @Test
    public void aChannelWithNoProgrammesLeavesTheGuideEmpty() throws Exception {
        // Only channel 101, "Jornal 24h", has programmes; "Notícias Agora" has none.
        session.write("programmes.json", "{\"101\": [{\"start\": \"00:00\", \"end\": \"23:59\", \"title\": \"Jornal Contínuo\"}]}");
        openLive();
        openCategory(4, "Jornal 24h");
        driver.step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> rows(R.id.epg_grid).size() == 1, 5000));
        // DOWN and OK choose "Notícias Agora", which plays and keeps the three days but leaves the
        // guide empty.
        driver.step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> rows(R.id.date_list).size() == 3 && texts(row("Notícias Agora")).contains("📺")
                && rows(R.id.epg_grid).isEmpty(), 5000));
    }

    @Test
    public void theSearchKeyboardFiltersAllChannelsAsKeysArePressed() throws Exception {
        openLive();
        openCategory(2, "Esporte Total");
        // UP from the first channel opens the compact keyboard with focus on its ✕ key.
        driver.step("DPAD_UP");
        assertEquals(View.VISIBLE, view(R.id.compact_keyboard_container).getVisibility());
        assertEquals("✕", focusedText());
        for (int i = 0; i < 5; i++) driver.step("DPAD_UP");
        driver.step("DPAD_LEFT");
        assertEquals("J", focusedText());
        // Each key filters all channels at once: "j" leaves "Jornal 24h" and "jk" leaves nothing.
        driver.step("DPAD_CENTER");
        assertEquals(Arrays.asList("Jornal 24h"), rows(R.id.channel_list));
        driver.step("DPAD_RIGHT").step("DPAD_CENTER");
        assertEquals("jk", ((TextView) view(R.id.search_bar)).getText().toString());
        assertEquals(new ArrayList<>(), rows(R.id.channel_list));
        for (int i = 0; i < 5; i++) driver.step("DPAD_DOWN");
        driver.step("DPAD_LEFT");
        assertEquals("⌫", focusedText());
        // ⌫ deletes back to "j", and the two RIGHTs then reach the 🔍 key.
        driver.step("DPAD_CENTER").step("DPAD_RIGHT").step("DPAD_RIGHT");
        assertEquals("🔍", focusedText());
        driver.step("DPAD_CENTER");
        assertEquals(Arrays.asList("Jornal 24h"), rows(R.id.channel_list));
        // RIGHT and OK from 🔍 close the keyboard and return focus to the channel list, with the
        // categories shown again.
        driver.step("DPAD_RIGHT").step("DPAD_CENTER");
        assertEquals(View.GONE, view(R.id.compact_keyboard_container).getVisibility());
        assertTrue(view(R.id.category_list).isShown());
        assertTrue(focusIn(R.id.channel_list));
    }

    @Test
    public void aRefusedTokenOpensSignInAndClosesTheMainScreen() throws Exception {
        // A stored token with the channel and message URLs lets the app start past sign-in, and
        // the stub refuses this token.
        prefs.edit().putString("token", "expirado").putString("ch_url", session.base + "/api/channels")
                .putString("message_url", session.base + "/api/message").commit();
        // Launched directly, without signIn, with the two named native libraries installed.
        driver = new AppDriver().installNativeLibraries("libtvcore.so", "libm3u.so").launch();
        assertTrue(driver.waitUntil(() -> !(driver.top() instanceof LoginActivity), 5000));
        driver.waitFor(1000);
        // Entering Live makes the app use the refused token, which opens sign-in and clears the
        // token.
        driver.step("DPAD_DOWN").step("DPAD_RIGHT");
        assertTrue(driver.waitUntil(() -> driver.top() instanceof LoginActivity, 5000));
        assertEquals("", prefs.getString("token", ""));
        assertTrue(driver.screenText(), driver.screenText().contains("Entrar"));
        // BACK from sign-in leaves no activity, so the main screen was finished when sign-in
        // opened.
        driver.step("BACK");
        assertNull("the main screen is gone", driver.top());
    }

    @Test
    public void aLanguageChangeRetitlesThePanelsAndTheSearchHint() throws Exception {
        openLive();
        TextView title = (TextView) view(R.id.categories_title);
        TextView search = (TextView) view(R.id.search_bar);
        assertEquals("Categories", title.getText().toString());
        // Saves "pt" and sends the LANGUAGE_CHANGED broadcast to the app's own package. The open
        // panels retitle without a restart.
        LocaleHelper.saveLanguage(driver.top(), "pt");
        driver.top().sendBroadcast(new Intent("LANGUAGE_CHANGED").setPackage(driver.top().getPackageName()));
        assertTrue(driver.waitUntil(() -> "Categorias".equals(title.getText().toString()), 2000));
        assertEquals("Pesquisar canais", String.valueOf(search.getHint()));
    }
}
