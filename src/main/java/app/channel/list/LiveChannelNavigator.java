package app.channel.list;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.BaseGridView;

import com.studio.unionp2br.R;
import com.studio.unionp2br.ui.fragments.live.LiveFragment;

/**
 * The Live tab's panels: category list, channel list and programme guide (date strip and
 * programmes). It gives the lists their adapters, moves focus between the panels with LEFT and
 * RIGHT (LEFT from the categories goes back to the tab bar), hides the panels while the player is
 * fullscreen, sets up the fullscreen overlay and asks for the parental password before an adult
 * category opens.
 */
public class LiveChannelNavigator {

    private final LiveFragment fragment;
    private final ExitListener exitListener;
    private final View playerView;
    private final BaseGridView categoryList;
    private final BaseGridView channelList;
    private final BaseGridView dateList;
    private final BaseGridView epgGrid;

    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;
    private EpgAdapter epgAdapter;
    private DateAdapter dateAdapter;
    private AlertDialog guardDialog;

    public LiveChannelNavigator(LiveFragment fragment, View root, ChannelManager channelStore,
                                ChannelFilter channelFilter, ExitListener exitListener) {
        this.fragment = fragment;
        this.exitListener = exitListener;
        // Kept here: in fullscreen the player view leaves this layout for the activity's content.
        this.playerView = root.findViewById(R.id.player_view);
        this.categoryList = root.findViewById(R.id.category_list);
        this.channelList = root.findViewById(R.id.channel_list);
        this.dateList = root.findViewById(R.id.date_list);
        this.epgGrid = root.findViewById(R.id.epg_grid);
    }

    public void setAdapters(CategoryAdapter categories, ChannelAdapter channels, EpgAdapter programs, DateAdapter dates) {
        this.categoryAdapter = categories;
        this.channelAdapter = channels;
        this.epgAdapter = programs;
        this.dateAdapter = dates;
    }

    /**
     * Lists that keep focus at their ends (TvFocusNavigator) and key handlers that see LEFT and
     * RIGHT before the focused row does.
     */
    public void setupLists() {
        categoryList.setAdapter(categoryAdapter);
        channelList.setAdapter(channelAdapter);
        dateList.setAdapter(dateAdapter);
        epgGrid.setAdapter(epgAdapter);
        TvFocusNavigator.setupNavigation(categoryList, channelList);
        interceptKeys(categoryList, 0);
        interceptKeys(channelList, 1);
        interceptKeys(epgGrid, 2);
        interceptKeys(dateList, 3);
    }

    public void setChannelAdapter(ChannelAdapter adapter) {
        this.channelAdapter = adapter;
        channelList.setAdapter(adapter);
    }

    private void interceptKeys(BaseGridView list, int variant) {
        DpadKeyListener keys = new DpadKeyListener(this, variant);
        list.setOnKeyInterceptListener(event -> keys.onKey(list, event.getKeyCode(), event));
    }

    /** Focus goes to the category list when nothing on screen holds it yet. */
    public void requestInitialFocus() {
        categoryList.post(() -> {
            if (categoryList.getRootView().findFocus() == null) categoryList.requestFocus();
        });
    }

    /** The user moved into the page from the tab bar: focus the category list. */
    public void reloadContent() {
        categoryList.requestFocus();
    }

    /** A new category starts at its first channel. */
    public void onCategoryChanged() {
        channelList.setSelectedPosition(0);
    }

    /** The on-screen keyboard closed: focus goes to the channels it searched. */
    public void onKeyboardClosed() {
        channelList.requestFocus();
    }

    // ---- fullscreen ----

    public void hidePanels() {
        setPanelsVisibility(View.INVISIBLE);
    }

    public void showPanels() {
        setPanelsVisibility(View.VISIBLE);
    }

    private void setPanelsVisibility(int visibility) {
        ((View) categoryList.getParent()).setVisibility(visibility);
        ((View) channelList.getParent()).setVisibility(visibility);
        ((View) epgGrid.getParent()).setVisibility(visibility);
    }

    /** The fullscreen player takes the remote's keys. */
    public void expandPlayer() {
        playerView.requestFocus();
    }

    public void collapsePlayer() {
        channelList.requestFocus();
    }

    /**
     * Builds the overlay over the fullscreen player unless a ready one exists, and gives it the
     * current channel. Its zoom button zooms the player, its quality button moves to the
     * channel's next quality.
     */
    public void setupPlayer(ChannelOverlay overlay, PlayerManager playback, EpgManager epg,
                            MessageDisplay messenger, ChannelManager repository, Handler handler) {
        if (overlay == null || !overlay.isReady()) {
            if (overlay != null) overlay.release();
            ChannelOverlay created = new ChannelOverlay(fragment.requireContext(), playback.getController(), epg, messenger);
            FrameLayout container = playback.getFullscreenContainer();
            created.setContainer(container != null ? container : (FrameLayout) playerView.getParent());
            created.inflateOverlay();
            created.setListener(new ChannelOverlay.OverlayListener() {
                @Override
                public void onZoomRequested() {
                    created.applyZoomState(playback.toggleZoom());
                }

                @Override
                public void onQualityRequested() {
                    repository.cycleQuality();
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    if (!visible) expandPlayer();
                }
            });
            fragment.setChannelOverlay(created);
            overlay = created;
        }
        overlay.setChannel(repository.getCurrentChannel());
    }

    public void showChannelOverlay(ChannelOverlay overlay, PlayerManager playback, EpgManager epg,
                                   MessageDisplay messenger, ChannelManager repository, Handler handler) {
        setupPlayer(overlay, playback, epg, messenger, repository, handler);
        fragment.getChannelOverlay().show();
    }

    // ---- parental guard ----

    /**
     * Asks for the parental password ("parental_password" in UserPrefs, "0000" by default). The
     * right one unlocks the category for 30 minutes (ChannelManager.blockChannel) and lists its
     * channels; a wrong one lists nothing.
     */
    public void showCategoryGuard(String categoryId, String categoryName, CategoryTab tab, ChannelManager repository,
                                  ChannelLoader loader, MessageDisplay messenger) {
        Context context = fragment.requireContext();
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint("Senha parental");
        guardDialog = new AlertDialog.Builder(context)
                .setTitle("\ud83d\udd1e " + categoryName)
                .setMessage("Digite a senha parental para abrir esta categoria")
                .setView(input)
                .setPositiveButton("Desbloquear", (dialog, which) -> {
                    String password = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)
                            .getString("parental_password", "0000");
                    if (password.equals(input.getText().toString())) {
                        repository.blockChannel(categoryId);
                        loader.loadChannels(tab.getId());
                    } else {
                        messenger.showError("Senha incorreta");
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void release() {
        if (guardDialog != null && guardDialog.isShowing()) guardDialog.dismiss();
        categoryList.setOnKeyInterceptListener(null);
        channelList.setOnKeyInterceptListener(null);
        dateList.setOnKeyInterceptListener(null);
        epgGrid.setOnKeyInterceptListener(null);
        // Detaching the channel adapter lets it stop listening to the shared EPG manager.
        channelList.setAdapter(null);
    }

    // ---- keys (DpadKeyListener) ----

    /** Category list: LEFT back to the tab bar, RIGHT to the channels. */
    private boolean handleBackFromCategory(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (exitListener != null) exitListener.restoreTabFocus();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            focusList(channelList);
            return true;
        }
        return false;
    }

    /** Channel list: RIGHT to the guide's programmes (or its dates), LEFT to the categories. */
    private boolean handleRightKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (!focusList(epgGrid)) focusList(dateList);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            focusList(categoryList);
            return true;
        }
        return false;
    }

    /**
     * Programmes: LEFT to the channels, UP from the first programme to the dates; RIGHT stays, as
     * the guide is the last panel.
     */
    private boolean handleDpadKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            focusList(channelList);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && epgGrid.getSelectedPosition() <= 0) {
            focusList(dateList);
            return true;
        }
        return false;
    }

    /** Date strip: LEFT from the first day to the channels. */
    private boolean handleLeftKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && dateList.getSelectedPosition() <= 0) {
            focusList(channelList);
            return true;
        }
        return false;
    }

    private static boolean focusList(BaseGridView list) {
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
            return false;
        }
        return list.requestFocus();
    }

    public static boolean handleBackFromCategoryFor(LiveChannelNavigator target, View v, int keyCode, KeyEvent event) {
        return target.handleBackFromCategory(v, keyCode, event);
    }

    public static boolean handleRightKeyFor(LiveChannelNavigator target, View v, int keyCode, KeyEvent event) {
        return target.handleRightKey(v, keyCode, event);
    }

    public static boolean handleDpadKeyFor(LiveChannelNavigator target, View v, int keyCode, KeyEvent event) {
        return target.handleDpadKey(v, keyCode, event);
    }

    public static boolean handleLeftKeyFor(LiveChannelNavigator target, View v, int keyCode, KeyEvent event) {
        return target.handleLeftKey(v, keyCode, event);
    }
}
