/*
 * Drives the VOD tab with remote key presses under Robolectric on a TV-sized landscape screen,
 * against a stub server session whose files, such as vod.json, a test may rewrite before entering
 * the tab. Each test signs in through the session's driver, moves focus with D-pad steps and waits
 * on screen text or the error view. It then checks text, focus, the top activity and its intent,
 * toasts or dialogs. A new session is started before each test and closed after it.
 */
package com.studio.unionp2br.ui.fragments.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.channel.list.ContentItem;

import com.studio.unionp2br.AppDriver;
import com.studio.unionp2br.R;
import com.studio.unionp2br.StubSession;
import com.studio.unionp2br.player.TvCarPlayer;
import com.studio.unionp2br.ui.activities.EpisodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The VOD tab under the remote: catalogue, categories, details, opening, favourites, search, PIN, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MoviesTest {
    /**
     * Replaced partway through the error-path test, so the after-hook closes whichever session is
     * current.
     */
    private StubSession session;
    /**
     * Set by openTab or by tests that sign in themselves.
     */
    private AppDriver driver;

    @Before
    public void signIn() throws Exception {
        session = StubSession.start();
        // The error-path test writes the same empty message.txt for its second session.
        session.write("message.txt", "");
    }

    @After
    public void stop() {
        session.close();
    }

    /** Signs in and enters the VOD tab; waits for the sidebar. */
    private void openTab() throws Exception {
        driver = session.signIn("teste", "1234");
        // With touch mode off, D-pad events move focus as a remote does, which every focus and
        // key-step check below relies on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_RIGHT");
        // Also returns when the error view shows, so error-path tests can call openTab; the wait's
        // result is not checked here.
        driver.waitUntil(() -> driver.screenText().contains("Comédia") || error() != null, 5000);
    }

    private String screen() {
        return driver.screenText();
    }

    private String error() {
        TextView error = driver.top().findViewById(R.id.error_text_view);
        // Null unless the view exists and is visible, so callers can wait on error() != null.
        return error != null && error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private String text(int id) {
        // No null check: the id must exist in the top activity.
        return ((TextView) driver.top().findViewById(id)).getText().toString();
    }

    @Test
    public void theTabListsFavouritesContinueWatchingThenTheMovieCategories() throws Exception {
        openTab();
        String s = screen();
        int fav = s.indexOf("❤️ Favorites"), cont = s.indexOf("Continue Assistindo"),
                acao = s.indexOf("Ação"), comedia = s.indexOf("Comédia"), adult = s.indexOf("Adultos +18");
        // Since fav >= 0 and each later index must exceed the one before, every label is present
        // and appears in exactly this order.
        assertTrue(s, 0 <= fav && fav < cont && cont < acao && acao < comedia && comedia < adult);
        assertFalse(s, s.contains("Séries Drama"));
    }

    @Test
    public void theSeriesButtonListsTheSeriesCategoriesAndMoviesBringsThemBack() throws Exception {
        openTab();
        // From the sidebar, UP reaches the movies button.
        driver.step("DPAD_UP");
        assertTrue(String.valueOf(driver.topRoot().findFocus()), focusIn(R.id.btn_movies));
        driver.step("DPAD_RIGHT").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Séries Drama"), 5000));
        assertFalse(screen(), screen().contains("Comédia"));
        driver.step("DPAD_LEFT").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Comédia"), 5000));
    }

    @Test
    public void aCategoryFillsTheGridAndTheFocusedPosterTheDetails() throws Exception {
        openTab();
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000));
        // The first poster's details show before any move; RIGHT moves to the second poster.
        assertEquals("Corrida Final", text(R.id.detail_title));
        assertEquals("Um piloto aposentado volta às pistas para uma última corrida.", text(R.id.detail_description));
        driver.step("DPAD_RIGHT");
        assertEquals("Resgate no Porto", text(R.id.detail_title));
        assertEquals("Ação", text(R.id.detail_category));
    }

    @Test
    public void aMovieOpensThePlayerWithItsItem() throws Exception {
        openTab();
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000);
        driver.step("DPAD_CENTER");
        assertTrue(driver.log().toString(), driver.top() instanceof TvCarPlayer);
        // The player gets the chosen title as the Serializable "content_item" extra; m101 is the
        // first poster's id.
        ContentItem item = (ContentItem) driver.top().getIntent().getSerializableExtra("content_item");
        assertEquals("m101", item.getId());
    }

    @Test
    public void aSeriesOpensTheEpisodeScreen() throws Exception {
        openTab();
        driver.step("DPAD_UP").step("DPAD_RIGHT").step("DPAD_CENTER");
        driver.waitUntil(() -> screen().contains("Séries Drama"), 5000);
        // DOWN moves focus from the button bar into the category list before choosing a row.
        driver.step("DPAD_DOWN");
        assertTrue(String.valueOf(driver.topRoot().findFocus()), focusIn(R.id.category_list));
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Vale Escondido"), 5000));
        driver.step("DPAD_CENTER");
        // Waits for the episode screen, whereas the movie case checks the top activity at once.
        assertTrue(driver.log().toString(), driver.waitUntil(() -> driver.top() instanceof EpisodeActivity, 5000));
    }

    @Test
    public void aLongPressFavouritesATitleAndTheFavouritesRowListsIt() throws Exception {
        openTab();
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000);
        // The long press favourites the first poster, Corrida Final; the pause gives the toast
        // time to show.
        driver.step("long:DPAD_CENTER").step("wait:1500");
        assertEquals("🎆 Corrida Final adicionado aos favoritos!", ShadowToast.getTextOfLatestToast());
        // A long press must not also open the player.
        assertFalse(driver.top() instanceof TvCarPlayer);
        driver.top().findViewById(R.id.category_list).requestFocus();
        // Two UPs from Ação reach the Favorites row.
        driver.step("DPAD_UP").step("DPAD_UP").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Added to favorites on"), 5000));
        assertEquals("Corrida Final", text(R.id.detail_title));
        // The favourites row lists only the favourited title.
        assertFalse(screen(), screen().contains("Resgate no Porto"));
    }

    @Test
    public void continueWatchingListsWhatThePlayerSaved() throws Exception {
        driver = session.signIn("teste", "1234");
        // Saves 30,000 of 100,000 ms with reason "stop" before the tab loads; 30000 / 100000 shows
        // as "📺 30% assistido".
        MoviesFragment.saveOrClearProgress(driver.top(), new ContentItem("m102", "Resgate no Porto",
                session.base + "/img/poster_acao.png", "movie", "Ação"), 30_000, 100_000, "stop");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_RIGHT");
        driver.waitUntil(() -> screen().contains("Comédia"), 5000);
        // One DOWN from Favorites reaches Continue Assistindo.
        driver.step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000));
        assertTrue(screen(), screen().contains("📺 30% assistido"));
        // Only the saved title is listed, not the category's other movies.
        assertFalse(screen(), screen().contains("Corrida Final"));
    }

    @Test
    public void anAdultCategoryOpensOnlyWithTheParentalPin() throws Exception {
        openTab();
        // Four DOWNs from Favorites pass Continue Assistindo, Ação and Comédia to reach Adultos
        // +18.
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        assertNotNull(driver.log().toString(), driver.showingDialog());
        for (int i = 0; i < 4; i++) driver.showingDialog().findViewById(R.id.btn_1).performClick();
        driver.settle();
        // The PIN 1111 is refused: the dialog stays open and no adult title appears.
        assertNotNull(driver.showingDialog());
        assertFalse(screen(), screen().contains("Noite Proibida"));
        for (int i = 0; i < 4; i++) driver.showingDialog().findViewById(R.id.btn_0).performClick();
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Noite Proibida"), 5000));
        // The PIN 0000 is accepted here, so the dialog closes and the category loads.
        assertEquals(null, driver.showingDialog());
    }

    @Test
    public void anEmptyCategorySaysSo() throws Exception {
        // Inserts an Aventura category with no titles at the front of the categories array, so the
        // two DOWNs below select it.
        session.write("vod.json", new String(java.nio.file.Files.readAllBytes(session.data.resolve("vod.json")), "UTF-8")
                .replace("\"categories\": [", "\"categories\": [{\"id\": \"vazio\", \"group\": \"Filmes\", \"name\": \"Aventura\", \"image\": \"/img/poster_acao.png\"},"));
        openTab();
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> error() != null, 5000));
        assertEquals("No content found in category: Aventura", error());
    }

    @Test
    public void anEmptyCatalogueShowsTheLoadError() throws Exception {
        // A catalogue with no categories and no items must fail the load itself, not just one
        // category.
        session.write("vod.json", "{\"categories\": [], \"items\": []}");
        openTab();
        assertTrue(screen(), driver.waitUntil(() -> error() != null, 5000));
        assertEquals("Error loading content: No VOD content available on server", error());
    }

    @Test
    public void noTokenOrNoAnsweringUrlShowTheirLoadErrors() throws Exception {
        driver = session.signIn("teste", "1234");
        // Drops the saved token after sign-in but before the tab loads.
        driver.top().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit().remove("token").commit();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_RIGHT");
        assertTrue(screen(), driver.waitUntil(() -> error() != null, 5000));
        assertEquals("Error loading content: Authentication token missing", error());
        session.close();
        // A fresh session whose vod.json is not JSON, so no URL yields usable content.
        session = StubSession.start();
        session.write("message.txt", "");
        session.write("vod.json", "x");
        openTab();
        assertTrue(screen(), driver.waitUntil(() -> error() != null, 5000));
        assertEquals("Error loading content: Failed to load content from any URL", error());
    }

    /** Presses the on-screen keyboard's keys, as OK on each of them does. */
    private void keys(String... ids) {
        // Resolves compact_btn_<id> by name and clicks each key, then settles once after the whole
        // sequence.
        for (String id : ids) driver.top().findViewById(driver.top().getResources()
                .getIdentifier("compact_btn_" + id, "id", driver.top().getPackageName())).performClick();
        driver.settle();
    }

    @Test
    public void onTvTheSearchFieldOpensTheKeyboardAndSearchesTheTitles() throws Exception {
        openTab();
        // The first UP reaches the movies button and the second the clear-all key.
        driver.step("DPAD_UP").step("DPAD_UP");
        assertEquals(R.id.compact_btn_clear_all, driver.topRoot().findFocus().getId());
        driver.step("DPAD_UP");
        // A third UP lands on a key whose grandparent is the keyboard container.
        assertEquals(R.id.compact_keyboard_container, ((View) driver.topRoot().findFocus().getParent().getParent()).getId());
        // The lowercase query "porto" finds "Resgate no Porto", so matching here ignores case.
        keys("p", "o", "r", "t", "o", "search");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000));
        assertFalse(screen(), screen().contains("Corrida Final"));
        // clear_all empties the earlier query, so the search is for "xyz" alone.
        keys("clear_all", "x", "y", "z", "search");
        assertTrue(screen(), driver.waitUntil(() -> error() != null, 5000));
        assertTrue(error(), error().startsWith("🔍 Nenhum resultado encontrado para: 'xyz'"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void onAPhoneTheFieldSearchesAfterAPauseAndAnEmptyQueryRestoresTheCategory() throws Exception {
        openTab();
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000);
        android.widget.EditText field = driver.top().findViewById(R.id.vod_search);
        field.requestFocus();
        // The 1.5 s wait covers the pause before the search runs.
        driver.type("família").step("wait:1500");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Risos em Família"), 5000));
        assertFalse(screen(), screen().contains("Resgate no Porto"));
        // Emptying the field brings back the category chosen before the search.
        field.setText("");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000));
        assertFalse(screen(), screen().contains("Risos em Família"));
    }

    private boolean focusIn(int id) {
        View v = driver.topRoot().findFocus();
        // Checks the focused view and then each ancestor, stopping at the first parent that is not
        // a View, such as the view root.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v.getId() == id) return true;
        return false;
    }

    @Test
    public void theRemoteMovesBetweenSidebarAndGridAndStopsAtTheGridsEnd() throws Exception {
        openTab();
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        driver.waitUntil(() -> screen().contains("Resgate no Porto"), 5000);
        assertTrue(String.valueOf(driver.topRoot().findFocus()), focusIn(R.id.vod_list));
        driver.step("DPAD_LEFT");
        assertTrue(String.valueOf(driver.topRoot().findFocus()), focusIn(R.id.category_list));
        // After LEFT, three RIGHTs return to the grid and press past its last poster. Focus stays
        // in the grid on Resgate no Porto instead of leaving it.
        driver.step("DPAD_RIGHT").step("DPAD_RIGHT").step("DPAD_RIGHT");
        assertTrue(String.valueOf(driver.topRoot().findFocus()), focusIn(R.id.vod_list));
        assertEquals("Resgate no Porto", text(R.id.detail_title));
    }

    @Test
    public void aFlatCatalogueOfTitlesListsItsCategoriesAndTitles() throws Exception {
        // A flat array of titles without a categories object; the sidebar categories come from
        // each title's category field.
        session.write("vod.json", "[{\"_id\": \"f1\", \"name\": \"Trem Noturno\", \"category\": \"Suspense\", \"type\": \"movie\"},"
                + "{\"_id\": \"f2\", \"name\": \"Casa de Praia\", \"category\": \"Romance\", \"type\": \"movie\"}]");
        openTab();
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Suspense") && screen().contains("Romance"), 5000));
        // Two DOWNs land on Suspense, whose only title is Trem Noturno.
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(screen(), driver.waitUntil(() -> screen().contains("Trem Noturno"), 5000));
        assertFalse(screen(), screen().contains("Casa de Praia"));
    }
}
