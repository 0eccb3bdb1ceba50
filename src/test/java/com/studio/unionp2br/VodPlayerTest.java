/*
 * Plays content in the app's TvCarPlayer screen under Robolectric with a running StubSession. The
 * tests check the URI handed to the Media3 player, the overlay texts, remote-key handling, track
 * choice, episode navigation, saved progress and the fallbacks to sign-in. Before each test a
 * session is started and signed in with the server message off, and the instrumentation leaves
 * touch mode so D-pad keys move focus. After each test the server is stopped. play starts the
 * player with a ContentItem and an episode index as intent extras. The helpers then read the
 * player, its URI, view texts and visibilities from whatever activity is on top, so they assume
 * the player screen is there. Toasts are checked through ShadowToast, or through toasts where
 * counts and order matter.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.channel.list.ContentItem;
import app.channel.list.EpisodeProgressManager;

import com.studio.unionp2br.player.TvCarPlayer;
import com.studio.unionp2br.ui.activities.EpisodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The VOD player: each kind of address, resume, the remote's controls, tracks, episodes, progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class VodPlayerTest {
    /**
     * Both are recreated by signIn before each test, and the session is stopped by stop after it.
     */
    private StubSession session;
    private AppDriver driver;

    @Before
    public void signIn() throws Exception {
        session = StubSession.start();
        session.write("message.txt", "");
        driver = session.signIn("teste", "1234");
        // Out of touch mode, views take focus from key events as they do with a TV remote. Every
        // focus assertion below depends on this.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stop() {
        session.close();
    }

    private ContentItem vale() {
        // The "vale" title of the "series-drama" category, as the app loaded it from the session's
        // server, found through EpisodesTest's lookup.
        return EpisodesTest.title(driver, session, "series-drama", "vale");
    }

    /** A title whose sources are the given addresses, as a feed of direct files would give it. */
    private static ContentItem direct(String id, String category, String... urls) {
        // The item is of type "movie" even when it carries several episodes.
        ContentItem item = new ContentItem(id, "Filme", "", "movie", category);
        for (int i = 0; i < urls.length; i++) {
            // Episode ids are the title id plus the index, and names are letters from 'A'. For
            // example, three URLs give episodes A, B and C, which the next-episode toasts name.
            item.getEpisodes().add(new ContentItem.Episode(id + i, String.valueOf((char) ('A' + i)), urls[i], ""));
        }
        return item;
    }

    private void play(ContentItem item, int episode) {
        // Boolean.getBoolean reads a system property, so running with -Decho=true turns on
        // driver.echo() for the test.
        if (Boolean.getBoolean("echo")) driver.echo();
        // The intent is built from the top activity, so the player opens over the current screen.
        driver.start(new Intent(driver.top(), TvCarPlayer.class)
                .putExtra("content_item", item).putExtra("episode_index", episode));
    }

    private Player player() {
        return ((PlayerView) driver.top().findViewById(R.id.player_view)).getPlayer();
    }

    private String uri() {
        return player().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private boolean playing() {
        // Polls for up to 15 s. The result is also false if the player screen has closed.
        return driver.waitUntil(() -> driver.top() instanceof TvCarPlayer && player().isPlaying(), 15000);
    }

    private String text(int id) {
        return ((TextView) driver.top().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return driver.top().findViewById(id).getVisibility();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aTvcarEpisodePlaysThroughTheEngine() {
        play(vale(), 1);

        assertTrue(playing());
        // Index 1 is the second episode, and its address comes from the local engine on port 8903
        // with the episode's name in the path.
        assertTrue(uri(), uri().startsWith("http://127.0.0.1:8903/") && uri().contains("vale_s1e2"));
        assertEquals("Vale Escondido - Temporada 1 - O Segredo", text(R.id.exo_content_title));
        // The clip lasts 40 s, shown as mm:ss.
        assertEquals("00:40", text(R.id.exo_duration_inline));
        long before = player().getCurrentPosition();
        driver.waitFor(1500);
        assertTrue(player().getCurrentPosition() > before);
        // After about 1.5 s of playback the inline position reads between 00:01 and 00:09.
        assertTrue(text(R.id.exo_position_inline).matches("00:0[1-9]"));
    }

    @Test
    public void directAddressesPlayByTheirKind() throws Exception {
        // A .mp4 address reaches the player unchanged, query string included.
        play(direct("mp4", "Filmes", session.base + "/media/movie.mp4?v=1"), 0);
        assertTrue(playing());
        assertEquals(session.base + "/media/movie.mp4?v=1", uri());

        // A one-segment HLS playlist with an end tag, written into the session's data copy so the
        // server serves it. "live.ts" resolves relative to the playlist.
        session.write("media/ep.m3u8", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:7\n"
                + "#EXTINF:6.0,\nlive.ts\n#EXT-X-ENDLIST\n");
        play(direct("hls", "Filmes", session.base + "/media/ep.m3u8"), 0);
        assertTrue(playing());
        // String.valueOf turns a missing toast into "null", so a test with no toast at all also
        // passes.
        assertFalse(ShadowToast.getTextOfLatestToast(), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Erro"));
    }

    @Test
    public void addressesItCannotPlaySayWhy() {
        play(direct("avi", "Filmes", session.base + "/media/clip.avi"), 0);
        // An .avi extension and an empty address are each refused with their own toast.
        assertTrue(ShadowToast.showedToast("Formato não suportado"));

        play(direct("none", "Filmes", ""), 0);
        assertTrue(ShadowToast.showedToast("URL inválida"));
    }

    @Test
    public void aSavedPositionResumesOnlyBetween30sAnd90Percent() {
        EpisodeProgressManager progress = EpisodeProgressManager.getInstance(RuntimeEnvironment.getApplication());
        String file = session.base + "/media/episode.mp4";
        progress.savePosition("r30", 0, 30000, 40000);
        progress.savePosition("r32", 0, 32000, 40000);
        progress.savePosition("r36", 0, 36000, 40000);

        play(direct("r32", "Filmes", file), 0);
        assertTrue(playing());
        assertTrue(ShadowToast.showedToast("Continuando: 00:32"));
        // The resume seek happens before playback is reported, so the position is already at least
        // 32 s.
        assertTrue(player().getCurrentPosition() >= 32000);

        for (String id : new String[] {"r30", "r36"}) {
            play(direct(id, "Filmes", file), 0);
            assertTrue(playing());
            // The other two start near the beginning. The 10 s bound allows for the playback
            // already run.
            assertTrue(id, player().getCurrentPosition() < 10000);
        }
        // Across all three plays the resume toast appears exactly once.
        assertEquals(1, Collections.frequency(toasts(), "Continuando: 00:32"));
        assertFalse(toasts().toString(), toasts().toString().contains("Continuando: 00:30"));
    }

    /**
     * Reads the text of every toast shown so far, in order, from each Toast shadow's private
     * "text" field. This lets repeats and order be checked, where showedToast only says whether a
     * toast was shown.
     */
    private java.util.List<String> toasts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            Object text = org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text");
            texts.add(String.valueOf(text));
        }
        return texts;
    }

    @Test
    public void theRemotePausesSeeksZoomsAndLeaves() {
        play(vale(), 0);
        assertTrue(playing());

        // With the controls hidden, UP leaves the top bar hidden. CENTER then pauses and shows the
        // controls with focus on the seek bar.
        driver.step("DPAD_UP");
        assertEquals(View.GONE, visibility(R.id.exo_top_bar));
        driver.step("DPAD_CENTER");
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.btn_pause_center));
        assertEquals(View.VISIBLE, visibility(R.id.exo_top_bar));
        assertTrue(driver.top().findViewById(R.id.universal_seekbar).isFocused());

        long paused = player().getCurrentPosition();
        driver.step("DPAD_RIGHT");
        // RIGHT on the focused seek bar jumps 10 s forward, checked within 100 ms.
        assertEquals(paused + 10000, player().getCurrentPosition(), 100);
        // For example, pausing at 3.2 s gives 13200 ms, shown as "00:13" through integer division.
        assertEquals(String.format("00:%02d", (paused + 10000) / 1000), text(R.id.exo_position_inline));

        driver.step("DPAD_DOWN").step("DPAD_LEFT");
        assertTrue(driver.top().findViewById(R.id.btn_zoom).isFocused());
        PlayerView view = driver.top().findViewById(R.id.player_view);
        // Each OK moves the resize mode from FIT to ZOOM, FILL and back to FIT, with a toast each
        // time. The last three toasts must be those, in order.
        driver.step("DPAD_CENTER");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.getResizeMode());
        driver.step("DPAD_CENTER");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.getResizeMode());
        driver.step("DPAD_CENTER");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
        assertEquals(java.util.Arrays.asList("Zoom: Ampliado", "Zoom: Preenchido", "Zoom: Ajustado"),
                toasts().subList(toasts().size() - 3, toasts().size()));

        // Two UP presses reach the center button. OK resumes, and the top bar must hide itself
        // again within 7 s.
        driver.step("DPAD_UP").step("DPAD_UP");
        assertTrue(driver.top().findViewById(R.id.btn_pause_center).isFocused());
        driver.step("DPAD_CENTER");
        assertTrue(player().isPlaying());
        assertTrue(driver.waitUntil(() -> visibility(R.id.exo_top_bar) == View.GONE, 7000));

        // BACK leaves the player screen.
        driver.step("BACK");
        assertFalse(driver.top() instanceof TvCarPlayer);
    }

    @Test
    public void theAudioAndSubtitleDialogListsTheTracksAndSetsTheLanguage() {
        // A tvcar address that the engine cannot play. Playback stops, and the language button
        // then has no tracks to list.
        ContentItem gone = new ContentItem("x", "Sumido", "", "movie", "Filmes");
        gone.getEpisodes().add(new ContentItem.Episode("x", "Sumido", "tvcar://play/nada/Sumido", ""));
        play(gone, 0);
        assertTrue(driver.waitUntil(() -> ShadowToast.showedToast("Reprodução interrompida"), 10000));
        driver.top().findViewById(R.id.btn_language).performClick();
        assertTrue(ShadowToast.showedToast("Nenhuma faixa de áudio ou legenda disponível"));

        play(vale(), 0);
        assertTrue(playing());
        // UP shows the controls, and two DOWN presses reach the language button.
        driver.step("DPAD_UP").step("DPAD_DOWN").step("DPAD_DOWN");
        assertTrue(driver.top().findViewById(R.id.btn_language).isFocused());
        driver.step("DPAD_CENTER");
        String dialog = driver.screenText();
        // screenText lists the dialog's texts one per line: an audio section with PT and EN, and a
        // subtitle section with an off entry and PT.
        assertTrue(dialog, dialog.contains("--- dialog ---\n  Áudio\n  PT\n  Português\n  EN\n  English\n"
                + "  Legendas\n  OFF\n  Desligado\n  PT\n  Português\n"));

        // One DOWN from the first audio entry picks English. The choice is set as the preferred
        // audio language "en" in the player's track selection parameters.
        driver.step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(ShadowToast.showedToast("Áudio: English"));
        assertEquals(Collections.singletonList("en"), player().getTrackSelectionParameters().preferredAudioLanguages);
        // Two more DOWN presses and OK pick the Portuguese subtitle, set as the preferred text
        // language "pt".
        driver.step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_CENTER");
        assertTrue(ShadowToast.showedToast("Legenda: Português"));
        assertEquals(Collections.singletonList("pt"), player().getTrackSelectionParameters().preferredTextLanguages);
    }

    @Test
    public void theEpisodesButtonPlaysTheEpisodeChosenOnTheEpisodeScreen() {
        play(vale(), 0);
        assertTrue(playing());
        // The key path from the controls to the episodes button. OK opens EpisodeActivity over the
        // player.
        driver.step("DPAD_UP").step("DPAD_DOWN").step("DPAD_DOWN").step("DPAD_RIGHT").step("DPAD_CENTER");
        assertEquals(EpisodeActivity.class, driver.top().getClass());

        // On the episode screen these keys pick season 2 and then its second episode, which
        // returns to a player for that episode.
        driver.step("DPAD_DOWN").step("DPAD_CENTER").step("DPAD_DOWN").step("DPAD_CENTER");
        assertEquals(TvCarPlayer.class, driver.top().getClass());
        assertTrue(ShadowToast.showedToast("▶️ Iniciando: Temporada 2 - A Verdade"));
        assertTrue(playing());
        assertTrue(uri(), uri().contains("vale_s2e2"));
        assertEquals("Vale Escondido - Temporada 2 - A Verdade", text(R.id.exo_content_title));
    }

    @Test
    public void theNextEpisodeFollowsTheButtonAndTheEnd() {
        String clip = session.base + "/media/movie.mp4";
        // Three episodes of one clip. When A ends the player moves to B by itself, the button then
        // moves to C, and on C the button finds no next episode and playback ends with its own
        // toast.
        play(direct("trio", "Séries", clip, clip, clip), 0);
        assertTrue(playing());
        assertTrue(driver.waitUntil(() -> ShadowToast.showedToast("▶️ Próximo: B"), 15000));
        assertTrue(playing());

        driver.top().findViewById(R.id.btn_next_episode).performClick();
        assertTrue(ShadowToast.showedToast("▶️ Próximo: C"));
        driver.top().findViewById(R.id.btn_next_episode).performClick();
        assertTrue(ShadowToast.showedToast("Sem mais episódios disponíveis"));
        assertTrue(driver.waitUntil(() -> ShadowToast.showedToast("Reprodução concluída"), 15000));
    }

    @Test
    public void progressIsSavedWhilePlayingAndOnLeaving() {
        play(vale(), 1);
        assertTrue(playing());
        EpisodeProgressManager progress = EpisodeProgressManager.getInstance(RuntimeEnvironment.getApplication());
        // Progress is saved during playback, not only on leaving: a position above 0 appears while
        // the player keeps playing.
        assertTrue(driver.waitUntil(() -> progress.getPosition("vale", 1) > 0, 15000));
        assertTrue(player().isPlaying());

        driver.waitFor(6000);
        long now = player().getCurrentPosition();
        driver.step("BACK");
        assertFalse(driver.top() instanceof TvCarPlayer);
        // After BACK the saved position matches the last read within 1 s. The 40 s duration, the
        // episode index under last_episode_vale and a continue_watching entry are saved with it.
        assertEquals(now, progress.getPosition("vale", 1), 1000);
        assertEquals(40000, progress.getDuration("vale", 1));
        assertEquals(1, prefs("UserPrefs").getInt("last_episode_vale", -1));
        String watching = prefs("continue_watching").getAll().toString();
        // The continue_watching values are JSON text, matched through the map's toString.
        assertTrue(watching, watching.contains("\"id\":\"vale\"") && watching.contains("\"totalDuration\":40000"));
    }

    @Test
    public void anEngineRefusingTheSignInIsRetriedThenSignInOpens() {
        // The saved password no longer matches, so the engine's sign-in is refused.
        prefs("UserPrefs").edit().putString("password", "errada").commit();
        play(vale(), 0);

        // Runs up to 12 rounds of 1 s of real waiting plus 10 s of main-looper time, so the app's
        // retry delays can pass. The loop stops early once the player is no longer on top.
        for (int i = 0; i < 12 && driver.top() instanceof TvCarPlayer; i++) {
            driver.waitFor(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        String log = String.join("\n", driver.log());
        // The toast must be followed directly by the start of LoginActivity in the log.
        assertTrue(log, log.contains("[toast] Falha na autenticação. Redirecionando para login...\n[start LoginActivity]"));
    }

    @Test
    public void missingCredentialsOpenSignIn() {
        // With no password at all, the player leaves within 5 s with a different toast.
        prefs("UserPrefs").edit().remove("password").commit();
        play(vale(), 0);

        assertTrue(driver.waitUntil(() -> !(driver.top() instanceof TvCarPlayer), 5000));
        String log = String.join("\n", driver.log());
        assertTrue(log, log.contains("[toast] Credenciais ausentes. Por favor, faça login novamente.\n[start LoginActivity]"));
    }

    @Test
    public void aPlaybackErrorShowsItsToast() {
        // The server has no such file, so the player's error text follows the toast's prefix.
        play(direct("missing", "Filmes", session.base + "/media/missing.mp4"), 0);

        assertTrue(driver.waitUntil(() -> ShadowToast.showedToast("Erro de reprodução: Source error"), 10000));
    }
}
