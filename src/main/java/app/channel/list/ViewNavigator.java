/*
 * Connects a live TV fragment to its channel repository, player, category filter, channel loader
 * and EPG manager. It registers listeners that turn their events into UI work: filling adapters,
 * toggling view visibility, showing messages, moving focus, and switching the player in and out of
 * fullscreen. bindPlayerOnStart registers four listeners, and createEpgListener supplies the EPG
 * one; reset clears state and releases the overlay. Delayed steps are posted to the fragment's
 * handler with fixed delays of 200 to 800 ms, and several steps swallow exceptions, leaving the UI
 * as it was.
 */
package app.channel.list;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.VerticalGridView;

import com.studio.unionp2br.R;
import com.studio.unionp2br.ui.activities.LoginActivity;
import com.studio.unionp2br.ui.fragments.live.LiveFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewNavigator {
    /**
     * Reset to false by reset and onChannelsLoaded. It is volatile so that writes are visible
     * across threads.
     */
    private volatile boolean loading;
    /**
     * -1 is the no-selection value, set at construction and restored by reset.
     */
    private int selectedPosition;
    private final DeviceGuard.HeartbeatReporter analytics;
    private final ChannelFilter categories;
    private final ChannelLoader channelLoader;
    private final ChannelManager repository;
    private final EpgManager epgRepository;
    private final LiveFragment fragment;
    private final MessageDisplay messenger;
    private final PlayerManager playback;

    public ViewNavigator(LiveFragment fragment,
                         ChannelManager repository,
                         PlayerManager playback,
                         ChannelFilter categories,
                         ChannelLoader channelLoader,
                         EpgManager epgRepo,
                         MessageDisplay messenger,
                         DeviceGuard.HeartbeatReporter analytics) {
        this.loading = false;
        this.selectedPosition = -1;
        this.fragment = fragment;
        this.repository = repository;
        this.playback = playback;
        this.categories = categories;
        this.channelLoader = channelLoader;
        this.epgRepository = epgRepo;
        this.messenger = messenger;
        this.analytics = analytics;
    }

    /**
     * Releases the overlay and clears the fragment's reference to it. Later callers such as
     * handleControls then see null and rebuild it through bindPlayer.
     */
    private void stopPlayback() {
        ChannelOverlay overlay = this.fragment.getChannelOverlay();
        if (overlay != null) {
            overlay.release();
            this.fragment.setChannelOverlay(null);
        }
    }

    /**
     * Restores focus 200 ms later; any exception thrown while posting is swallowed.
     */
    private void scheduleRefresh() {
        try {
            this.fragment.getHandler().postDelayed(() -> restoreFocus(), 200L);
        } catch (Exception e) {
        }
    }

    /**
     * Makes sure a ready overlay exists before toggling it. A missing overlay triggers one
     * bindPlayer call, and a not-ready one is released and rebound. If that still yields no usable
     * overlay, the request is dropped.
     */
    private void handleControls() {
        ChannelOverlay overlay = this.fragment.getChannelOverlay();
        if (overlay == null) {
            bindPlayer();
            overlay = this.fragment.getChannelOverlay();
            if (overlay == null) {
                // Only the missing-overlay path reaches logMessage; the not-ready path below
                // returns without it.
                logMessage("Controles: Pressione BACK para sair da tela cheia");
                return;
            }
        }
        if (!overlay.isReady()) {
            overlay.release();
            bindPlayer();
            overlay = this.fragment.getChannelOverlay();
            if (overlay == null || !overlay.isReady()) {
                return;
            }
        }
        try {
            // Visibility is captured before toggle so that the check 300 ms later can tell whether
            // toggle had any effect.
            boolean isOverlayVisible = overlay.isOverlayVisible();
            overlay.toggle();
            // A final copy is needed because overlay is reassigned above, and a lambda can capture
            // only effectively final locals.
            final ChannelOverlay toggledOverlay = overlay;
            this.fragment.getHandler().postDelayed(() -> synchronizePlayerState(toggledOverlay, isOverlayVisible), 300L);
        } catch (Exception e) {
            // If toggling throws, resumePlayback flips visibility directly instead.
            resumePlayback();
        }
    }

    /**
     * Nothing happens while the fragment is inactive. Errors whose text mentions either
     * player-initialisation case are not shown, but every accepted error still schedules
     * refreshFragment 800 ms later.
     */
    private void handlePlayerError(String message) {
        if (!this.fragment.isActive()) {
            return;
        }
        if (!message.contains("TVCore not initialized") && !message.contains("ExoPlayer still null")) {
            showMessage(message);
        }
        this.fragment.getHandler().postDelayed(() -> refreshFragment(), 800L);
    }

    /**
     * Replays the repository's current channel at its current quality URL with the given quality
     * label. Nothing plays when either the channel or the URL is null.
     */
    private void playChannel(String controllerName, String quality) {
        Channel currentChannel = this.repository.getCurrentChannel();
        if (currentChannel != null) {
            String currentQualityUrl = this.repository.getCurrentQualityUrl();
            if (currentQualityUrl != null) {
                this.playback.playMedia(currentChannel, currentQualityUrl, quality);
            }
        }
    }

    /**
     * Shows the overlay again; it tolerates null because it runs from a delayed post.
     */
    private static void pausePlayerSafely(final ChannelOverlay overlay) {
        if (overlay != null) {
            overlay.show();
        }
    }

    /**
     * Flips the overlay's visibility. A visible overlay is hidden and then shown again 400 ms
     * later; a hidden one is shown at once. Exceptions are swallowed.
     */
    private void resumePlayback() {
        try {
            final ChannelOverlay overlay = this.fragment.getChannelOverlay();
            if (overlay != null) {
                if (overlay.isOverlayVisible()) {
                    overlay.hide();
                    this.fragment.getHandler().postDelayed(() -> pausePlayerSafely(overlay), 400L);
                } else {
                    overlay.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks isActive again because it runs 800 ms after the error, when the fragment may no
     * longer be active.
     */
    private void refreshFragment() {
        if (this.fragment.isActive()) {
            this.fragment.scheduleRetry();
        }
    }

    /**
     * Starts LoginActivity with these intent flags and finishes the hosting activity, which
     * removes it from the back stack.
     */
    private void openLogin() {
        Intent intent = new Intent(this.fragment.requireContext(), LoginActivity.class);
        intent.setFlags(268468224);
        this.fragment.startActivity(intent);
        this.fragment.requireActivity().finish();
    }

    /**
     * Requests focus only when the fragment has a view, the channel list exists, and the list does
     * not already have focus.
     */
    private void focusChannelList() {
        View channelList;
        if (this.fragment.getView() == null || (channelList = this.fragment.getView().findViewById(R.id.channel_list)) == null || channelList.hasFocus()) {
            return;
        }
        channelList.requestFocus();
    }

    /**
     * Same check as focusChannelList; this one is posted after the EPG grid is filled.
     */
    private void refocusChannelList() {
        View channelList;
        if (this.fragment.getView() == null || (channelList = this.fragment.getView().findViewById(R.id.channel_list)) == null || channelList.hasFocus()) {
            return;
        }
        channelList.requestFocus();
    }

    /**
     * A null or empty date list hides the date list view and leaves the date adapter untouched.
     * Otherwise the view is shown, the adapter gets the dates, and focus returns to the channel
     * list on the next handler pass.
     */
    private void showDateList(String channelName, List<DateEntry> datesList) {
        if (datesList == null || datesList.isEmpty()) {
            if (this.fragment.getView() != null) {
                View dateList = this.fragment.getView().findViewById(R.id.date_list);
                if (dateList != null) {
                    dateList.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            return;
        }
        if (this.fragment.getView() != null) {
            View dateList = this.fragment.getView().findViewById(R.id.date_list);
            if (dateList != null) {
                dateList.setVisibility(View.VISIBLE);
            }
        }
        this.fragment.getDateAdapter().setDates(datesList);
        datesList.size();
        this.fragment.getHandler().post(() -> focusChannelList());
    }

    private void showEpgGrid(String channelName, String dateStr, List<EpgProgram> programs) {
        // Results for any channel other than the repository's current one are dropped, so a late
        // load cannot overwrite the grid for the channel now shown.
        if (!channelName.equals(this.repository.getCurrentChannelName())) {
            return;
        }
        // Empty results clear the adapter but keep both the grid and the date list visible.
        if (programs == null || programs.isEmpty()) {
            this.fragment.getEpgAdapter().clear();
            if (this.fragment.getView() != null) {
                View epgGrid = this.fragment.getView().findViewById(R.id.epg_grid);
                View dateList = this.fragment.getView().findViewById(R.id.date_list);
                if (epgGrid != null) {
                    epgGrid.setVisibility(View.VISIBLE);
                }
                if (dateList != null) {
                    dateList.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        if (this.fragment.getView() != null) {
            View epgGrid = this.fragment.getView().findViewById(R.id.epg_grid);
            View dateList = this.fragment.getView().findViewById(R.id.date_list);
            if (epgGrid != null) {
                epgGrid.setVisibility(View.VISIBLE);
            }
            if (dateList != null) {
                dateList.setVisibility(View.VISIBLE);
            }
        }
        // The grid is filled from epgRepository for this channel and date, not from the programs
        // argument. That argument only decides between this path and the empty one.
        List<EpgProgram> dayPrograms = this.epgRepository.getPrograms(channelName, dateStr);
        dateStr.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        this.fragment.getEpgAdapter().setChannelInfo(channelName, dateStr);
        this.fragment.getEpgAdapter().setPrograms(dayPrograms);
        new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        dayPrograms.size();
        this.fragment.getHandler().post(() -> refocusChannelList());
    }

    private void restoreFocus() {
        focusChannelOrCategory();
    }

    /**
     * Focus goes to the channel list, else the category list, else the search bar, stopping at the
     * first one found. If the channel list is a VerticalGridView, its selection also moves to the
     * current channel's position in the current category.
     */
    private void focusChannelOrCategory() {
        try {
            if (this.fragment.getView() != null) {
                View channelList = this.fragment.getView().findViewById(R.id.channel_list);
                if (channelList != null) {
                    channelList.requestFocus();
                    if (channelList instanceof VerticalGridView) {
                        BaseGridView gridView = (VerticalGridView) channelList;
                        Channel currentChannel = this.repository.getCurrentChannel();
                        if (currentChannel != null) {
                            List<Channel> channels = this.repository.getChannelsFor(this.repository.getCategoryId());
                            if (channels != null) {
                                // Channels are matched by id. If the current channel is not in
                                // this category's list, the grid selection stays where it was.
                                for (int i = 0; i < channels.size(); i++) {
                                    if (channels.get(i).getId().equals(currentChannel.getId())) {
                                        gridView.setSelectedPosition(i);
                                        return;
                                    }
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                View categoryList = this.fragment.getView().findViewById(R.id.category_list);
                // The category list and search bar are used only if they are focusable; an
                // unfocusable view is skipped.
                if (categoryList != null && categoryList.isFocusable()) {
                    categoryList.requestFocus();
                    return;
                }
                View searchBar = this.fragment.getView().findViewById(R.id.search_bar);
                if (searchBar != null && searchBar.isFocusable()) {
                    searchBar.requestFocus();
                }
            }
        } catch (Exception e) {
        }
    }

    private void bindRepositoryListener() {
        // Routes repository events. Messages become error popups, quality changes replay the
        // current channel, guarded categories go to the navigator's category guard, and selected
        // categories load their channels.
        this.repository.setListener(new ChannelManager.Listener() {
            @Override
            public void onMessage(String message) {
                ViewNavigator.this.showMessage(message);
            }

            @Override
            public void onQualityChanged(String channelName, String newQuality) {
                ViewNavigator.this.playChannel(channelName, newQuality);
            }

            @Override
            public void onCategoryGuarded(String channelId, String controllerName, CategoryTab tab) {
                ViewNavigator.this.startPlayback(channelId, controllerName, tab);
            }

            @Override
            public void onCategorySelected(CategoryTab tab) {
                tab.getName();
                ViewNavigator.this.channelLoader.loadChannels(tab.getId());
            }
        });
    }

    private void bindPlaybackListener() {
        // Player events drive fullscreen and playback feedback. Fullscreen requests go to
        // handleControls, retries to scheduleRefresh, and errors to handlePlayerError.
        this.playback.setListener(new PlayerManager.PlayerListener() {
            @Override
            public void onFullscreenRequested() {
                ViewNavigator.this.handleControls();
            }

            @Override
            public void onFullscreenExited() {
                // When the player reports that it should switch, fullscreen is toggled; otherwise
                // the user is told to pick a channel first.
                if (ViewNavigator.this.playback.shouldSwitchPlayer()) {
                    ViewNavigator.this.playback.toggleFullscreen();
                } else {
                    ViewNavigator.this.messenger.showNotice("Selecione um canal primeiro");
                }
            }

            @Override
            public void onRetry() {
                ViewNavigator.this.scheduleRefresh();
            }

            @Override
            public void onError(String errorMessage) {
                ViewNavigator.this.handlePlayerError(errorMessage);
            }

            @Override
            public void onStopped(String reason) {
            }

            @Override
            public void onZoomChanged(boolean isFullscreen) {
                // Fullscreen hides the panels, expands the player and binds the overlay. Leaving
                // it restores the panels, collapses the player and releases the overlay through
                // stopPlayback.
                if (isFullscreen) {
                    ViewNavigator.this.fragment.getChannelNavigator().hidePanels();
                    ViewNavigator.this.fragment.getChannelNavigator().expandPlayer();
                    ViewNavigator.this.bindPlayer();
                    return;
                }
                ViewNavigator.this.fragment.getChannelNavigator().showPanels();
                ViewNavigator.this.fragment.getChannelNavigator().collapsePlayer();
                ViewNavigator.this.stopPlayback();
            }

            @Override
            public void onPlaybackStarted(Channel channel, String quality) {
                channel.getName();
                // A started channel is announced with its quality and reported to the heartbeat
                // reporter under the "live" type, and the repository's quality index is restored.
                ViewNavigator.this.messenger.showNowPlaying(channel.getName(), quality);
                ViewNavigator.this.analytics.start("live", channel.getId(), channel.getName(), channel.getIcon());
                ViewNavigator.this.repository.restoreQualityIndex();
                boolean wasLoading = ViewNavigator.this.loading;
            }

            @Override
            public void onMessage(String controllerName, String quality) {
                ViewNavigator.this.messenger.showNotice("Qualidade: " + quality);
                // After the quality notice, the overlay is pointed at the repository's current
                // channel again.
                ViewNavigator.this.loadCurrentChannel();
            }
        });
    }

    private void bindCategoryListener() {
        // Both category events refill the channel adapter. onCategoriesChanged looks channels up
        // for the repository's current category id, while onChannelsChanged uses the list it is
        // given.
        this.categories.setCategoryListener(new ChannelFilter.CategoryListener() {
            @Override
            public void onCategoriesChanged() {
                String categoryId = ViewNavigator.this.repository.getCategoryId();
                List<Channel> channels = ViewNavigator.this.repository.getChannelsFor(categoryId);
                ViewNavigator.this.fragment.getChannelAdapter().setChannels(channels);
            }

            @Override
            public void onCategoryFailed(String reason) {
            }

            @Override
            public void onChannelsChanged(List<Channel> channels, boolean filtered) {
                channels.size();
                ViewNavigator.this.fragment.getChannelAdapter().setChannels(channels);
            }
        });
    }

    private void bindChannelLoader() {
        // Loader events fill the category and channel adapters, show errors, drive the progress
        // bar, and send the user to login when the loader is cleared.
        this.channelLoader.setListener(new ChannelLoader.Listener() {
            @Override
            public void onCategoriesLoaded(List<CategoryTab> categories) {
                categories.size();
                ViewNavigator.this.fragment.getCategoryAdapter().setCategories(categories);
                // Selects the first category and lists its channels only when the list is
                // non-empty. An empty list leaves the current category id unchanged.
                if (!categories.isEmpty()) {
                    // The first category is loaded and marked selected so that a fresh category
                    // list always starts on index 0.
                    String categoryId = categories.get(0).getId();
                    ViewNavigator.this.channelLoader.loadChannels(categoryId);
                    ViewNavigator.this.fragment.getCategoryAdapter().setSelectedIndex(0);
                    categories.get(0).getName();
                }
            }

            @Override
            public void onChannelsLoaded(List<Channel> channels) {
                channels.size();
                // Loaded channels end the switching state and clear the loading flag before the
                // adapter is refilled. An empty list still replaces the adapter's contents and
                // adds a warning.
                ViewNavigator.this.fragment.setSwitching(false);
                ViewNavigator.this.loading = false;
                ViewNavigator.this.fragment.getChannelAdapter().setChannels(channels);
                if (channels.isEmpty()) {
                    ViewNavigator.this.messenger.showWarning("Nenhum canal encontrado");
                }
            }

            @Override
            public void onError(String errorMessage, String source) {
                // Errors are shown with their source prefixed, through the same error path as
                // other messages.
                ViewNavigator.this.showMessage("Erro em " + source + ": " + errorMessage);
            }

            @Override
            public void onCleared() {
                // A cleared loader sends the user to login and closes this screen.
                ViewNavigator.this.openLogin();
            }

            @Override
            public void onLoadingChanged(boolean loading, String message) {
                // The progress bar lookup is skipped when the fragment has no view.
                if (ViewNavigator.this.fragment.getView() != null) {
                    ProgressBar progressBar = (ProgressBar) ViewNavigator.this.fragment.getView().findViewById(R.id.loading_progress);
                    if (progressBar != null) {
                        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    // Falls back to resuming when toggling did not change the overlay's visibility
    private void synchronizePlayerState(ChannelOverlay overlay, boolean wasVisible) {
        // For example, an overlay that was visible and is still visible after 300 ms means toggle
        // had no effect, so resumePlayback hides it instead.
        if (wasVisible == overlay.isOverlayVisible()) {
            resumePlayback();
        }
    }

    /**
     * All user-facing errors pass through here; a null messenger drops them silently.
     */
    private void showMessage(String message) {
        if (this.messenger != null) {
            this.messenger.showError(message);
        }
    }

    private void logMessage(String message) {
    }

    /**
     * Hands the guarded channel and tab to the channel navigator's category guard, passing along
     * the repository, loader and messenger. A null navigator skips the call.
     */
    private void startPlayback(String channelName, String channelId, CategoryTab tab) {
        if (this.fragment.getChannelNavigator() != null) {
            this.fragment.getChannelNavigator().showCategoryGuard(channelName, channelId, tab, this.repository, this.channelLoader, this.messenger);
        }
    }

    /**
     * Asks the channel navigator to set up the player with the fragment's current overlay, which
     * may be null. handleControls reads the overlay back afterwards to see whether one now exists.
     */
    private void bindPlayer() {
        if (this.fragment.getChannelNavigator() != null) {
            this.fragment.getChannelNavigator().setupPlayer(this.fragment.getChannelOverlay(), this.playback, this.epgRepository, this.messenger, this.repository, this.fragment.getHandler());
        }
    }

    private void loadCurrentChannel() {
        ChannelOverlay overlay = this.fragment.getChannelOverlay();
        if (overlay != null) {
            overlay.setChannel(this.repository.getCurrentChannel());
        }
    }

    /**
     * Returns to the initial state: not loading, no selection, overlay released. Exceptions from
     * releasing the overlay are swallowed.
     */
    public void reset() {
        try {
            this.loading = false;
            this.selectedPosition = -1;
            stopPlayback();
        } catch (Exception e) {
        }
    }

    /**
     * Registers the listeners on the repository, player, category filter and loader. The EPG
     * listener is separate and comes from createEpgListener.
     */
    public void bindPlayerOnStart() {
        bindRepositoryListener();
        bindPlaybackListener();
        bindCategoryListener();
        bindChannelLoader();
    }

    /**
     * Returns a new listener on each call, for the caller to register with the EPG manager.
     * Program results go to showEpgGrid and date results go to showDateList.
     */
    public EpgManager.EpgListener createEpgListener() {
        return new EpgManager.EpgListener() {
            @Override
            public void onProgramsLoaded(String channelName, String date, List<EpgProgram> programs) {
                programs.size();
                ViewNavigator.this.showEpgGrid(channelName, date, programs);
            }

            @Override
            public void onEpgError(String channelName, String date, String error) {
            }

            @Override
            public void onDatesLoaded(String channelName, List<DateEntry> dates) {
                dates.size();
                ViewNavigator.this.showDateList(channelName, dates);
            }
        };
    }
}
