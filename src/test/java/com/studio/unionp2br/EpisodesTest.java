/*
 * Drives EpisodeActivity through AppDriver against a stub server. Each test signs in and opens a
 * series, either fetched from the server's catalogue by title() or built locally by item(). It
 * then presses remote keys and checks the screen text, the focused row and the views of single
 * rows. Progress saved through EpisodeProgressManager before opening decides which row gets focus,
 * what each row shows and whether a preview plays.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.channel.list.ContentItem;
import app.channel.list.EpisodeProgressManager;
import app.channel.list.VodRepository;

import com.studio.unionp2br.player.TvCarPlayer;
import com.studio.unionp2br.ui.activities.EpisodeActivity;
import com.studio.unionp2br.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** The episode screen of a series: seasons, rows with the player's progress, previews, playing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class EpisodesTest {
    /**
     * Started afresh for each test and closed in stop(). Its base URL prefixes every catalogue and
     * media address used here.
     */
    private StubSession session;
    private AppDriver driver;


    @Before
    public void signIn() throws Exception {
        session = StubSession.start();
        session.write("message.txt", "");
        driver = session.signIn("teste", "1234");
        // A TV has no touch mode: the remote's keys move focus from the start.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stop() {
        session.close();
    }

    /** A title of a catalogue category as the VOD tab reads it from the server. */
    static ContentItem title(AppDriver driver, StubSession session, String category, String id) {
        // Set by onItems on whatever thread the repository calls back from; the AtomicReference
        // makes the list visible to the test thread that polls it.
        AtomicReference<List<ContentItem>> items = new AtomicReference<>();
        new VodRepository(RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE),
                Executors.newSingleThreadExecutor()).getCategoryItems(category, category,
                session.base + "/api/vod/category/" + category, new VodRepository.VodListener() {
                    public void onLoadStarted() { }
                    public void onCategories(List<String> categories, List<ContentItem> list) { }
                    public void onItems(List<ContentItem> list, String name) { items.set(list); }
                    public void onError(String error) { }
                    public void onComplete() { }
                });
        // waitUntil keeps running the main looper while it polls, so callbacks posted there are
        // delivered. If no list arrives within 10 s, the test fails.
        assertTrue(driver.waitUntil(() -> items.get() != null, 10000));
        for (ContentItem item : items.get()) if (item.getId().equals(id)) return item;
        throw new AssertionError("no " + id + " in " + category);
    }

    /**
     * Only the type and the episodes vary. The title "Novela" and the category "Séries" are fixed,
     * so expected screens begin with "  Novela".
     */
    static ContentItem item(String id, String type, ContentItem.Episode... episodes) {
        ContentItem item = new ContentItem(id, "Novela", "", type, "Séries");
        item.setEpisodes(Arrays.asList(episodes));
        return item;
    }

    private void open(ContentItem item) {
        // Started from the current top activity at episode index 0; AppDriver.start then settles
        // for 300 ms before the test reads the screen.
        driver.start(new Intent(driver.top(), EpisodeActivity.class)
                .putExtra("content_item", item).putExtra("current_episode_index", 0));
    }

    private RecyclerView list() {
        return driver.top().findViewById(R.id.episode_list);
    }

    private int focusedRow() {
        View row = list().getFocusedChild();
        // Gives -1 when no row holds focus, so a test that expects row 0 fails rather than
        // matching a default.
        return row == null ? -1 : list().getChildAdapterPosition(row);
    }

    private View row(int position) {
        // Only rows that are laid out have a view holder; asking for a row that is off screen ends
        // in a NullPointerException.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static void saveProgress(String id, int episode, long positionMs) {
        // Each position is saved against a 40-second length. At 20000 the row shows "Continuar em
        // 0:20", and at 36000 it shows as watched. Indexes count episodes across seasons from 0,
        // so index 2 of "vale" is the first episode of season 2.
        EpisodeProgressManager.getInstance(RuntimeEnvironment.getApplication())
                .savePosition(id, episode, positionMs, 40000);
    }

    @Test
    public void seriesOpensOnItsSeasonsUnderTheHeader() {
        open(title(driver, session, "series-drama", "vale"));

        String screen = driver.screenText();
        assertTrue(screen, screen.contains("Vale Escondido\n  4 episódios\n  SÉRIE • 2 temporadas\n"
                + "  Temporada 1\n  2 episódios\n  Temporada 2\n  2 episódios\n"));
        // A series opens on its list of seasons, with the first season focused.
        assertEquals(0, focusedRow());
    }

    @Test
    public void episodesWithoutSeasonsShowAtOnceAsOneSeason() {
        open(item("novela", "series",
                new ContentItem.Episode("ep_1", "{\"init\":\"Piloto\"}", session.base + "/media/episode.mp4", ""),
                new ContentItem.Episode("ep_2", "Final", session.base + "/media/episode.mp4", "")));

        assertEquals("  Novela\n  2 episódios\n  FILME • 1 temporada\n  Episódios\n"
                + "  EP 1\n  Piloto\n  EP 2\n  Final\n", driver.screenText());
        assertEquals(0, focusedRow());
    }

    @Test
    public void aTitleWithNoEpisodesYetOpensOnAnEmptyList() {
        open(item("novela", "series"));

        assertEquals("  Novela\n  0 episódios\n  FILME • 1 temporada\n  Episódios\n", driver.screenText());
    }

    @Test
    public void withoutContentTheScreenCloses() {
        // Without a "content_item" extra the activity finishes, and the driver resumes the
        // MainActivity beneath it.
        driver.start(new Intent(driver.top(), EpisodeActivity.class));

        assertEquals(MainActivity.class, driver.top().getClass());
    }

    @Test
    public void aSeasonShowsItsEpisodesFromTheOneToResumeAndBackReturnsToTheSeasons() {
        // Index 2 counts as watched, so season 2 opens on its next episode at row 1 rather than at
        // row 0.
        saveProgress("vale", 2, 36000);
        open(title(driver, session, "series-drama", "vale"));

        driver.step("DPAD_DOWN").step("DPAD_CENTER");
        String screen = driver.screenText();
        assertTrue(screen, screen.contains("SÉRIE • 2 temporadas\n  Temporada 2\n"));
        assertTrue(screen, screen.contains("  EP 2\n  Temporada 2 - A Verdade\n"));
        assertEquals(1, focusedRow());

        driver.step("BACK");
        assertTrue(driver.screenText().contains("  Temporada 1\n  2 episódios\n  Temporada 2\n  2 episódios\n"));
        assertEquals(0, focusedRow());

        driver.step("BACK");
        assertEquals(MainActivity.class, driver.top().getClass());
    }

    @Test
    public void rowsShowTheProgressThePlayerSaved() {
        saveProgress("vale", 2, 20000);
        saveProgress("vale", 3, 36000);
        open(title(driver, session, "series-drama", "vale"));
        driver.step("DPAD_DOWN").step("DPAD_CENTER");

        String screen = driver.screenText();
        assertTrue(screen, screen.contains("  Temporada 2\n  0:20 / 0:40\n  EP 1\n  Temporada 2 - O Retorno\n"
                + "  0:40\n  Continuar em 0:20\n  EP 2\n  Temporada 2 - A Verdade\n  0:40\n"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.in_progress_indicator).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.watched_indicator).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.play_overlay).getVisibility());

        // BACK returns to the seasons with the first one focused, and OK opens season 1. It has no
        // saved progress, so its first row shows the play overlay and no duration.
        driver.step("BACK").step("DPAD_CENTER");
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.play_overlay).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.episode_duration).getVisibility());
    }

    /** The player of the running preview, once the focused row's texture has its surface. */
    private ExoPlayer preview(int position) throws ReflectiveOperationException {
        TextureView texture = row(position).findViewById(R.id.episode_preview);
        assertEquals(View.VISIBLE, texture.getVisibility());
        // Here no window draws the texture, so the host hands it its surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        // Reads the adapter's private "player" field by reflection. If that field is renamed,
        // every preview test throws NoSuchFieldException.
        Field player = list().getAdapter().getClass().getDeclaredField("player");
        player.setAccessible(true);
        return (ExoPlayer) player.get(list().getAdapter());
    }

    @Test
    public void focusingAnUnwatchedRowPlaysAShortMutedPreview() throws Exception {
        String direct = session.base + "/media/episode.mp4";
        // Index 2 ("s1e3") is at 38 of 40 seconds, so it counts as watched; that is why row 2
        // shows no preview at the end.
        saveProgress("novela", 2, 38000);
        open(item("novela", "series",
                new ContentItem.Episode("s1e1", "A", "tvcar://play/vale_s1e1/AChegada", ""),
                new ContentItem.Episode("s1e2", "B", direct, ""),
                new ContentItem.Episode("s1e3", "C", direct, "")));

        ExoPlayer engine = preview(0);
        assertTrue(driver.waitUntil(engine::isPlaying, 10000));
        assertEquals(0f, engine.getVolume(), 0f);
        assertTrue(engine.getCurrentMediaItem().localConfiguration.uri.toString().startsWith("http://127.0.0.1:8903/"));
        // Checked as soon as playing is first seen, so the preview is already 2 s or more into the
        // episode at that point.
        assertTrue(engine.getCurrentPosition() >= 2000);

        driver.step("DPAD_DOWN");
        assertEquals(View.GONE, row(0).findViewById(R.id.episode_preview).getVisibility());
        ExoPlayer file = preview(1);
        assertTrue(driver.waitUntil(file::isPlaying, 10000));
        assertEquals(direct, file.getCurrentMediaItem().localConfiguration.uri.toString());
        // The first row scrolls off: here the host takes its texture's surface.
        row(0).<TextureView>findViewById(R.id.episode_preview).getSurfaceTextureListener()
                .onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // Destroying the old row's surface must not stop the player that now shows row 1.
        assertTrue(file.isPlaying());
        // The preview is short: while focus stays on row 1, its texture hides again by itself
        // within 5 s.
        assertTrue(driver.waitUntil(() -> row(1).findViewById(R.id.episode_preview).getVisibility() == View.GONE, 5000));

        driver.step("DPAD_DOWN");
        assertEquals(2, focusedRow());
        assertEquals(View.GONE, row(2).findViewById(R.id.episode_preview).getVisibility());
    }

    @Test
    public void okOnAnEpisodeRemembersItAndPlaysIt() {
        open(title(driver, session, "series-drama", "vale"));
        // With no saved progress, season 2 opens on its first row, which is index 2 overall. The
        // third OK starts the player on that episode.
        driver.step("DPAD_DOWN").step("DPAD_CENTER").step("DPAD_CENTER");

        assertEquals(TvCarPlayer.class, driver.top().getClass());
        Intent intent = driver.top().getIntent();
        assertEquals("vale", ((ContentItem) intent.getSerializableExtra("content_item")).getId());
        assertEquals(2, intent.getIntExtra("episode_index", -1));
        // The chosen index is also stored under "last_episode_" followed by the title's id.
        assertEquals(2, driver.top().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                .getInt("last_episode_vale", -1));
    }
}
