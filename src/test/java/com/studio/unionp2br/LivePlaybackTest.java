/*
 * Plays live channels through the engine singletons against a stub server and checks what the
 * player, screen and stores show. Each test first saves the engine choice under
 * "PlayerPreferences", signs in and enters Live. It then plays a channel by focusing its row and
 * pressing OK. assertPlaysAdvancing is the shared proof that ExoPlayer is READY on the engine's
 * local stream and moving. On the engine side, watchStops puts a recording proxy in front of the
 * engine's listener, and engineStops calls that listener's onStop from another thread. Toasts are
 * read from the driver's log, so every toast of the run counts, in order.
 */
package com.studio.unionp2br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.studio.unionp2br.ui.activities.LoginActivity;
import com.studio.unionp2br.ui.fragments.live.LiveFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Live playback through the engines (TVCore, P2P) as the remote drives it: a channel plays on the
 * engine's local stream, fullscreen and its overlay, the quality fallback, the engines' stop codes,
 * the engine choice in Settings, leaving the tab, and the silent re-login. Plays through the
 * engines' fixed port 8902, so no other run may use that port meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class LivePlaybackTest {
    /**
     * playsLive compares the current media item's URI with this, so playback must come through the
     * engine's local endpoint rather than straight from the stub's media file.
     */
    private static final String LOCAL_STREAM = "http://127.0.0.1:8902/mpegts_live";
    /** One category: two live channels, one in three qualities whose best is broken, one that never plays. */
    private static final String CHANNELS = "{\"categories\": [{\"id\": \"teste\", \"name\": \"Teste\"}], \"channels\": ["
            + channel("1", "Canal Um", "live.ts") + "," + channel("2", "Canal Dois", "live.ts") + ","
            + channel("3", "Canal Teste SD", "live.ts") + "," + channel("4", "Canal Teste HD", "live.ts") + ","
            + channel("5", "Canal Teste FHD", "ruim.ts") + "," + channel("6", "Canal Ruim", "ruim.ts") + "]}";

    private StubSession session;
    private AppDriver driver;

    /**
     * Builds one channel entry, whose stream names a file under the stub's media. The three "Canal
     * Teste" entries differ only by a quality suffix, and the app lists them as a single "Canal
     * Teste" row.
     */
    private static String channel(String id, String name, String stream) {
        return "{\"chid\": \"" + id + "\", \"name\": \"" + name + "\", \"category\": \"teste\", \"logo\": \"\", \"stream\": \"" + stream + "\"}";
    }

    @Before
    public void startServer() throws IOException {
        AppDriver.installAudioDecoder();
        session = StubSession.start();
        session.write("message.txt", "");
    }

    @After
    public void stopServer() {
        // The engines outlive the test in the host: their local endpoint frees the fixed port.
        com.tvbus.engine.TVCore.getInstance().stop();
        app.m3u.player.core.P2P.getInstance().stop();
        session.close();
        // The host's decoder goes with the test: the player must not keep finding it.
        androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
    }

    @Test
    public void okOnAChannelPlaysItsBestQualityThroughTvCore() throws IOException {
        // Captures System.out, where the stub logs, with autoflush so the wait below sees each
        // line as soon as it is printed. The finally puts the original stream back even if an
        // assertion fails.
        ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(serverOut, true));
        try {
            openLive("TVCORE_PLAYER");
            play("Esportes", "Esporte Total");
            assertPlaysAdvancing();
            // The engine's start is reported as the live_tv heartbeat (the server logs each report).
            assertTrue(driver.waitUntil(() -> serverOut.toString().contains("\"type\":\"live_tv\",\"id\":\"channel_203\""), 5000));
        } finally {
            System.setOut(out);
        }
        assertTrue(toasts().contains("▶ Esporte Total (FHD)"));
        assertEquals("Esporte Total", ((TextView) driver.top().findViewById(R.id.txtNomeCanal)).getText().toString());
        assertEquals(View.GONE, driver.top().findViewById(R.id.loading_progress).getVisibility());

        // OK on another channel stops this one and plays that one.
        play("Notícias", "Jornal 24h");
        // "Jornal 24h" plays in SD, and both channels then appear under "📺 Histórico".
        assertTrue(driver.waitUntil(() -> toasts().contains("▶ Jornal 24h (SD)"), 10000));
        assertPlaysAdvancing();
        click("📺 Histórico");
        assertTrue(driver.waitUntil(() -> row("Esporte Total") != null && row("Jornal 24h") != null, 5000));
    }

    @Test
    public void okFullscreenOverlayAndBackStepByStep() throws IOException {
        openLive("TVCORE_PLAYER");
        play("Esportes", "Esporte Total");
        assertPlaysAdvancing();

        // OK on the playing channel goes fullscreen, hiding the panels.
        driver.step("DPAD_CENTER");
        // Without the channel's guide at hand, fullscreen comes 800 ms later.
        assertTrue(driver.waitUntil(() -> live().getPlayerManager().isInFullscreen(), 2000));
        String panelTitle = driver.top().getString(R.string.live_categories_title);
        assertFalse(shows(panelTitle));
        // A second OK shows the overlay: live badge, quality, programme title and the channel name
        // in capitals.
        driver.step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> shows("🔴 AO VIVO") && shows("FHD")
                && ((TextView) driver.top().findViewById(R.id.current_program_title)).getText().length() > 0, 3000));
        assertTrue(shows("ESPORTE TOTAL"));
        // It hides by itself after 10 s, and OK shows it again.
        assertTrue(driver.waitUntil(() -> !live().getChannelOverlay().isOverlayVisible(), 12000));
        driver.step("DPAD_CENTER");
        assertTrue(live().getChannelOverlay().isOverlayVisible());

        // Each BACK undoes one level: first the overlay, then fullscreen, then playback (the
        // player goes IDLE). Last, focus returns to the Live tab button.
        driver.step("BACK");
        assertFalse(live().getChannelOverlay().isOverlayVisible());
        assertTrue(live().getPlayerManager().isInFullscreen());
        driver.step("BACK");
        assertFalse(live().getPlayerManager().isInFullscreen());
        assertTrue(shows(panelTitle));
        assertTrue(driver.waitUntil(this::playsLive, 5000));
        driver.step("BACK");
        assertTrue(driver.waitUntil(() -> player().getPlaybackState() == Player.STATE_IDLE, 3000));
        driver.step("BACK");
        assertEquals(R.id.rb_live, driver.topRoot().findFocus().getId());
    }

    @Test
    public void aFailedQualityFallsBackAndAllFailedReloadsOnce() throws IOException {
        // The bad stream is text, not video, so any channel pointing at ruim.ts fails to play.
        session.write("media/ruim.ts", "isto não é um fluxo de vídeo ".repeat(50));
        session.write("channels.json", CHANNELS);
        openLive("TVCORE_PLAYER");
        play("Teste", "Canal Um");
        assertPlaysAdvancing();

        // "Canal Teste" tries FHD first, which fails, then falls back to HD, which plays; SD is
        // never reached.
        play("Teste", "Canal Teste");
        assertTrue(driver.waitUntil(() -> toasts().contains("▶ Canal Teste (HD)"), 15000));
        assertPlaysAdvancing();
        assertTrue(toasts().contains("▶ Canal Teste (FHD)"));
        assertFalse(toasts().contains("▶ Canal Teste (SD)"));

        // "Canal Ruim" has only a failing SD. Once every quality has failed, the app reloads once,
        // so SD is tried twice and the failure toast follows the second try.
        play("Teste", "Canal Ruim");
        assertTrue(driver.waitUntil(() -> count("▶ Canal Ruim (SD)") == 2
                && toasts().lastIndexOf("Todas as qualidades falharam") > toasts().lastIndexOf("▶ Canal Ruim (SD)"), 20000));
        // Six more seconds pass with no third SD try, which shows the reload happens only once.
        driver.waitFor(6000);
        assertEquals(2, count("▶ Canal Ruim (SD)"));
    }

    @Test
    public void anOfflineChannelShowsTheBannerAndRetriesThreeTimesOnTvCore() throws IOException {
        // TVCore retries three times and P2P five times, with each retry reported as a -104 stop.
        offlineChannelRetries("TVCORE_PLAYER", com.tvbus.engine.TVCore.getInstance(), com.tvbus.engine.TVListener.class, 3);
    }

    @Test
    public void anOfflineChannelShowsTheBannerAndRetriesFiveTimesOnP2P() throws IOException {
        offlineChannelRetries("P2P_PLAYER", app.m3u.player.core.P2P.getInstance(), app.m3u.player.core.TVListener.class, 5);
    }

    private void offlineChannelRetries(String engine, Object core, Class<?> listenerType, int tries) throws IOException {
        openLive(engine);
        play("Notícias", "Jornal 24h");
        assertPlaysAdvancing();
        // The recorder goes in after the first channel plays, so it holds only stops reported from
        // then on, e.g. [-104, -104, -104] on TVCore.
        List<Integer> stops = watchStops(core, listenerType);

        play("Notícias", "Notícias Agora");
        // The offline banner comes first, then "Reconectando..." while it retries, and after the
        // last retry the "Erro na reprodução" toast.
        assertTrue(driver.waitUntil(() -> shows("Canal Notícias Agora está offline"), 10000));
        assertTrue(driver.waitUntil(() -> shows("Reconectando..."), 10000));
        assertTrue(driver.waitUntil(() -> toasts().contains("Erro na reprodução"), 30000));
        assertEquals(java.util.Collections.nCopies(tries, -104), stops);
    }

    @Test
    public void engineStopCodesOnTvCore() throws IOException {
        stopCodes("TVCORE_PLAYER", com.tvbus.engine.TVCore.getInstance());
    }

    @Test
    public void engineStopCodesOnP2P() throws IOException {
        stopCodes("P2P_PLAYER", app.m3u.player.core.P2P.getInstance());
    }

    /** The engine reports each stop code while a channel plays; the user sees its banner or dialog. */
    private void stopCodes(String engine, Object core) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        openLive(engine);
        play("Notícias", "Jornal 24h");
        assertPlaysAdvancing();

        // Each code is sent while a channel plays and shows its own message. -100 shows a banner,
        // and -210 a banner with an OK dialog. -182 shows a retry dialog whose button plays again.
        // -205 shows a dialog whose button opens sign-in and clears the token, so it comes last
        // because it leaves the Live screen.
        engineStops(core, -100);
        assertTrue(driver.waitUntil(() -> shows("Erro de conexão"), 3000));

        engineStops(core, -210);
        assertTrue(driver.waitUntil(() -> shows("Múltiplos dispositivos conectados"), 3000));
        assertTrue(driver.waitUntil(() -> dialogButton(context.getString(R.string.dialog_btn_ok)) != null, 3000));
        assertTrue(shows(context.getString(R.string.dialog_multiple_login_message)));
        dialogButton(context.getString(R.string.dialog_btn_ok)).performClick();

        engineStops(core, -182);
        assertTrue(driver.waitUntil(() -> dialogButton(context.getString(R.string.dialog_btn_retry)) != null, 3000));
        assertTrue(shows(context.getString(R.string.error_broker_unavailable)));
        dialogButton(context.getString(R.string.dialog_btn_retry)).performClick();
        assertPlaysAdvancing();

        engineStops(core, -205);
        assertTrue(driver.waitUntil(() -> dialogButton(context.getString(R.string.dialog_btn_login_again)) != null, 3000));
        assertTrue(shows(context.getString(R.string.error_invalid_account)));
        dialogButton(context.getString(R.string.dialog_btn_login_again)).performClick();
        assertTrue(driver.waitUntil(() -> driver.top() instanceof LoginActivity, 3000));
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void theEngineChosenInSettingsPlaysTheNextChannel() throws IOException {
        openLive("TVCORE_PLAYER");
        play("Notícias", "Jornal 24h");
        assertPlaysAdvancing();

        // "Alterar player" switches the saved engine from TVCore to P2P. The channel played next
        // uses P2P, and no TVCore player is left.
        click("Configurações");
        click("Alterar player");
        assertTrue(toasts().contains("Player alterado para: P2PPlayer"));
        assertEquals("P2P_PLAYER", RuntimeEnvironment.getApplication()
                .getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).getString("selected_player", ""));
        click("Ao Vivo");
        play("Notícias", "Jornal 24h");
        assertPlaysAdvancing();
        assertTrue(live().getPlayerManager().getP2PPlayer().isStreaming());
        assertEquals(null, live().getPlayerManager().getTvCorePlayer());
    }

    @Test
    public void leavingTheLiveTabStopsPlayback() throws IOException {
        openLive("TVCORE_PLAYER");
        play("Notícias", "Jornal 24h");
        assertPlaysAdvancing();
        // Kept before leaving, because player() looks the view up on the current screen.
        Player player = player();

        // Going to the Home tab must leave this player IDLE and the controller not playing.
        click("Início");
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertFalse(live().getPlayerManager().getController().isPlaying());
    }

    @Test
    public void anExpiredSessionSignsInSilentlyAndPlaysOn() throws IOException {
        session.write("channels.json", CHANNELS);
        openLive("TVCORE_PLAYER");
        play("Teste", "Canal Um");
        assertPlaysAdvancing();
        // The engine refuses a re-login within 10 s of a start; then the server forgets the session.
        driver.waitFor(10000);
        // Restarting the stub drops its sessions, so the next play needs a new sign-in, which the
        // app makes silently.
        session.restart();

        play("Teste", "Canal Dois");
        assertTrue(driver.waitUntil(() -> toasts().contains("Reconectado com sucesso"), 15000));
        assertPlaysAdvancing();
        assertTrue(live().getPlayerManager().getTvCorePlayer().isPlaybackActive());
    }

    // ---- the P2P player: a channel asked for before its engine is ready, its silent sign-in ----

    @Test
    public void aChannelStoppedBeforeTheEngineIsReadyStaysStoppedOnP2P() throws IOException {
        // Starts on TVCore and switches to P2P in Settings while the stub refuses the password, so
        // the P2P engine is not ready when the channel is requested.
        openLive("TVCORE_PLAYER");
        // The P2P engine can't sign in while the server refuses the password.
        String users = new String(java.nio.file.Files.readAllBytes(session.data.resolve("users.json")), "UTF-8");
        session.write("users.json", users.replace("\"1234\"", "\"outra\""));
        click("Configurações");
        click("Alterar player");
        click("Ao Vivo");
        play("Notícias", "Jornal 24h");
        assertTrue(driver.waitUntil(() -> toasts().contains("▶ Jornal 24h (SD)"), 5000));
        // The channel is left before the engine could start it. The password is then restored and
        // eight seconds pass, and the P2P player must still not be streaming.
        click("Início");
        session.write("users.json", users);
        driver.waitFor(8000);
        assertFalse(live().getPlayerManager().getP2PPlayer().isStreaming());
    }

    @Test
    public void aFailedSilentSignInOnP2PIsTriedOnceMore() throws IOException {
        session.write("channels.json", CHANNELS);
        openLive("P2P_PLAYER");
        play("Teste", "Canal Um");
        assertPlaysAdvancing();
        // The recorder is installed after the first channel plays, and a failed sign-in is
        // reported as a -105 stop.
        List<Integer> stops = watchStops(app.m3u.player.core.P2P.getInstance(), app.m3u.player.core.TVListener.class);
        driver.waitFor(10000);
        // The server forgets the session and, for the first attempt only, refuses the password.
        String users = new String(java.nio.file.Files.readAllBytes(session.data.resolve("users.json")), "UTF-8");
        session.write("users.json", users.replace("\"1234\"", "\"outra\""));
        session.restart();
        play("Teste", "Canal Dois");
        assertTrue(driver.waitUntil(() -> stops.contains(-105), 10000));
        // The password is restored after the first attempt fails, so the second attempt succeeds
        // and the app reports the reconnection.
        driver.waitFor(1500);
        session.write("users.json", users);
        assertTrue(driver.waitUntil(() -> toasts().contains("Reconectado com sucesso"), 15000));
        assertPlaysAdvancing();
    }

    @Test
    public void anUnknownAccountAtTheSilentSignInOpensSignIn() throws IOException {
        session.write("channels.json", CHANNELS);
        openLive("TVCORE_PLAYER");
        play("Teste", "Canal Um");
        assertPlaysAdvancing();
        driver.waitFor(10000);
        // With an empty user list the stub knows no account at the silent sign-in, so the app
        // opens sign-in and clears the stored username.
        session.write("users.json", "[]");
        session.restart();

        play("Teste", "Canal Dois");
        assertTrue(driver.waitUntil(() -> driver.top() instanceof LoginActivity, 15000));
        assertTrue(toasts().contains("Conta não encontrada. Faça login novamente."));
        assertEquals("", prefs().getString("username", ""));
    }

    // ---- the remote and the screen ----

    /** Signs in with the engine chosen and opens the Live tab from the tab bar. */
    private void openLive(String engine) throws IOException {
        // commit writes synchronously, so the choice is stored before signIn starts the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE)
                .edit().putString("selected_player", engine).commit();
        driver = session.signIn("teste", "1234");
        // Focus goes to the Live tab button, and RIGHT then enters the tab.
        driver.top().findViewById(R.id.rb_live).requestFocus();
        driver.step("DPAD_RIGHT");
    }

    /** Opens the category (unless the channel is listed already) and presses OK on the channel's row. */
    private void play(String category, String name) {
        // A channel already listed is played straight away; otherwise its category is opened
        // first.
        if (row(name) == null) click(category);
        assertTrue(name, driver.waitUntil(() -> row(name) != null, 5000));
        row(name).requestFocus();
        driver.step("DPAD_CENTER");
    }

    private void click(String text) {
        // Finds the first shown text that matches exactly, climbs to its nearest clickable
        // ancestor and clicks it. It then settles so the work triggered by the click runs.
        View v = find(driver.top().getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        assertNotNull(text, v);
        v.performClick();
        driver.settle();
    }

    private View row(String name) {
        View list = driver.top().findViewById(R.id.channel_list);
        // Gives null when no channel list is on screen, as on another tab.
        View v = list == null ? null : find(list, name);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        return v;
    }

    private View dialogButton(String text) {
        return driver.showingDialog() == null ? null : find(driver.showingDialog().getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first over shown views only and returns the first TextView whose whole text
     * equals the given one.
     */
    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean shows(String text) {
        return driver.screenText().contains(text);
    }

    private List<String> toasts() {
        // Toast log lines start with "[toast] ", which is eight characters, and substring(8)
        // strips them.
        return driver.log().stream().filter(l -> l.startsWith("[toast] ")).map(l -> l.substring(8)).collect(Collectors.toList());
    }

    private long count(String toast) {
        return toasts().stream().filter(toast::equals).count();
    }

    private LiveFragment live() {
        // The Live tab's fragment, looked up under the tag "f1" in the activity's fragment
        // manager.
        return (LiveFragment) ((FragmentActivity) driver.top()).getSupportFragmentManager().findFragmentByTag("f1");
    }

    private android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    private Player player() {
        return ((PlayerView) driver.top().findViewById(R.id.player_view)).getPlayer();
    }

    private boolean playsLive() {
        Player p = player();
        // True only when the player is READY, a media item is set, and that item's URI is the
        // engine's local stream.
        return p != null && p.getPlaybackState() == Player.STATE_READY && p.getCurrentMediaItem() != null
                && LOCAL_STREAM.equals(String.valueOf(p.getCurrentMediaItem().localConfiguration.uri));
    }

    /** ExoPlayer is READY on the engine's local stream and its position moves on. */
    private void assertPlaysAdvancing() {
        assertTrue(driver.waitUntil(this::playsLive, 15000));
        // Playback must move more than one second past the position read now, within ten seconds,
        // so a stalled READY player fails.
        long at = player().getCurrentPosition();
        assertTrue(driver.waitUntil(() -> player().getCurrentPosition() > at + 1000, 10000));
    }

    // ---- the engine's side ----

    /** Puts a recorder between the engine and the app's listener: the errno of each stop it reports. */
    private static List<Integer> watchStops(Object core, Class<?> listenerType) {
        // The engine singleton keeps its listener in a private field. The original is kept, so
        // every call still reaches it after being recorded.
        Object app = ReflectionHelpers.getField(core, "listener");
        // A copy-on-write list is used because the engine's thread appends while the test thread
        // reads.
        List<Integer> errnos = new CopyOnWriteArrayList<>();
        ReflectionHelpers.setField(core, "listener", Proxy.newProxyInstance(listenerType.getClassLoader(),
                new Class<?>[] {listenerType}, (proxy, method, args) -> {
                    // onStop's argument is a JSON string, and a missing errno reads as 0 through
                    // optInt.
                    if (method.getName().equals("onStop")) errnos.add(new JSONObject((String) args[0]).optInt("errno"));
                    return method.invoke(app, args);
                }));
        return errnos;
    }

    /** The engine stops the channel with this code, as it tells its listener (from its own thread). */
    private void engineStops(Object core, int errno) {
        // Reads whatever listener is installed now, so a recorder from watchStops also sees these
        // stops.
        Object listener = ReflectionHelpers.getField(core, "listener");
        // Called from a new thread as the engine would call it, then joined and settled, so what
        // the app does in response runs before the test goes on.
        Thread engine = new Thread(() -> ReflectionHelpers.callInstanceMethod(listener, "onStop",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"errno\":" + errno + "}")));
        engine.start();
        try {
            engine.join();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
        driver.settle();
    }

    // ---- the player manager: play time, fullscreen and the screen's end ----

    @Test
    public void stoppingAChannelCountsItsPlayTimeOnce() throws IOException {
        openLive("TVCORE_PLAYER");
        // Read just before OK, so spent is an upper bound on any time the channel can have played.
        long start = android.os.SystemClock.uptimeMillis();
        play("Notícias", "Jornal 24h");
        assertPlaysAdvancing();
        driver.waitFor(3000);
        // BACK with the channel list focused stops playback, which adds the session to
        // total_play_time.
        driver.step("BACK");
        long spent = android.os.SystemClock.uptimeMillis() - start;
        long counted = prefs().getLong("total_play_time", 0);
        // The counted time must be above zero and no more than spent, the time since just before
        // OK.
        assertTrue(counted + " of " + spent, counted > 0 && counted <= spent);
    }

    @Test
    public void leavingFullscreenPutsThePlayerBackUnderItsLabels() throws IOException {
        openLive("TVCORE_PLAYER");
        play("Notícias", "Jornal 24h");
        assertTrue(driver.waitUntil(this::playsLive, 15000));
        View playerView = driver.top().findViewById(R.id.player_view);
        // The player view's parent before fullscreen. After BACK the view must be in the same
        // parent again, as its first child, which is drawn beneath the siblings that follow it.
        ViewGroup box = (ViewGroup) playerView.getParent();

        driver.step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> live().getPlayerManager().isInFullscreen(), 2000));
        driver.step("BACK");
        assertEquals(box, playerView.getParent());
        assertEquals(0, box.indexOfChild(playerView));
    }

    @Test
    public void signingOutReleasesThePlayer() throws IOException {
        openLive("TVCORE_PLAYER");
        play("Notícias", "Jornal 24h");
        assertTrue(driver.waitUntil(this::playsLive, 15000));
        Player player = player();

        click("Configurações");
        click(driver.top().getString(R.string.settings_logout));
        assertTrue(driver.waitUntil(() -> driver.top() instanceof LoginActivity, 3000));
        // Kept from before sign-out, so this checks the same ExoPlayer that was playing.
        assertTrue(driver.waitUntil(((androidx.media3.exoplayer.ExoPlayer) player)::isReleased, 3000));
    }

    @Test
    public void theOverlaysProgressIsThePartOfTheProgrammeGone() throws IOException {
        // One of the two is on air at any time of day: the second runs past midnight.
        session.write("programmes.json", "{\"203\": [{\"start\": \"06:00\", \"end\": \"18:00\", \"title\": \"Dia\"},"
                + " {\"start\": \"18:00\", \"end\": \"06:00\", \"title\": \"Noite\"}]}");
        // The percentage of the current 12-hour programme that has gone: minutes since 18:00 or
        // 06:00, mod 720, over 720. At 21:00, (1260 + 1080) % 720 = 180, and 180 * 100 / 720 = 25,
        // the same as at 09:00 into "Dia".
        java.util.function.IntSupplier gone = () -> (java.time.LocalTime.now().toSecondOfDay() / 60 + 1080) % 720 * 100 / 720;
        openLive("TVCORE_PLAYER");
        play("Esportes", "Esporte Total");
        assertPlaysAdvancing();
        driver.step("DPAD_CENTER");
        assertTrue(driver.waitUntil(() -> live().getPlayerManager().isInFullscreen(), 2000));
        // Read before and after the overlay's progress, so the check holds even if a minute turns
        // in between.
        int before = gone.getAsInt();
        driver.step("DPAD_CENTER");
        TextView title = driver.top().findViewById(R.id.current_program_title);
        assertTrue(driver.waitUntil(() -> title.getText().toString().matches("Dia|Noite"), 3000));
        int progress = ((android.widget.ProgressBar) driver.top().findViewById(R.id.timeline_progress)).getProgress();
        int after = gone.getAsInt();
        assertTrue(before + " <= " + progress + " <= " + after, before <= progress && progress <= after);
    }
}
