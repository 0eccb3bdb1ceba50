/*
 * Binds a list of episodes into focusable cards that show each episode's watch progress and, when
 * a card gains focus, play a short muted preview on its TextureView. Progress comes from the
 * shared EpisodeProgressManager, keyed by the playlist id and the series-wide index, so
 * setIndexOffset must be called before rows of a later season bind. Focus drives the preview:
 * gaining focus stops any running player and starts one for that row once its texture has a
 * surface, while losing focus, a timed check or a library quit returns the row to its thumbnail.
 * Only one player and one surface exist at a time, shared across rows, and release() frees them
 * and drops pending handler posts.
 */
package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.studio.unionp2br.R;
import com.studio.unionp2br.ui.activities.EpisodeActivity;

import io.binstream.libtvcar.Libtvcar;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows are plain view holders; all preview state lives on the adapter, so at most one row previews
 * at once.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    // ============= CAMPOS =============
    private final List<ContentItem.Episode> episodes;
    /**
     * Supplies the credentials read in startTvcar; missing entries read as empty and turn that
     * preview into a thumbnail.
     */
    private final SharedPreferences prefs;
    private final Context context;
    /**
     * Playlist id passed as the first key of every progress lookup.
     */
    private final String mediaId;

    /**
     * Progress is looked up by playlist id and the episode's index in the whole series (this
     * list's offset plus the row position), the index the player saves it under.
     */
    private final EpisodeProgressManager progressStore;
    /**
     * Starts at 0, so without setIndexOffset the row position alone is the progress index.
     */
    private int indexOffset;

    // listener simples p/ clique
    private final ClickCallback callback;

    // Player interno só pro preview
    private ExoPlayer player;
    // Surface do preview, liberada junto com o player
    private Surface previewSurface;

    /** True while a preview of this adapter holds the library's listener. */
    private boolean tvcarListenerAttached;

    /**
     * -1 means no row has gained focus yet; it is set on focus gain and on click and never set
     * back.
     */
    private int focusedPosition = -1;
    /**
     * The last focused row view; stopIfFocused compares against it so a delayed or late stop only
     * affects the row still focused.
     */
    private View focusedView;

    /**
     * Main-thread handler, package-visible so TvcarListener can post library callbacks onto the
     * thread where the player lives; release() clears everything queued on it.
     */
    final Handler handler;

    // ============= CONSTRUTOR =============
    public EpisodeAdapter(List<ContentItem.Episode> episodes,
                          SharedPreferences prefs,
                          ClickCallback callback,
                          Context context,
                          String playlistId) {
        this.episodes = episodes;
        this.prefs = prefs;
        this.callback = callback;
        this.context = context;
        this.mediaId = playlistId;
        this.progressStore = EpisodeProgressManager.getInstance(context);
        // Bound to the main looper so the delayed playback checks run on the same thread as the
        // focus callbacks that create the player.
        this.handler = new Handler(Looper.getMainLooper());

        episodes.size();
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);
        return new EpisodeViewHolder(v);
    }

    /** Index in the whole series of this list's first episode (its season's offset). */
    public void setIndexOffset(int indexOffset) {
        this.indexOffset = indexOffset;
    }

    /**
     * Rebinds every current row in place, re-reading progress for each, without the full reset
     * that refreshAll's notifyDataSetChanged does.
     */
    public void refreshItems() {
        // avisa o RecyclerView que os dados mudaram
        notifyItemRangeChanged(0, episodes.size());
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        bindEpisode(holder, position);
    }

    /**
     * Stops the player before dropping focusedView, then clears the handler so no queued check or
     * library callback runs after release.
     */
    public void release() {
        stopPlayer();
        focusedView = null;
        // limpa callbacks pendentes do Handler
        handler.removeCallbacksAndMessages(null);
    }

    public void logProgress() {
        for (int i = 0; i < episodes.size(); i++) {
            EpisodeProgressManager.ProgressInfo info = progressStore.getProgress(mediaId, indexOffset + i);
            if (!info.completed && info.started) {
                new StringBuilder("PROGRESS(").append(info.percent).append("%)");
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every row and drops item animations, unlike the range update in
     * refreshItems.
     */
    public void refreshAll() {
        logProgress();
        notifyDataSetChanged();
    }

    // ============= BIND PRINCIPAL =============
    public void bindEpisode(@NonNull final EpisodeViewHolder holder, final int position) {
        // Title, progress, thumbnail, then listeners; the listeners are rebound on each bind
        // because holders are recycled and the lambdas capture this row's episode and position.
        final ContentItem.Episode ep = episodes.get(position);

        bindTitle(holder, ep, position);
        bindProgress(holder, position);
        loadThumbnail(holder, ep);
        bindItemState(holder, ep, position);
    }

    // ============= HELPERS DE BIND =============
    private void bindTitle(EpisodeViewHolder holder, ContentItem.Episode ep, int position) {
        String rawTitle = ep.getTitle();
        // Titles stored as JSON with an init field show that field; others show as given.
        String cleanTitle = extractInitUrl(rawTitle);

        holder.episodeTitle.setText(cleanTitle);
        // The episode label counts from this list's first row without indexOffset: position 0
        // shows EP 1 in every season.
        holder.episodeNumber.setText("EP " + (position + 1));
    }

    private void bindProgress(EpisodeViewHolder holder, int position) {
        // Series-wide index: with indexOffset 10, the third row (position 2) reads progress index
        // 12.
        EpisodeProgressManager.ProgressInfo progressInfo =
                progressStore.getProgress(mediaId, indexOffset + position);
        boolean watched = progressInfo.completed;

        // All overlays are hidden first because a recycled holder may still show another episode's
        // state; one is then turned back on below.
        hideOverlays(holder);

        bindBackground(holder, progressInfo);
        bindDuration(holder, progressInfo);

        // Completed wins over started, so a finished episode shows only the watched mark, never
        // the bar or play overlay.
        if (watched) {
            holder.watchedIndicator.setVisibility(View.VISIBLE);
        } else if (progressInfo.started) {
            showProgress(holder, progressInfo);
        } else {
            showPlayOverlay(holder, progressInfo);
        }
    }

    private void bindBackground(EpisodeViewHolder holder, EpisodeProgressManager.ProgressInfo progressInfo) {
        // findViewById returns null when the layout lacks the id, hence the check; completed and
        // started episodes both get green, an untouched one white.
        if (holder.indicator != null) {
            if (progressInfo.completed) {
                holder.indicator.setBackgroundColor(0xFF4CAF50); // Verde
            } else if (progressInfo.started) {
                holder.indicator.setBackgroundColor(0xFF4CAF50); // Verde
            } else {
                holder.indicator.setBackgroundColor(0xFFFFFFFF); // Branco
            }
        }
    }

    private void bindDuration(EpisodeViewHolder holder, EpisodeProgressManager.ProgressInfo progressInfo) {
        if (holder.durationText != null) {
            // A duration of 0 or less hides the text rather than showing a formatted zero.
            if (progressInfo.durationMs > 0) {
                String formattedDuration = EpisodeProgressManager.formatTime(progressInfo.durationMs);
                holder.durationText.setText(formattedDuration);
                holder.durationText.setVisibility(View.VISIBLE);
            } else {
                holder.durationText.setVisibility(View.GONE);
            }
        }
    }

    private void showProgress(EpisodeViewHolder holder, EpisodeProgressManager.ProgressInfo progressInfo) {
        holder.inProgressIndicator.setVisibility(View.VISIBLE);
        holder.progressOverlay.setVisibility(View.VISIBLE);
        holder.progressTextBottom.setVisibility(View.VISIBLE);

        // percent goes straight to the bar, which clamps it to its own range.
        holder.progressBar.setProgress(progressInfo.percent);

        holder.progressText.setText(progressInfo.label);
        holder.progressTextBottom.setText("Continuar em " + EpisodeProgressManager.formatTime(progressInfo.positionMs));
    }

    private void showPlayOverlay(EpisodeViewHolder holder, EpisodeProgressManager.ProgressInfo progressInfo) {
        holder.playOverlay.setVisibility(View.VISIBLE);
    }

    private void hideOverlays(EpisodeViewHolder holder) {
        holder.watchedIndicator.setVisibility(View.GONE);
        holder.inProgressIndicator.setVisibility(View.GONE);
        holder.progressOverlay.setVisibility(View.GONE);
        holder.progressTextBottom.setVisibility(View.GONE);
        holder.playOverlay.setVisibility(View.GONE);
    }

    private void loadThumbnail(EpisodeViewHolder holder, ContentItem.Episode ep) {
        String thumbnailUrl = ep.getThumbnail();

        // A null or empty URL skips Glide and shows the loading image as a static placeholder.
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.load_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // Glide is tied to the thumbnail's own context so loads follow that view's lifecycle;
            // DiskCacheStrategy.ALL keeps both source and resized images on disk for later binds.
            com.bumptech.glide.Glide.with(holder.thumbnail.getContext())
                    .load(thumbnailUrl)
                    .apply(options)
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.mipmap.loading);
        }
    }

    private void bindItemState(EpisodeViewHolder holder, ContentItem.Episode ep, int position) {
        // Focus/hover + preview TVCAR/MP4
        bindFocusListener(holder, ep, position);

        // Clique
        bindClick(holder, position);

        // Garante que o item possa receber foco
        holder.itemView.setFocusable(true);
        // Also focusable in touch mode, so the focus listener, and with it the preview, can fire
        // outside keypad navigation.
        holder.itemView.setFocusableInTouchMode(true);
    }

    // ============= FOCUS / PREVIEW =============
    private void bindFocusListener(EpisodeViewHolder holder,
                                   ContentItem.Episode ep,
                                   int position) {
        holder.itemView.setOnFocusChangeListener(
                (v, hasFocus) -> onItemFocusChange(holder, ep, position, v, hasFocus));
    }

    private void onItemFocusChange(EpisodeViewHolder holder,
                                   ContentItem.Episode ep,
                                   int position,
                                   View v,
                                   boolean hasFocus) {
        onFocusChanged(holder, ep, position, v, hasFocus);
    }

    private void onFocusChanged(EpisodeViewHolder holder,
                                ContentItem.Episode ep,
                                int position,
                                View v,
                                boolean hasFocus) {
        // Only a gain records the row; a loss leaves both fields pointing at the old row until
        // another one gains focus.
        if (hasFocus) {
            focusedPosition = position;
            focusedView = v;
        }

        // Scale do item
        float scale = hasFocus ? 1.05f : 1.0f;
        // Focused cards grow 5% over 200 ms and shrink back to 1.0 on loss; CardViews also lift
        // from elevation 6 to 8.
        v.animate().scaleX(scale).scaleY(scale).setDuration(200).start();

        if (v instanceof CardView) {
            ((CardView) v).setCardElevation(hasFocus ? 8f : 6f);
        }

        if (hasFocus) {
            // Progress is re-read here rather than captured at bind time, so an episode finished
            // since the last bind gets no preview.
            EpisodeProgressManager.ProgressInfo progressInfo =
                    progressStore.getProgress(mediaId, indexOffset + position);

            // Não faz preview em episódio já assistido
            if (!progressInfo.completed) {
                startPreviewFor(ep, holder);
            }
        } else {
            // A row losing focus hides its texture and stops whatever player is running.
            resetPreview(holder);
        }
    }

    private void startPreviewFor(ContentItem.Episode ep, EpisodeViewHolder holder) {
        // Any earlier preview is stopped first, so the shared player and surface fields are free
        // before a new texture callback fills them.
        stopPlayer();

        String streamUrl = ep.getStreamUrl();
        // With no stream URL the row stays on its thumbnail and no player is built.
        if (streamUrl == null || streamUrl.isEmpty()) {
            showThumbnailOnly(holder);
            return;
        }

        startPreview(holder, streamUrl);
    }

    private void startPreview(EpisodeViewHolder holder, String streamUrl) {
        // The player is built only inside onSurfaceTextureAvailable, so nothing plays until the
        // texture has a surface. A texture kept from an earlier preview already has one, so the
        // callback is then run at once.
        holder.previewTexture.setVisibility(View.VISIBLE);
        TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int w, int h) {
                // The Surface wraps this row's texture and is kept in a field so stopPlayer can
                // release it together with the player.
                previewSurface = new Surface(surface);

                player = new ExoPlayer.Builder(context).build();
                player.setVideoSurface(previewSurface);

                if (streamUrl.toLowerCase().endsWith(".mp4")) {
                    playMp4(streamUrl, holder);
                } else if (streamUrl.startsWith("tvcar://")) {
                    startTvcar(streamUrl, holder);
                } else {
                    showThumbnailOnly(holder);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {}

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself. Only the
                // focused row's texture holds the shared player, so another row's leaves it be.
                stopIfFocused(holder);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {}
        };
        holder.previewTexture.setSurfaceTextureListener(surfaceListener);
        if (holder.previewTexture.isAvailable()) {
            surfaceListener.onSurfaceTextureAvailable(holder.previewTexture.getSurfaceTexture(),
                    holder.previewTexture.getWidth(), holder.previewTexture.getHeight());
        }
    }

    private void playMp4(String streamUrl, EpisodeViewHolder holder) {
        try {
            // The preview reads the file over HTTP with a fixed user agent instead of the player's
            // default data source.
            DefaultHttpDataSource.Factory dataSourceFactory =
                    new DefaultHttpDataSource.Factory().setUserAgent("p2pbinstream/1.0");

            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)));

            player.setMediaSource(mediaSource);
            // Seeks 2 s in before preparing so the preview skips the opening seconds, and mutes
            // it; playWhenReady makes it start as soon as buffering allows.
            player.seekTo(2000);
            player.setPlayWhenReady(true);
            player.prepare();
            player.setVolume(0f);

            // After 3 s the row, if still focused, is stopped and put back on its thumbnail, so a
            // preview runs about three seconds.
            postPlaybackCheck(holder, 3000);
        } catch (Exception e) {
            // Any failure building or starting the source leaves the row on its thumbnail.
            showThumbnailOnly(holder);
        }
    }

    private void startTvcar(String streamUrl, EpisodeViewHolder holder) {
        // All three values come from prefs with empty defaults; if any is empty the library is
        // never started for this row.
        String tvcarUrl = prefs.getString("auth_url_sdk", "");
        String tvcarUsuario = prefs.getString("username", "");
        String tvcarSenha = prefs.getString("password", "");

        if (tvcarUrl.isEmpty() || tvcarUsuario.isEmpty() || tvcarSenha.isEmpty()) {
            showThumbnailOnly(holder);
            return;
        }

        // Credentials and listener are set before start so the library's callbacks for this stream
        // reach this row.
        Libtvcar.setAuthURL(tvcarUrl);
        Libtvcar.setUsername(tvcarUsuario);
        Libtvcar.setPassword(tvcarSenha);

        Libtvcar.setListener(new TvcarListener(this, holder));
        tvcarListenerAttached = true;

        Libtvcar.start(streamUrl);
    }

    private void postPlaybackCheck(EpisodeViewHolder holder, long delayMs) {
        // The check goes by holder rather than by player, so a check queued for one row leaves a
        // later row's preview running.
        handler.postDelayed(() -> stopIfFocused(holder), delayMs);
    }

    /**
     * Package-visible for TvcarListener; it only swaps visibility and never stops the player.
     */
    void showThumbnailOnly(EpisodeViewHolder holder) {
        holder.previewTexture.setVisibility(View.GONE);
        holder.thumbnail.setVisibility(View.VISIBLE);
    }

    void playJsonUrl(String json, EpisodeViewHolder holder) {
        try {
            JSONObject obj = new JSONObject(json);
            // The library reports a JSON string whose url field names the stream to play, with a
            // loopback default when the field is absent.
            String streamUrl = obj.optString("url", "http://127.0.0.1:8902");

            DefaultHttpDataSource.Factory dataSourceFactory =
                    new DefaultHttpDataSource.Factory().setUserAgent("p2pbinstream/1.0");

            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)));

            // Plays into the player built in onSurfaceTextureAvailable; if stopPlayer already
            // nulled it, the call throws and the catch falls back to the thumbnail.
            player.setMediaSource(mediaSource);
            player.seekTo(2000);
            player.setPlayWhenReady(true);
            player.prepare();
            player.setVolume(0f);

            // Same three-second limit as MP4 previews.
            postPlaybackCheck(holder, 3000);
        } catch (Exception e) {
            showThumbnailOnly(holder);
        }
    }

    /**
     * Hides the texture first, then stopPlayer frees the player and its surface.
     */
    private void resetPreview(EpisodeViewHolder holder) {
        showThumbnailOnly(holder);
        stopPlayer();
    }

    private void stopIfFocused(EpisodeViewHolder holder) {
        // Acts only when a player exists and this holder's view is still the last focused one.
        if (player != null && focusedView == holder.itemView) {
            stopPlayer();
            showThumbnailOnly(holder);
        }
    }

    /**
     * A null player is skipped, so repeated calls are harmless. The library listener is detached
     * when a preview of this adapter attached it, so a player that set its own since keeps it.
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            // previewSurface is non-null whenever player is, because both are assigned together in
            // onSurfaceTextureAvailable; it is released after the player stops using it.
            previewSurface.release();
            previewSurface = null;
        }
        if (tvcarListenerAttached) {
            Libtvcar.setListener(null);
            tvcarListenerAttached = false;
        }
    }

    // ============= CLIQUE =============
    private void bindClick(EpisodeViewHolder holder, final int position) {
        // The click lambda captures the bind-time position, which is why bindEpisode rebinds it on
        // every bind.
        holder.itemView.setOnClickListener(v -> handleItemClick(position, v));
    }

    private void handleItemClick(int position, View itemView) {
        focusedPosition = position;

        // The callback is cast to ItemSelectListener to reach its activity, which is passed the
        // row position without indexOffset.
        if (callback != null) {
            EpisodeActivity.forwardPlayEpisode(((ItemSelectListener) callback).activity, position);
        }
    }

    // ============= UTIL =============
    private String extractInitUrl(String rawTitle) {
        // Example: {"init":"Pilot"} shows Pilot; an empty init, a missing init, or JSON that fails
        // to parse keeps the raw title.
        if (rawTitle.startsWith("{") && rawTitle.contains("init")) {
            try {
                JSONObject obj = new JSONObject(rawTitle);
                String init = obj.optString("init", rawTitle);
                if (!init.isEmpty()) return init;
            } catch (Exception ignored) { }
        }
        return rawTitle;
    }

    // ============= HOLDER =============
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder; indicator and durationText are null-checked when
         * binding, the others are used as found.
         */
        final TextureView previewTexture;
        final ImageView thumbnail;
        final ImageView watchedIndicator;
        final TextView episodeTitle;
        final TextView episodeNumber;
        final TextView durationText;
        final View indicator;

        final ProgressBar progressBar;
        final TextView progressText;
        final View progressOverlay;

        final ImageView inProgressIndicator;
        final TextView progressTextBottom;

        final ImageView playOverlay;

        public EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);

            episodeTitle = itemView.findViewById(R.id.episode_title);
            episodeNumber = itemView.findViewById(R.id.episode_number);
            durationText = itemView.findViewById(R.id.episode_duration);
            progressText = itemView.findViewById(R.id.progress_text);
            progressTextBottom = itemView.findViewById(R.id.progress_text_bottom);

            thumbnail = itemView.findViewById(R.id.episode_thumbnail);
            playOverlay = itemView.findViewById(R.id.play_overlay);

            watchedIndicator = itemView.findViewById(R.id.watched_indicator);

            inProgressIndicator = itemView.findViewById(R.id.in_progress_indicator);

            previewTexture = itemView.findViewById(R.id.episode_preview);

            progressBar = itemView.findViewById(R.id.episode_progress);
            progressOverlay = itemView.findViewById(R.id.progress_overlay);

            indicator = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Declares no methods; instances are only null-checked and cast in handleItemClick.
     */
    public interface ClickCallback {
    }
}
