/*
 * The manager is its own Runnable: the constructor posts it on a main-looper handler, and each run
 * updates the views and reposts itself until release removes it. The dragging flag, set by the
 * touch callbacks, stops the periodic update from moving the thumb under the user's finger.
 */
package app.channel.list;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.Locale;

/**
 * Keeps the player's seek bar and time labels in step with an ExoPlayer: every half second it
 * shows the position, the buffered position (as secondary progress, and on bufferedBar when one is
 * given) and the duration as mm:ss or hh:mm:ss. Dragging the bar seeks when released; LEFT and
 * RIGHT on the focused bar seek 10 s back or forward.
 */
public class ProgressBarManager implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener, Runnable {
    private static final long UPDATE_INTERVAL_MS = 500;
    private static final long KEY_SEEK_STEP_MS = 10000;

    private final SeekBar seekBar;
    private final ProgressBar bufferedBar;
    private final TextView positionView;
    private final TextView durationView;
    private final ExoPlayer player;
    private final Handler handler;
    private boolean dragging;

    public ProgressBarManager(Context context, SeekBar seekBar, ProgressBar bufferedBar,
                              TextView positionView, TextView durationView, ExoPlayer player) {
        this.seekBar = seekBar;
        this.bufferedBar = bufferedBar;
        this.positionView = positionView;
        this.durationView = durationView;
        this.player = player;
        // Built on the main looper so every update touches the views on the UI thread, whatever
        // thread constructs the manager.
        this.handler = new Handler(context.getMainLooper());

        seekBar.setFocusable(true);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnKeyListener(this);
        handler.post(this);
    }

    @Override
    public void run() {
        update();
        // Rescheduling after each update is what keeps the loop going; removeCallbacks in release
        // is the only stop.
        handler.postDelayed(this, UPDATE_INTERVAL_MS);
    }

    private void update() {
        // getDuration is negative while the length is unknown, so it is clamped to 0; the int
        // casts hold positions up to about 24.8 days.
        long duration = Math.max(player.getDuration(), 0);
        seekBar.setMax((int) duration);
        seekBar.setSecondaryProgress((int) player.getBufferedPosition());
        if (bufferedBar != null) {
            bufferedBar.setMax((int) duration);
            bufferedBar.setProgress((int) player.getBufferedPosition());
        }
        if (!dragging) {
            seekBar.setProgress((int) player.getCurrentPosition());
            positionView.setText(formatTime(player.getCurrentPosition()));
        }
        durationView.setText(formatTime(duration));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user moves relabel the position, previewing where the release will seek.
        if (fromUser) positionView.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        dragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        dragging = false;
        player.seekTo(bar.getProgress());
        update();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys return false, so focus navigation and other handlers still get them.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
        // Both down and up are consumed but only down seeks; a held key sends repeated downs, each
        // seeking another 10 s.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -KEY_SEEK_STEP_MS : KEY_SEEK_STEP_MS;
            // E.g. at 4 s, LEFT gives 0, not -6000; at 95 s of 100 s, RIGHT gives 100000; an
            // unknown duration sets no upper bound.
            long target = Math.max(0, player.getCurrentPosition() + step);
            if (player.getDuration() > 0) target = Math.min(target, player.getDuration());
            player.seekTo(target);
            update();
        }
        return true;
    }

    /** Stops the updates and detaches from the seek bar. */
    public void release() {
        handler.removeCallbacks(this);
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setOnKeyListener(null);
    }

    private static String formatTime(long millis) {
        // E.g. 3725000 ms is 3725 s, so "01:02:05"; 125000 ms gives "02:05"; negatives show
        // "00:00".
        long totalSeconds = Math.max(millis, 0) / 1000;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, totalSeconds % 3600 / 60, totalSeconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
