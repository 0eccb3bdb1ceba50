/*
 * Forwards library playback callbacks to one EpisodeAdapter row, posting them on the adapter's
 * main-thread handler so the player and views are touched only on that thread. onPrepared hands
 * the stream JSON to playJsonUrl, onQuit puts the row back on its thumbnail, and the other
 * callbacks do nothing.
 */
package app.channel.list;

import android.os.Handler;

import io.binstream.libtvcar.Listener;

class TvcarListener
 implements Listener {
    final EpisodeAdapter adapter;
    final EpisodeAdapter.EpisodeViewHolder holder;

    // Construtor para injetar dependências
    public TvcarListener(EpisodeAdapter adapter, EpisodeAdapter.EpisodeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onInited(String s) {
    }

    @Override
    public void onPrepared(String s) {
        Handler handler = adapter.handler;
        // Posting through the adapter's handler lets release() drop this before it runs.
        handler.post(() -> playStream(s, holder));
    }

    @Override
    public void onStart(String s) {
    }

    @Override
    public void onQuit(String s) {
        Handler handler = adapter.handler;
        handler.post(() -> fallbackToThumbnail(holder));
    }

    @Override
    public void onInfo(String s) {
    }

    @Override
    public void onStop(String s) {
    }

    private void playStream(String s, EpisodeAdapter.EpisodeViewHolder holder) {
        adapter.playJsonUrl(s, holder);
    }

    private void fallbackToThumbnail(EpisodeAdapter.EpisodeViewHolder holder) {
        adapter.showThumbnailOnly(holder);
    }
}
