package app.channel.list;

import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;

/**
 * Shares the movies tab's repository, executor and preferences; the tab stops it when it is
 * destroyed.
 */
public class SyncManager {
    private final VodRepository repository;
    private final ExecutorService executor;
    private final SharedPreferences prefs;
    private volatile boolean stopped;

    public SyncManager(VodRepository repository, ExecutorService executor, SharedPreferences prefs) {
        this.repository = repository;
        this.executor = executor;
        this.prefs = prefs;
    }

    public void stop() {
        stopped = true;
    }
}
