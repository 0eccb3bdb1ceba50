/*
 * Stores the chosen player type in private shared preferences as the enum constant name. Reading
 * falls back to TVCORE_PLAYER when the value is missing or unknown. Changing the selection writes
 * the new name and passes the old and new types to the listening PlayerManager when a listener is
 * set. It then always shows a short toast with the new label.
 */
package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;

/**
 * Utility class to manage video player selection
 */
public class PlayerSelector {
    private static final String PREFS_NAME = "PlayerPreferences";
    private static final String KEY_SELECTED_PLAYER = "selected_player";

    public enum PlayerType {
        TVCORE_PLAYER("TvCorePlayer"),
        P2P_PLAYER("P2PPlayer"),
        EXOPLAYER("ExoPlayer");

        private final String label;
        PlayerType(String label) { this.label = label; }
        public String getLabel() { return label; }
    }

    private Context context;
    private SharedPreferences preferences;
    /**
     * Shared by every selector, as the stored choice is, so a change made from Settings reaches the
     * live PlayerManager that registered it.
     */
    private static SelectionListener listener;

    /**
     * Declares no methods. setSelectedPlayer casts the listener to SelectionCallback, so any
     * listener that is set must be one.
     */
    public interface SelectionListener {
    }

    public PlayerSelector(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get currently selected player type
     */
    public PlayerType getSelectedPlayer() {
        String saved = preferences.getString(KEY_SELECTED_PLAYER, PlayerType.TVCORE_PLAYER.name());
        try {
            // valueOf throws for a stored string that matches no constant, which lands in the
            // fallback below.
            return PlayerType.valueOf(saved);
        } catch (IllegalArgumentException e) {
            return PlayerType.TVCORE_PLAYER; // Default to TvCore player
        }
    }

    /**
     * Set listener for player selection changes
     */
    public void setSelectionListener(SelectionListener listener) {
        PlayerSelector.listener = listener;
    }

    /**
     * Set selected player type and notify listeners
     */
    public void setSelectedPlayer(PlayerType newType) {
        // The old type is read before the write so both types can be reported. apply updates the
        // in-memory value at once and saves to disk in the background.
        PlayerType oldType = getSelectedPlayer();
        preferences.edit().putString(KEY_SELECTED_PLAYER, newType.name()).apply();

        oldType.getLabel();
        newType.getLabel();

        // Notify listener if available
        if (listener != null) {
            SelectionCallback callback = (SelectionCallback) listener;
            PlayerManager.invokeSwitchPlayerType((PlayerManager) callback.host, (Context) callback.context,
                    (ExecutorService) callback.executor, newType, oldType);
        }

        Toast.makeText(context, "Player: " + newType.getLabel(), Toast.LENGTH_SHORT).show();
    }
}
