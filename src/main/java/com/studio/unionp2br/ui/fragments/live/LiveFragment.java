/*
 * Hosts the live-TV screen. onCreateView builds a fresh set of helpers for each view: channel
 * store, filter, loader, player manager and the shared EPG manager. It hands them to
 * LiveChannelNavigator and ViewNavigator, which drive the lists and EPG updates. Adapter clicks
 * come back through ActionCallback and ItemClickListener into public callbacks such as
 * onChannelSelected, onCategorySelected and onDateSelected. Playback goes through startPlayback
 * and startChannel, then a retry chain of retryChannel, scheduleRetry and playNextQuality posted
 * on one main-thread Handler. Most delayed steps first check the volatile resumed flag, and
 * onDestroyView releases every helper and drops all pending posts.
 */
package com.studio.unionp2br.ui.fragments.live;

import app.channel.list.ActionCallback;
import app.channel.list.AppRefresher;
import app.channel.list.CategoryAdapter;
import app.channel.list.CategoryTab;
import app.channel.list.Channel;
import app.channel.list.ChannelAdapter;
import app.channel.list.ChannelFilter;
import app.channel.list.ChannelLoader;
import app.channel.list.ChannelManager;
import app.channel.list.ChannelOverlay;
import app.channel.list.ContentListener;
import app.channel.list.DateAdapter;
import app.channel.list.DateEntry;
import app.channel.list.DeviceGuard;
import app.channel.list.EpgAdapter;
import app.channel.list.EpgManager;
import app.channel.list.ExitListener;
import app.channel.list.ChannelFavoritesStore;
import app.channel.list.ItemClickListener;
import app.channel.list.LiveChannelNavigator;
import app.channel.list.MessageDisplay;
import app.channel.list.PlayerBinder;
import app.channel.list.PlayerManager;
import app.channel.list.PlayerSelector;
import app.channel.list.SearchKeyboard;
import app.channel.list.ViewNavigator;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;
import com.studio.unionp2br.ui.activities.MainActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Acts as the ContentListener that the helpers notify. Many of its public getters and callbacks
 * exist so that LiveChannelNavigator, ViewNavigator and the adapter callbacks can reach its
 * private state.
 */
public class LiveFragment extends Fragment implements ContentListener {

    private PlayerView playerView;
    private ProgressBar loadingProgress;
    private TextView channelNameView;

    private ChannelLoader channelLoader;
    private ChannelAdapter channelAdapter;
    private LiveChannelNavigator channelNavigator;

    private ExecutorService executor;
    private EditText searchBar;
    private TextView epgTitle;

    private PlayerBinder playerBinder;
    private SearchKeyboard searchKeyboard;

    private PlayerManager playerManager;
    private EpgManager epgRepository;
    private ChannelManager channelStore;
    private ChannelFilter channelFilter;
    private CategoryAdapter categoryAdapter;
    private EpgAdapter programAdapter;
    private DateAdapter dateAdapter;
    private MessageDisplay messageDisplay;
    /**
     * Bound to the main looper, so every postDelayed step below runs on the UI thread.
     * releasePlayer clears this handler's whole queue with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;
    private EpgManager.EpgListener epgListener;

    private ChannelOverlay channelOverlay;

    private ViewNavigator viewNavigator;

    /**
     * True between onViewCreated/onResume and onPause/onDestroyView. Delayed callbacks check it on
     * arrival, so work posted before a pause does nothing afterwards.
     */
    private volatile boolean resumed = false;

    /**
     * Must be true for startPlayback to do anything. onChannelSelected and forceSwitch set it,
     * while onResume, onPause and releasePlayer clear it.
     */
    private volatile boolean switching = false;
    /**
     * Counts reloads after every quality of the current channel has failed. onChannelSelected
     * resets it to 0.
     */
    private int retryCount = 0;

    private volatile boolean fullscreenRequested = false;
    private int selectedIndex = -1;
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when setupPlayerViews passes
     * it to LiveChannelNavigator. It stays null when the activity is not an ExitListener.
     */
    private ExitListener hostListener;
    private DeviceGuard.HeartbeatReporter heartbeatReporter;

    /**
     * Must run first in onCreateView, because every later setup step reads these fields. The casts
     * require the host activity to be MainActivity, and a ClassCastException is thrown otherwise.
     */
    private void initDependencies() {
        prefs = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        executor = ((MainActivity) requireActivity()).getExecutor();
        heartbeatReporter = ((MainActivity) requireActivity()).getHeartbeatReporter();

        // Created before the filter and the loader, because both take the store in their
        // constructors.
        channelStore = new ChannelManager(prefs);
        playerManager = new PlayerManager(prefs, MessageDisplay.getInstance(requireContext()));
        channelFilter = new ChannelFilter(channelStore);
        channelLoader = new ChannelLoader(prefs, executor, channelStore);
        messageDisplay = MessageDisplay.getInstance(requireContext());
        epgRepository = EpgManager.getInstance(requireContext());

        // The player is initialised and marked active here, before any views are bound to it.
        // setupPlayerViews binds them afterwards.
        playerManager.init(requireContext(), executor);
        playerManager.setActive(true);

    }

    /**
     * Reinicializa o player, criando o PlayerManager caso ainda não exista
     */
    private void rebindPlayer() {
        // Only startChannel calls this, when playerManager is null. Views are rebound only if all
        // three are present, and the window is attached only while an activity exists. Any
        // exception is dropped, so the caller's delayed retry still runs.
        try {
            if (playerManager == null) {
                playerManager = new PlayerManager(prefs, MessageDisplay.getInstance(requireContext()));
            }

            playerManager.init(requireContext(), executor);
            playerManager.setActive(true);

            if (playerView != null && loadingProgress != null && channelNameView != null) {
                playerManager.bindViews(playerView, loadingProgress, channelNameView);
            }

            if (getActivity() != null) {
                playerManager.attachWindow(requireActivity().getWindow());
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each view gets its own dependencies, since onDestroyView releases them. setupPlayerViews
     * builds the navigator and setupControllers gives it its lists; viewNavigator must exist
     * before setupControllers calls bindPlayerOnStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        initDependencies();
        View root = inflater.inflate(R.layout.fragment_live, container, false);
        // Locks the activity to sensor landscape whenever this view is created.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        bindViews(root);
        setupPlayerViews(root);
        setupAdapters();
        setupControllers();

        return root;
    }

    /**
     * Returns false when the fragment is detached or no UiModeManager is available.
     */
    private boolean isTvMode() {
        if (getContext() == null) return false;
        UiModeManager m = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        return m != null && m.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }


    private void bindViews(View root) {
        playerView = root.findViewById(R.id.player_view);
        loadingProgress = root.findViewById(R.id.loading_progress);
        channelNameView = root.findViewById(R.id.txtNomeCanal);
        searchBar = root.findViewById(R.id.search_bar);
        epgTitle = root.findViewById(R.id.epg_title);

        // Setup da searchbar apenas em TV
        if (isTvMode() && SearchKeyboard.isTelevision(getContext())) {
            // The on-screen search keyboard and its focus handling are built only when both TV
            // checks pass. Otherwise searchKeyboard stays null, and onDestroyView skips it.
            searchKeyboard = new SearchKeyboard(root);
            setupSearchListener();
            attachSearchFocus(); // orquestração de foco na search_bar
        }

    }

    /**
     * The listener mirrors keyboard text into searchBar and tells the navigator when the keyboard
     * closes. It assumes searchBar was found in the layout.
     */
    private void setupSearchListener() {
        if (searchKeyboard == null) return;

        searchKeyboard.setListener(new SearchKeyboard.Listener() {
            @Override
            public void onTextChanged(String text) {
                searchBar.setText(text);
            }

            @Override
            public void onClosed() {
                if (channelNavigator != null) {
                    channelNavigator.onKeyboardClosed();
                }
            }

            @Override
            public void onSubmit(String text) {
                searchBar.setText(text);
                // An empty submission leaves the current filter in place instead of filtering on
                // "".
                if (channelFilter != null && !text.isEmpty()) {
                    channelFilter.filter(text);
                }
            }
        });
    }

    private void attachSearchFocus() {
        if (searchBar == null || !isTvMode() || searchKeyboard == null) return;

        // Every time the EditText gains focus, the keyboard opens and focus is dropped at once.
        // The field never keeps focus, so the listener fires again on the next focus visit.
        searchBar.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Sempre que ganhar foco, devolve para o wrapper
                searchKeyboard.show();
                searchBar.clearFocus();// 🔑 tira o foco logo em seguida
            }
        });

        // Clique também abre o teclado
        searchBar.setOnClickListener(v -> searchKeyboard.show());

    }

    private void setupPlayerViews(View root) {

        // Depends on channelStore and channelFilter from initDependencies and on hostListener from
        // onAttach.
        channelNavigator = new LiveChannelNavigator(this, root, channelStore, channelFilter, hostListener);

        // Receives the same store, player manager, filter, loader and EPG manager instances, so
        // both navigators and this fragment share one state.
        viewNavigator = new ViewNavigator(this, channelStore, playerManager, channelFilter, channelLoader,
                epgRepository, messageDisplay, heartbeatReporter);

        playerManager.bindViews(playerView, loadingProgress, channelNameView);
        playerManager.attachWindow(requireActivity().getWindow());

        // Inicializar listener do player
        Object playerInstance;
        // The binder receives whichever player object matches the configured player type, typed
        // only as Object.
        if (playerManager.getPlayerType() == PlayerSelector.PlayerType.TVCORE_PLAYER) {
            playerInstance = playerManager.getTvCorePlayer();
        } else {
            playerInstance = playerManager.getP2PPlayer();
        }

        playerBinder = new PlayerBinder(
                this,
                playerInstance,
                playerManager.getController(),
                messageDisplay,
                epgRepository
        );
        playerManager.setBinder(playerBinder);

        // The filter reads the search bar text directly, in addition to the keyboard's onSubmit
        // path.
        channelFilter.attachSearchBar(searchBar);

        // Inicializar listener do repositório EPG
        epgListener = viewNavigator.createEpgListener();
        epgRepository.addListener(epgListener);
    }

    private void setupAdapters() {
        categoryAdapter = new CategoryAdapter(new ActionCallback(this));
        channelAdapter = new ChannelAdapter(requireContext(), new ItemClickListener(this, 0), new ItemClickListener(this, 1));
        if (searchBar != null) {
            categoryAdapter.attachSearchBar(searchBar);
        }
        // Selection starts disabled, and onPause disables it again.
        channelAdapter.setSelectionEnabled(false);
        programAdapter = new EpgAdapter();
        programAdapter.setClickListener(new ActionCallback(this));

        dateAdapter = new DateAdapter(new ActionCallback(this));
    }

    private void setupControllers() {

        // Called before the navigator receives its adapters. This is why viewNavigator must
        // already exist from setupPlayerViews.
        viewNavigator.bindPlayerOnStart();

        channelNavigator.setAdapters(categoryAdapter, channelAdapter, programAdapter, dateAdapter);
        channelNavigator.setupLists();

        channelNavigator.setChannelAdapter(channelAdapter);

        // Runs last, after the lists and adapters are wired, so the loaded categories have
        // adapters to fill.
        channelLoader.loadCategories();
    }

    /**
     * Indirection used by the delayed retry in startChannel.
     */
    private void playChannel(Channel channel) {
        startChannel(channel);
    }

    /**
     * Returns silently while the fragment is not resumed or the channel has no id. On success it
     * schedules retryChannel after 500 ms, which posts playNextQuality 1000 ms later. The first
     * quality step therefore runs about 1.5 s after the start.
     */
    private void startChannel(final Channel channel) {
        channel.getName();
        if (!resumed || channel.getId() == null) {
            return;
        }

        try {
            if (playerManager != null) {
                if (playerManager.getController().isPlaying()) {
                    playerManager.stopWithMessage("Trocando de canal");
                }
            }

            // With no player manager, it rebuilds one and tries the same channel again after 2 s.
            // That retry passes the resumed check again.
            if (playerManager == null) {
                rebindPlayer();
                handler.postDelayed(() -> playChannel(channel), 2000);
                return;
            }

            channelStore.setCurrentChannel(channel);
            // Resetting the quality state makes the quality sequence restart for this channel
            // before the player is prepared.
            channelStore.resetQualityState();

            try {
                // A failure to prepare is ignored, so the channel is still saved and the retry
                // chain is still scheduled.
                playerManager.preparePlayer(false);
            } catch (Exception e) {
            }

            saveLastChannel(channel);

            handler.postDelayed(() -> retryChannel(channel), 500);

        } catch (Exception e) {
            showError("Erro ao iniciar reprodução: " + e.getMessage());
        }
    }

    /**
     * Does nothing unless switching is set. If something is playing, it stops it and retries
     * through forceSwitch every 300 ms until playback has stopped or the fragment is no longer
     * resumed. Only then does it call startChannel. It assumes playerManager is non-null.
     */
    private void startPlayback(Channel channel) {
        channel.getName();
        if (!switching) return;

        if (playerManager.getController().isPlaying()) {
            playerManager.stopWithMessage("Trocando de canal");
            handler.postDelayed(() -> forceSwitch(channel), 300);
        } else {
            startChannel(channel);
        }
    }

    /**
     * Sets switching again before re-entering startPlayback, so the 300 ms loop passes that
     * method's switching check.
     */
    private void forceSwitch(final Channel channel) {
        if (!resumed) return;

        switching = true;
        startPlayback(channel);
    }


    /**
     * Records the channel id in the store, asks the EPG manager for its programs and marks it as
     * the EPG's current channel. It does nothing for null.
     */
    private void saveLastChannel(Channel channel) {
        if (channel != null) {
            channelStore.setCurrentChannelName(channel.getId());

            epgRepository.fetchPrograms(channel.getId(), null);
            epgRepository.setCurrentChannel(channel.getId());
        }
    }

    /**
     * Public entry for refreshing the UI text. AppRefresher is applied first, then hints, titles
     * and adapter rows are reloaded from resources. All exceptions are ignored.
     */
    public void refreshUi() {
        try {
            Context context = getContext();
            if (context != null) {
                AppRefresher.apply(context);
            }

            // Atualiza hints/títulos que vêm do resource
            updateSearchHint();
            updateTitles();

            // Força rebind das views dos adapters (pega textos novos do resource)
            if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
            if (channelAdapter != null) channelAdapter.notifyDataSetChanged();

        } catch (Exception ignored) {
        }
    }

    /**
     * Atualizar o hint da barra de pesquisa
     */
    private void updateSearchHint() {
        try {
            if (searchBar != null && getContext() != null) {
                searchBar.setHint(getString(R.string.search_channels_hint));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Atualizar os títulos dinâmicos dos layouts
     */
    private void updateTitles() {
        try {
            // Titles can only be refreshed while a view exists. A detached or view-less fragment
            // is skipped.
            if (getView() == null || getContext() == null) return;

            // Títulos dos painéis
            View categoriesTitle = getView().findViewById(R.id.categories_title);
            if (categoriesTitle instanceof TextView) {
                ((TextView) categoriesTitle).setText(getString(R.string.live_categories_title));
            }

            View channelsTitle = getView().findViewById(R.id.channels_title);
            if (channelsTitle instanceof TextView) {
                ((TextView) channelsTitle).setText(getString(R.string.live_channels_title));
            }
            if (epgTitle != null) {
                epgTitle.setText(getString(R.string.live_programming_title));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Retorna a segunda parte de uma data separada por "-"
     */
    private String extractMonth(String date) {
        // Example: "a-b-c" gives "b". A string with no dash gives "", and a null argument throws
        // inside the try and also gives "".
        try {
            String[] parts = date.split("-");
            if (parts.length >= 2) {
                return parts[1];
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Selecting the channel already playing comes here. If the player is already fullscreen, it
     * opens the channel overlay instead. If the current channel has no EPG programs yet, it
     * requests them and enters fullscreen 800 ms later, but only if still resumed. Otherwise it
     * enters fullscreen at once.
     */
    private void handleFullscreenRequest() {
        try {
            if (playerManager != null) {
                if (playerManager.isInFullscreen()) {
                    showChannelOverlay();
                    return;
                }
                Channel current = channelStore.getCurrentChannel();
                if (current != null && !epgRepository.hasPrograms(current.getId())) {
                    saveLastChannel(current);
                    handler.postDelayed(() -> enterFullscreenIfResumed(), 800);
                    return;
                }
                playerManager.enterFullscreen();
                return;
            }
            showError("Player n\u00e3o dispon\u00edvel para tela cheia");
        } catch (Exception e) {
            showError("Erro ao abrir tela cheia");
        }
    }

    /**
     * True only while something is playing and its store channel id equals the given channel's id.
     * Any exception, such as a null id on the argument, yields false.
     */
    private boolean isSameChannelPlaying(Channel channel) {
        try {
            if (playerManager != null && playerManager.getController().isPlaying()) {
                Channel current = channelStore.getCurrentChannel();
                if (current == null) {
                    return false;
                }
                return channel.getId().equals(current.getId());
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private void playIfActive(Channel channel) {
        if (resumed) startChannel(channel);
    }

    /**
     * Ends the chain when the fragment is paused or reloadChannel has cleared the current channel.
     * This way, retries that are already pending stop after a reload.
     */
    private void retryChannel(Channel channel) {
        if (!resumed || channelStore.getCurrentChannel() == null) return;

        channel.getName();
        scheduleRetry();
    }

    /**
     * Public so that other classes can also start a quality retry. It posts playNextQuality after
     * 1 s.
     */
    public void scheduleRetry() {
        if (!resumed) return;

        handler.postDelayed(() -> playNextQuality(), 1000);
    }

    /**
     * Toca a qualidade atual do canal; se nenhuma restar, recarrega o canal
     */
    private void playNextQuality() {
        if (!resumed) return;

        // advanceQuality returns false once no quality is left, and that leads to the all-failed
        // branch below.
        if (channelStore.advanceQuality()) {
            Channel channel = channelStore.getCurrentChannel();
            String url = channelStore.getCurrentQualityUrl();
            String quality = channelStore.getCurrentQualityName();
            if (channel != null && url != null) {
                if (playerManager != null) {
                    // advanceQuality's quality change has already played url through the store's
                    // listener (ViewNavigator), so it is not played a second time here.
                    return;
                }
                restartPlayer(channel, url, quality);
                return;
            }
            // Reached when a further quality exists but the current channel or its URL is null.
            showError("Dados do canal inv\u00e1lidos");
            return;
        }
        messageDisplay.showError("Todas as qualidades falharam");
        Channel channel = channelStore.getCurrentChannel();
        // retryCount allows one reload per chosen channel, so a channel whose qualities all fail
        // is not reloaded endlessly.
        if (channel != null && retryCount++ < 1) {
            // A reload clears the current channel and replays the same channel 3 s later through
            // playIfActive.
            reloadChannel(channel);
        }
    }

    /**
     * Checks resumed again because callers reach it after a delay.
     */
    private void playStream(Channel channel, String url, String quality) {
        if (resumed && playerManager != null) {
            playerManager.playMedia(channel, url, quality);
        }
    }

    /**
     * Reinitialises the player, then plays 2 s later. With restartPlayer's 1.5 s stop delay, a
     * restart plays about 3.5 s after it begins.
     */
    private void reinitializeAndPlay(Channel channel, String url, String quality) {
        if (resumed && playerManager != null) {
            playerManager.init(requireContext(), executor);
            playerManager.setActive(true);
            handler.postDelayed(() -> playStream(channel, url, quality), 2000);
        }
    }

    /**
     * Static entry points that let other classes run these private playback steps on a given
     * fragment.
     */
    public static void runMediaItemTask(LiveFragment fragment, Channel channel, String url, String quality) { fragment.playStream(channel, url, quality); }

    public static void runMediaItemRetryTask(LiveFragment fragment, Channel channel, String url, String quality) { fragment.reinitializeAndPlay(channel, url, quality); }

    private void restartPlayer(Channel channel, String url, String quality) {
        channel.getName();
        try {
            if (playerManager != null) {
                playerManager.stopWithMessage("Reinicializando player");
                handler.postDelayed(() -> reinitializeAndPlay(channel, url, quality), 1500);
            }
        } catch (Exception e) {
            showError("Erro ao reinicializar reprodutor");
        }
    }

    /**
     * Clears the quality state and the current channel before the delayed replay. Pending
     * retryChannel callbacks then end on their null-channel check instead of advancing the old
     * sequence.
     */
    private void reloadChannel(Channel channel) {
        channel.getName();
        try {
            channelStore.resetQualityState();
            channelStore.setCurrentChannel(null);
            handler.postDelayed(() -> playIfActive(channel), 3000);
        } catch (Exception e) {
            showError("Erro ao recarregar canal");
        }
    }

    private void enterFullscreenIfResumed() {
        if (playerManager != null && resumed) {
            playerManager.enterFullscreen();
        }
    }

    private void loadCategory(String category) {
        channelLoader.loadChannels(category);
    }

    /**
     * Atualiza a lista de canais
     */
    private void refreshChannelList() {
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Mostra mensagem de erro
     */
    private void showError(String message) {
        if (messageDisplay != null) {
            messageDisplay.showError(message);
        }
    }

    public static void callScrollToTop(RecyclerView rv) {
        scrollToTop(rv);
    }

    /**
     * For a leanback VerticalGridView, the selected position is also set to 0. Other lists are
     * only scrolled.
     */
    private static void scrollToTop(RecyclerView rv) {
        if (rv instanceof VerticalGridView) {
            VerticalGridView g = (VerticalGridView) rv;
            g.setSelectedPosition(0);
            g.scrollToPosition(0);
        } else {
            rv.scrollToPosition(0);
        }
    }

    /**
     * Called before a new category is applied. It resets the navigator and selection and scrolls
     * the channel list to the top. The scroll is posted to the list so it runs after the current
     * UI message, and any exception is ignored.
     */
    private void resetChannelList() {
        try {
            if (channelNavigator != null) {
                channelNavigator.onCategoryChanged();
            }
            if (channelAdapter != null) {
                channelAdapter.clearSelection();
            }
            if (getView() != null) {
                RecyclerView list = getView().findViewById(R.id.channel_list);
                if (list != null) {
                    list.post(() -> scrollToTop(list));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onContentChanged() {
        if (channelNavigator != null) {
            channelNavigator.reloadContent();
        }
    }

    /**
     * The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
     * When back is not consumed, the callback disables itself around the activity's onBackPressed
     * so that the dispatcher does not route the press back into this callback. It then re-enables
     * itself.
     */
    private void registerBackCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean handled = handleBackPressed();
                if (!handled) {
                    // Desativar temporariamente para permitir sistema tratar
                    setEnabled(false);
                    requireActivity().onBackPressed();
                    setEnabled(true);
                }
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                callback
        );
    }

    /**
     * Priority order: close a visible overlay, then leave fullscreen, then stop playback. Only
     * when none applies does it return false and let the system handle back.
     */
    public boolean handleBackPressed() {
        // overlay aberto? fecha e consome o voltar
        if (channelOverlay != null && channelOverlay.isOverlayVisible()) {
            channelOverlay.hide();
            return true;
        }
        // This assumes playerManager is not null, which holds because initDependencies creates it
        // in onCreateView.
        if (playerManager.isInFullscreen()) {
            playerManager.exitFullscreen();
            return true;
        }
        if (playerManager.getController().isPlaying()) {
            playerManager.stopWithMessage("Back pressed");
            return true;
        }
        return false;
    }



    /**
     * channelOverlay may still be null here, because it is only set through setChannelOverlay.
     */
    private void showChannelOverlay() {
        if (channelNavigator != null) {
            channelNavigator.showChannelOverlay(channelOverlay, playerManager, epgRepository, messageDisplay, channelStore, handler);
        }
    }

    public CategoryAdapter getCategoryAdapter() {
        return categoryAdapter;
    }

    public ChannelAdapter getChannelAdapter() {
        return channelAdapter;
    }

    public DateAdapter getDateAdapter() {
        return dateAdapter;
    }

    public ChannelOverlay getChannelOverlay() {
        return channelOverlay;
    }

    public EpgAdapter getEpgAdapter() {
        return programAdapter;
    }

    public Handler getHandler() {
        return handler;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public LiveChannelNavigator getChannelNavigator() {
        return channelNavigator;
    }

    public boolean isActive() {
        return resumed;
    }

    public void setChannelOverlay(ChannelOverlay overlay) {
        this.channelOverlay = overlay;
    }

    public void setSwitching(boolean value) {
        switching = value;
    }

    /**
     * The list is reset before the store switches or guards the category, so the new channels load
     * into a cleared, top-scrolled list.
     */
    public void onCategorySelected(CategoryTab category) {
        category.getName();
        resetChannelList();
        channelStore.selectOrGuardCategory(category);
    }

    /**
     * Selecting the channel already playing opens fullscreen or the overlay instead of restarting
     * it. Otherwise switching is set, retryCount is reset so one reload is allowed again, and
     * playback starts. The channel is saved even when starting playback throws.
     */
    public void onChannelSelected(Channel channel) {
        channel.getName();
        if (isSameChannelPlaying(channel)) {
            handleFullscreenRequest();
            return;
        }
        switching = true;
        retryCount = 0;
        ChannelManager store = this.channelStore;
        if (store != null) {
            try {
                store.setCurrentChannel(channel);
                startPlayback(channel);
            } catch (Exception e) {
                showError("Erro ao reproduzir canal: " + channel.getName());
            }
        }
        saveLastChannel(channel);
    }

    public void toggleFavorite(Channel channel) {
        channel.getName();
        // The row has already toggled the favourite in the one store (ChannelFavoritesStore, the
        // favorite_channels that ChannelManager reads) and said so; the channel follows it.
        boolean favorite = new ChannelFavoritesStore(requireContext()).isFavorite(channel.getId());
        boolean wasFavorite = !favorite;
        channel.setFavorite(favorite);
        String category = channelStore.getCategoryId();
        // If the channel was un-favourited while a category other than "favorites" is shown, only
        // the rows are redrawn after 300 ms. In every other case, including any change while
        // "favorites" is shown, that category is reloaded after 500 ms so the list gains or drops
        // the row.
        if (wasFavorite && !"favorites".equals(category)) {
            handler.postDelayed(() -> refreshChannelList(), 300);
        } else {
            handler.postDelayed(() -> loadCategory(category), 500);
        }
    }

    /**
     * Needs a current channel id in the store, otherwise it only shows a warning. The adapter is
     * given the channel and date and cleared before the EPG load, so old programs do not stay on
     * screen.
     */
    public void onDateSelected(DateEntry entry) {
        String date = entry.getDate();
        String channelId = channelStore.getCurrentChannelName();
        if (channelId != null) {
            programAdapter.setChannelInfo(channelId, date);
            programAdapter.clear();
            epgRepository.loadPrograms(channelId, date);
            messageDisplay.showInfo("Carregando programa\u00e7\u00e3o de " + entry.getLabel() + "/" + extractMonth(date));
            return;
        }
        messageDisplay.showWarning("Selecione um canal primeiro");
    }

    /**
     * Toggles the adapter's expanded past-program rows and reports how many programs the EPG
     * manager returned.
     */
    public void showPastPrograms(String channelId, String date) {
        List list = epgRepository.getPastPrograms(channelId, date);
        programAdapter.toggleExpanded(list);
        messageDisplay.showInfo("Programas anteriores: " + list.size());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ExitListener) hostListener = (ExitListener) context;
    }

    /**
     * resumed is already set here, before the first onResume, so playback and retry calls that
     * arrive in between pass their resumed checks.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (channelNavigator != null) {
            channelNavigator.requestInitialFocus();
        }
        resumed=true;

        registerBackCallback();
    }
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (playerManager != null) {
            playerManager.setActive(true);
        }

        switching = false;
        fullscreenRequested = false;
    }

    /**
     * Clearing resumed makes every pending delayed playback step a no-op. The player is then
     * deactivated and stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        switching = false;
        fullscreenRequested = false;
        if (channelAdapter != null) {
            channelAdapter.setSelectionEnabled(false);
        }

        if (playerManager != null) {
            playerManager.setActive(false);
            playerManager.stopWithMessage("Fragment pausado");
        }
    }

    /**
     * Pending keyboard work is cancelled before the player and helpers are released, because the
     * keyboard holds the view that is being torn down.
     */
    @Override
    public void onDestroyView() {
        resumed = false;

        if (searchKeyboard != null) {
            searchKeyboard.cancelPending();
            searchKeyboard = null;
        }

        releasePlayer();
        super.onDestroyView();
    }

    /**
     * Resets the navigators, releases the player, overlay, store, loader and filter, and removes
     * this view's EPG listener from the shared manager. It then drops every pending handler post,
     * so no delayed step runs against the released helpers. An exception at any step skips the
     * steps after it.
     */
    private void releasePlayer() {
        try {
            switching = false;
            fullscreenRequested = false;

            if (viewNavigator != null) {
                viewNavigator.reset();
            }

            if (channelNavigator != null) {
                channelNavigator.release();
            }
            if (playerManager != null) {
                playerManager.release();
            }

            if (channelOverlay != null) channelOverlay.release();

            if (channelStore != null) {
                channelStore.reset();
            }

            if (channelLoader != null) {
                channelLoader.cancel();
            }

            if (channelFilter != null) {
                channelFilter.release();
            }

            if (epgRepository != null && epgListener != null) {
                epgRepository.removeListener(epgListener);
            }

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

        } catch (Exception e) {
        }
    }
}
