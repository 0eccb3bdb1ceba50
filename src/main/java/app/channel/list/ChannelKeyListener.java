package app.channel.list;

import android.view.View;

/**
 * Remote-control keys for one row. ENTER or CENTER held for 800 ms, or until the system reports a
 * long press, toggles the favorite, and a shorter press selects the channel. STAR or MENU toggles
 * the favorite on its first key down, not on the repeats of a held key.
 */
class ChannelKeyListener implements View.OnKeyListener {
    final ChannelAdapter adapter;
	final Channel channel;
	final int position;
	private final Runnable longPressTask;
	private final android.os.Handler handler;
	private final boolean[] pressed;

	public ChannelKeyListener(ChannelAdapter adapterRef, Channel ch, int pos) {
		this.adapter = adapterRef;
		this.channel = ch;
		this.position = pos;
		this.handler = new android.os.Handler(android.os.Looper.getMainLooper());
		this.pressed = new boolean[] { false };
		this.longPressTask = () -> longPress(ch, pos);
	}

	private void longPress(Channel ch, int pos) {
		pressed[0] = true;
		ch.getName();
		adapter.toggleFavorite(ch, pos);
	}

	@Override
	public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
				// A held key repeats ACTION_DOWN: the repeat that carries the system's long press
				// toggles the favorite at once, and no repeat restarts the press.
				if (event.getRepeatCount() > 0) {
					if (event.isLongPress()) {
						handler.removeCallbacks(longPressTask);
						longPressTask.run();
					}
					return true;
				}
				channel.getName();
				// Stamps the press time so that the selection on ACTION_UP passes the 1000 ms
				// window. The window is measured from key down, so a press held for 1000 ms or
				// more never selects.
				adapter.markLongPressTime();
				pressed[0] = false;
				handler.postDelayed(longPressTask, 800); // 800 ms
				return true;
			} else if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
				handler.removeCallbacks(longPressTask);
				// A press held past the long-press time has toggled the favorite, perhaps through
				// this row's earlier binding (the toggle redraws the row), so it selects nothing.
				if (!pressed[0] && event.getEventTime() - event.getDownTime()
						< android.view.ViewConfiguration.getLongPressTimeout()) {
					// Clique curto: executa a lógica normal
					channel.getName();
					adapter.onChannelSelected(channel, position, "ENTER/CENTER");
					return true;
				} else {
					pressed[0] = false;
					// After a long press, the release is consumed without selecting.
					return true;
				}
			}
		} else if (keyCode == android.view.KeyEvent.KEYCODE_STAR
				|| keyCode == android.view.KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
				channel.getName();
				if (event.getRepeatCount() == 0) adapter.toggleFavorite(channel, position);
				return true;
			}
		}
		return false;
	}
}
