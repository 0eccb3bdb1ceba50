/*
 * Decides, from watch statistics kept in private shared preferences, whether to pre-warm a
 * playback controller, and runs the warm-up across a single background executor and the
 * main-thread handler. tryPrewarm loads the stats and applies the active-user or frequent-user
 * rule; on success it marks a run in progress and submits a WarmTask at stage 0. The static call
 * methods let those task objects reach the private steps: a delayed warm, the player warm-up with
 * a delayed follow-up, and saving the result. The prewarmRunning and prewarmed flags allow at most
 * one warm-up per manager until reset.
 */
package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaybackManager {

    private static final long ACTIVE_USER_THRESHOLD = 86_400_000L;        // 24h
    private static final long FREQUENT_USER_THRESHOLD = 604_800_000L;     // 7 dias
    /**
     * The frequent-user rule needs at least this many recorded plays, so two plays never qualify
     * however recent they are.
     */
    private static final int MIN_WATCH_COUNT_FOR_PREWARM = 3;

    /**
     * Only the last two keys are written by this class; the watch keys are only read here.
     */
    private static final String PREFS_NAME = "prewarm_prefs";
    private static final String KEY_IS_CURRENTLY_WATCHING_CHANNELS = "user_watches_channels";
    private static final String KEY_LAST_CHANNEL_WATCH_TIME = "last_channel_watch";
    private static final String KEY_TOTAL_CHANNEL_WATCH_COUNT = "total_watch_count";
    private static final String KEY_FIRST_WATCH_TIME = "first_watch_time";
    private static final String KEY_LAST_PREWARM_TIME = "last_prewarm_time";
    private static final String KEY_PREWARM_COUNT = "prewarm_count";

    private final Context context;
    private final SharedPreferences prefs;
    private ExecutorService executor;
    private final Handler handler;

    /**
     * Set when a warm-up is submitted. Cleared by savePrewarmState, by a failure in any warm step,
     * or by reset.
     */
    private boolean prewarmRunning = false;
    /**
     * Not persisted, so a new manager always starts false; once true, tryPrewarm does nothing
     * until reset.
     */
    private boolean prewarmed = false;

    public PlaybackManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Pontos de entrada usados pelas tarefas agendadas
    public static void callWarmAndReleaseLater(PlaybackManager manager, PlayerManager pController) {
        manager.warmAndReleaseLater(pController);
    }

    public static void callWarmAfterSleep(PlaybackManager manager, PlayerManager pController) {
        manager.warmAfterSleep(pController);
    }

    public static void callSavePrewarmState(PlaybackManager manager) {
        manager.savePrewarmState();
    }

    /**
     * Decide quando fazer pre-warm baseado na prioridade do usuário
     */
    public void tryPrewarm(PlayerManager pController) {
        if (pController == null) return;

        // Não tentar se já estiver rodando ou já foi pre-warmed
        if (prewarmRunning || prewarmed) {
            return;
        }

        Stats stats = loadStats();

        boolean watched = stats.watchedChannels;
        String timeAgo = formatElapsed(stats.timeSinceLastWatch);

        // Example: watched 30 hours ago with 5 plays fails the 24h active rule but passes the
        // frequent rule, so a warm-up is scheduled.
        if (shouldWarm(stats)) {
            scheduleWarm(pController);
        } else {
            reportIdleState(stats);
        }
    }

    /**
     * Inicia o pre-warm em background
     */
    private void scheduleWarm(PlayerManager pController) {
        // The flag is set here, before the hand-off, so a second call made before the task runs
        // cannot submit another one.
        if (prewarmRunning) return;
        prewarmRunning = true;

        executor.execute(new WarmTask(this,pController,0));
    }




    /**
     * Carrega estatísticas do SharedPreferences
     */
    private Stats loadStats() {
        Stats stats = new Stats();

        stats.watchedChannels = prefs.getBoolean(KEY_IS_CURRENTLY_WATCHING_CHANNELS, false);
        stats.lastWatchTime = prefs.getLong(KEY_LAST_CHANNEL_WATCH_TIME, 0L);
        stats.watchCount = prefs.getInt(KEY_TOTAL_CHANNEL_WATCH_COUNT, 0);
        stats.firstWatchTime = prefs.getLong(KEY_FIRST_WATCH_TIME, 0L);

        long now = System.currentTimeMillis();
        // With nothing stored, lastWatchTime is 0, so the elapsed time equals the current epoch
        // time, far past both thresholds.
        stats.timeSinceLastWatch = now - stats.lastWatchTime;
        stats.timeSinceFirstWatch = now - stats.firstWatchTime;

        // Determinar se é usuário ativo (assistiu recentemente)
        stats.isActiveUser = stats.watchedChannels &&
                (stats.timeSinceLastWatch < ACTIVE_USER_THRESHOLD);

        // Determinar se é usuário frequente
        stats.isFrequentUser = stats.watchCount >= MIN_WATCH_COUNT_FOR_PREWARM &&
                (stats.timeSinceFirstWatch > 0) &&
                (stats.timeSinceLastWatch < FREQUENT_USER_THRESHOLD);

        return stats;
    }

    /**
     * Formata tempo decorrido em formato legível
     */
    private String formatElapsed(long timeMs) {
        // Division truncates: 90_000 gives "1m", 7_200_000 gives "2h" and 172_800_000 gives "2d".
        // A negative value, from a clock set back, falls into the first branch.
        if (timeMs < 60_000) return (timeMs / 1000) + "s";
        if (timeMs < 3600_000) return (timeMs / 60_000) + "m";
        if (timeMs < 86400_000) return (timeMs / 3600_000) + "h";
        return (timeMs / 86400_000) + "d";
    }

    /**
     * Reset manual dos estados
     */
    public void reset() {
        // Shutdown stops the executor from accepting new tasks but does not interrupt a step that
        // is already running; a fresh one takes the warm-ups scheduled after the reset.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = Executors.newSingleThreadExecutor();
        }
        // Passing null drops every pending main-thread message and callback of this handler,
        // including delayed steps, before the flags are cleared.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        prewarmRunning = false;
        prewarmed = false;
    }

    /**
     * Informações detalhadas para debug
     */
    public String describeStats() {
        // Stats are reread from preferences on each call. Pre-warmed is the in-memory flag, while
        // the total comes from the persisted counter, so the two can differ between manager
        // instances.
        Stats stats = loadStats();
        return "PreWarm Stats:\n" +
                "- Assiste canais: " + stats.watchedChannels + "\n" +
                "- Total reproduções: " + stats.watchCount + "\n" +
                "- Última sessão: " + formatElapsed(stats.timeSinceLastWatch) + " atrás\n" +
                "- Usuário ativo: " + stats.isActiveUser + "\n" +
                "- Usuário frequente: " + stats.isFrequentUser + "\n" +
                "- Pre-warmed: " + prewarmed + "\n" +
                "- Total pre-warms: " + prefs.getInt(KEY_PREWARM_COUNT, 0);
    }

    private void savePrewarmState() {
        prewarmed = true;
        prewarmRunning = false;

        // Salvar no SharedPreferences
        long now = System.currentTimeMillis();
        // The counter is read and incremented in one editor. apply writes to disk asynchronously,
        // but the in-memory value updates at once.
        prefs.edit()
                .putLong(KEY_LAST_PREWARM_TIME, now)
                .putInt(KEY_PREWARM_COUNT, prefs.getInt(KEY_PREWARM_COUNT, 0) + 1)
                .apply();

    }

    private boolean shouldWarm(Stats stats) {

        // This check matters for the frequent rule, because isFrequentUser is computed without
        // looking at watchedChannels.
        if (!stats.watchedChannels) {
            return false;
        }

        // Prioridade 1: Usuário ativo (assistiu nas últimas 24 horas)
        if (stats.isActiveUser) {
            return true;
        }

        // Prioridade 2: Usuário frequente (assistiu 3+ vezes, a última nos últimos 7 dias)
        if (stats.isFrequentUser) {
            return true;
        }

        return false;
    }

    private void reportIdleState(Stats stats) {
        if (!stats.watchedChannels) {
        } else if (!stats.isActiveUser && !stats.isFrequentUser) {
            String timeAgo = formatElapsed(stats.timeSinceLastWatch);
        }
    }

    private void warmAfterSleep(PlayerManager pController) {
        try {
            // This blocks whichever thread runs the step for 2 seconds, then hands stage 1 of
            // WarmTask to the main looper.
            Thread.sleep(2000);

            handler.post(new WarmTask(this, pController, 1));

        } catch (InterruptedException e) {
            // The running flag is cleared without setting prewarmed, so a later tryPrewarm can try
            // again.
            prewarmRunning = false;
        } catch (Exception e) {
            prewarmRunning = false;
        }
    }

    private void warmAndReleaseLater(PlayerManager pController) {
        try {
            // The warm-up runs on the calling thread. DelayedTask with code 3 is queued on the
            // main handler 1.5 seconds after prewarmPlayer returns.
            pController.prewarmPlayer();

            handler.postDelayed(new DelayedTask(3, this), 1500);

        } catch (Exception e) {
            // A failed warm-up leaves prewarmed false, so the next tryPrewarm can schedule again.
            prewarmRunning = false;
        }
    }

    /**
     * loadStats builds a fresh snapshot on each call and fills every derived field, so the
     * Long.MAX_VALUE default only survives in instances created elsewhere.
     */
    public static class Stats {

        boolean watchedChannels = false;
        long lastWatchTime = 0L;
        long timeSinceLastWatch = Long.MAX_VALUE;
        int watchCount = 0;
        long firstWatchTime = 0L;
        long timeSinceFirstWatch = 0L;
        boolean isActiveUser = false;
        boolean isFrequentUser = false;
    }

}
