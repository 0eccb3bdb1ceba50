package app.channel.list;

import android.content.Context;

/**
 * The live player's controller that PlayerBinder builds beside the programme guide; it holds the
 * listener the binder gives it.
 */
public class PlayerController {
    private final Context context;
    private final EpgManager epgManager;
    private PlayerListener listener;

    public PlayerController(Context context, EpgManager epgManager) {
        this.context = context;
        this.epgManager = epgManager;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public interface PlayerListener {
    }
}
