/*
 * Gathers a fragment, its context, a PlayerStateManager, a MessageDisplay and an EpgManager, and
 * creates a PlayerController from the context and repository while the binder is being
 * constructed. setPlayerView must later be given a view that already sits inside a ViewGroup, so
 * that its parent can be kept as the container.
 */
package app.channel.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;

/**
 * Binds a PlayerView and its parent container to a fragment and sets up the player controller.
 */
public class PlayerBinder {

    private final Fragment        fragment;
    private final Context         context;
    private final Object     owner;
    private final PlayerStateManager stateManager;
    private final MessageDisplay     messageDisplay;

    private PlayerController      controller;
    private PlayerView            playerView;
    private ViewGroup             playerContainer;
    private boolean               controllerReady = false;
    private boolean               playerAttached  = false;
    private long                  positionMs      = 0L;

    private final Handler        handler;
    private final EpgManager       epgManager;

    public PlayerBinder(
            Fragment fragment,
            Object owner,
            PlayerStateManager             stateManager,
            MessageDisplay             messageDisplay,
            EpgManager                    epgManager) {
        this.fragment  = fragment;
        // requireContext throws IllegalStateException when the fragment is not attached, so the
        // binder has to be built after attachment.
        this.context   = fragment.requireContext();
        this.owner     = owner;
        this.stateManager = stateManager;
        this.messageDisplay = messageDisplay;
        this.epgManager = epgManager;
        // The handler is bound to the main looper, so anything posted through it runs on the UI
        // thread, whichever thread built the binder.
        this.handler   = new Handler(Looper.getMainLooper());
        initController();
    }

    private void initController() {
        try {
            controller = new PlayerController(context, epgManager);
            controller.setListener(new PlayerController.PlayerListener() {

            });
        } catch (Exception e) { }
    }

    public void setPlayerView(PlayerView view) {
        this.playerView      = view;
        // getParent returns a ViewParent; the cast throws if the parent is not a ViewGroup, and a
        // view with no parent leaves the container null.
        this.playerContainer = (ViewGroup) view.getParent();
    }

}
