/*
 * Drives the settings screen, with six focusable rows: one clears local history while keeping
 * sign-in settings, one changes a four-digit parental PIN, one checks for and installs an app
 * update, one logs out, one switches between two player types and one toggles auto-start. The
 * update path runs mostly off the main thread. checkForUpdates asks the update URL through OkHttp
 * and posts a dialog when the server names another version, then startDownload and
 * startUpdateDownload step a progress bar before DownloadManager fetches the APK. A receiver
 * matched on downloadId reacts to completion, and the file's signers are checked before the
 * install prompt opens through a FileProvider URI. A pending-install record in UserPrefs lets
 * onResume and the activity-result callbacks pick the install up again after the user visits the
 * unknown-sources settings, and listener and task classes reach the private methods through the
 * public static forwarders.
 */
package com.studio.unionp2br.ui.fragments;

import app.channel.list.AutoStartManager;
import app.channel.list.AppRefresher;
import app.channel.list.ClickListener;
import app.channel.list.ContentListener;
import app.channel.list.ContentUpdateTask;
import app.channel.list.DeviceGuard;
import app.channel.list.DelayedUpdateTask;
import app.channel.list.DigitClickListener;
import app.channel.list.DownloadErrorTask;
import app.channel.list.DownloadStatusTask;
import app.channel.list.ErrorRunnable;
import app.channel.list.ErrorTask;
import app.channel.list.FocusChangeListener;
import app.channel.list.LocaleHelper;
import app.channel.list.MessageHelper;
import app.channel.list.PlayerSelector;
import app.channel.list.ProgressTask;
import app.channel.list.ProgressUiTask;
import app.channel.list.SaveClickListener;
import app.channel.list.StatusUpdateTask;
import app.channel.list.UiStatusTask;
import app.channel.list.UpdateClickListener;
import app.channel.list.UpdateDialogTask;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.studio.unionp2br.R;
import com.studio.unionp2br.ui.activities.LoginActivity;
import com.studio.unionp2br.ui.activities.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ContentListener, so the host can call onContentReady, which queues a UiStatusTask on
 * the first row's message queue.
 */
public class SettingsFragment extends Fragment implements ContentListener {

    /**
     * The UserPrefs store, assigned in onCreateView. The PIN checks, the update record, the data
     * reset, logout and onResume all read it, so none of them may run before the view is created.
     */
    private SharedPreferences prefs;
    /**
     * Holds the dialog last built by showUpdateDialog, so that the failure handlers,
     * finishDownloadAndPrompt and onDestroyView can dismiss it. It is not cleared after dismissal,
     * so a later dismiss call reaches the same, already closed, dialog.
     */
    private AlertDialog updateDialog;
    /**
     * Holds the single install prompt. showInstallDialog returns early while it is showing, so
     * triggers from the receiver, onResume and a failed installer launch do not stack several
     * prompts.
     */
    private AlertDialog installDialog;

    /**
     * Sent only by checkForUpdates, together with an Accept header for JSON and, when a token is
     * stored, a Bearer Authorization header.
     */
    private static final String API_USER_AGENT = "Apache-HttpClient/Null (P2PBINSTREAM V1.0; Android 12; Phone)";

    /**
     * The six menu rows. setupMenuItems walks them in this order alongside its itemNames array, so
     * adding or moving a row means changing both arrays together.
     */
    private RelativeLayout clearDataLayout, changeLockLayout, updateLayout, logoutLayout, playerLayout, autoStartLayout;
    private TextView updateText, autoStartStatus;
    /**
     * removeCallbacksAndMessages in onDestroyView affects only messages posted through this
     * handler. The PIN steps post through new Handler instances on the same main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once per view in onCreateView. It is used only with the blocking execute call, so
     * callers must already be on a worker thread.
     */
    private OkHttpClient httpClient;
    private AutoStartManager autoStartManager;

    /**
     * Obtained in onCreateView and used by both enqueue and query, so downloads must not start
     * before the view exists.
     */
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue, and zero until a download is queued. The receiver passes on only
     * broadcasts whose extra equals this value, so a newer download replaces the one it listens
     * for.
     */
    private long downloadId;
    /**
     * Null means no receiver is registered. registerDownloadReceiver creates it once, and
     * onDestroyView unregisters it and sets it back to null.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * This field and the widget fields below are filled by startDownload's worker thread. The
     * storage-permission callback and the download failure handlers read them instead of taking
     * arguments, so they stay null until a download has been started.
     */
    private String downloadUrl;
    private long downloadSize;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * The last path segment of the download URL. It is the destination name given to
     * DownloadManager, and finishDownloadAndPrompt rebuilds the file path from it, so it must not
     * change between enqueue and completion.
     */
    private String fileName;
    /**
     * Content URI of the verified APK, set by checkPendingInstall or finishDownloadAndPrompt and
     * read by onInstallConfirmed.
     */
    private Uri apkUri;

    /**
     * Registered in a field initializer, so the launcher exists before the fragment is created,
     * which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // Permission granted: the download continues from the fields that
                    // startDownload stored before it launched the request.
                    startUpdateDownload(downloadUrl, downloadSize, progressBar, statusText, primaryButton, secondaryButton);
                } else {
                    // Permission refused: a UiStatusTask is posted to the UI thread instead of
                    // starting the download.
                    requireActivity().runOnUiThread(new UiStatusTask(this, 13));
                }
            });

    /**
     * On return from the unknown-sources settings screen, checkPendingInstall looks at the stored
     * record again. If installs are now allowed, it launches the installer; if not, it reopens the
     * install prompt.
     */
    private final ActivityResultLauncher<Intent> installPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> checkPendingInstall());


    /**
     * Whatever result the installer activity reports, checkPendingInstall runs again and acts only
     * if a pending record with a path still exists.
     */
    private final ActivityResultLauncher<Intent> installLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> checkPendingInstall());


    // Pontes estáticas usadas pelos listeners e runnables externos.

    public static void forwardClearDiskImageCache(SettingsFragment fragment) { fragment.clearDiskImageCache(); }
    /**
     * checkForUpdates makes a blocking HTTP call, so whatever calls this forwarder must run it on
     * a background thread. Each forwarder only passes its arguments on to the private method of
     * the same purpose, so changing a private signature means changing the forwarder and its
     * caller too.
     */
    public static void forwardCheckForUpdates(SettingsFragment fragment) { fragment.checkForUpdates(); }
    public static void forwardShowUrlsMissing(SettingsFragment fragment) { fragment.showUrlsMissing(); }
    public static void forwardShowInvalidUpdateApiResponse(SettingsFragment fragment) { fragment.showInvalidUpdateApiResponse(); }
    public static void forwardShowNoUpdateAvailable(SettingsFragment fragment) { fragment.showNoUpdateAvailable(); }
    public static void forwardShowInvalidApiResponse(SettingsFragment fragment) { fragment.showInvalidApiResponse(); }
    public static void forwardShowGenericUpdateError(SettingsFragment fragment) { fragment.showGenericUpdateError(); }
    public static void forwardShowUpdateErrorToast(SettingsFragment fragment) { fragment.showUpdateErrorToast(); }
    public static void forwardShowNoUpdateToast(SettingsFragment fragment) { fragment.showNoUpdateToast(); }
    /**
     * Glide's clearMemory has to run on the main thread, unlike clearDiskImageCache, which must
     * run off it.
     */
    public static void forwardClearImageCaches(SettingsFragment fragment) { fragment.clearImageCaches(); }
    /**
     * finishDownloadAndPrompt changes dialogs, shows toasts and reads prefs, so callers post it to
     * the UI thread.
     */
    public static void forwardFinishDownloadAndPrompt(SettingsFragment fragment) { fragment.finishDownloadAndPrompt(); }
    public static void forwardHandleUnexpectedDownloadStatus(SettingsFragment fragment) { fragment.handleUnexpectedDownloadStatus(); }
    public static void forwardHandleDownloadNotFound(SettingsFragment fragment) { fragment.handleDownloadNotFound(); }
    public static void forwardHandleStoragePermissionDenied(SettingsFragment fragment) { fragment.handleStoragePermissionDenied(); }
    public static void forwardRequestFirstFocus(SettingsFragment fragment) { fragment.requestFirstFocus(); }

    public static void forwardDismissUpdateDialog(SettingsFragment fragment, View v) { fragment.dismissUpdateDialog(v); }
    public static void forwardHandleInstallLater(SettingsFragment fragment, View v) { fragment.handleInstallLater(v); }
    public static void forwardOnInstallConfirmed(SettingsFragment fragment, View v) { fragment.onInstallConfirmed(v); }

    /**
     * The buttons come in secondary-then-primary order here, the reverse of startUpdateDownload,
     * so callers must keep that order when they pass the dialog's buttons.
     */
    public static void forwardStartDownload(SettingsFragment fragment, Button secondaryButton, Button primaryButton, ProgressBar progressBar, TextView statusText, String downloadUrl, long size, String latestVersion, String changelog, View dialogView) {
        fragment.startDownload(secondaryButton, primaryButton, progressBar, statusText, downloadUrl, size, latestVersion, changelog, dialogView);
    }
    public static void forwardShowUpdateDialogDirect(SettingsFragment fragment, String latestVersion, String downloadUrl, long size, String changelog) { fragment.showUpdateDialogDirect(latestVersion, downloadUrl, size, changelog); }
    public static void forwardShowUpdateDialogWrap(SettingsFragment fragment, String latestVersion, String downloadUrl, long size, String changelog) { fragment.showUpdateDialogWrap(latestVersion, downloadUrl, size, changelog); }
    /**
     * simulateProgress sleeps a second between steps and must be called from a worker thread.
     */
    public static void forwardSimulateProgress(SettingsFragment fragment, ProgressBar progressBar, TextView statusText) { fragment.simulateProgress(progressBar, statusText); }
    /**
     * reason is the value of DownloadManager's COLUMN_REASON for a failed download.
     */
    public static void forwardHandleDownloadFailed(SettingsFragment fragment, int reason) { fragment.handleDownloadFailed(reason); }
    public static void forwardHandleDownloadError(SettingsFragment fragment, Exception e) { fragment.handleDownloadError(e); }
    public static void forwardShowDownloadStartError(SettingsFragment fragment, TextView statusText, Button primaryButton, Button secondaryButton, Exception e) { fragment.showDownloadStartError(statusText, primaryButton, secondaryButton, e); }

    /**
     * These static helpers take the widgets as arguments and keep no fragment state, so runnables
     * can call them without a fragment reference.
     */
    public static void onPreparingDownload(ProgressBar progressBar, int i, TextView statusText) { showPreparingDownload(progressBar, i, statusText); }
    public static void onPreparingProgress(ProgressBar progressBar, int i, TextView statusText) { showPreparingStatus(progressBar, i, statusText); }
    public static void forwardShowConnectingProgress(ProgressBar progressBar, TextView statusText) { showConnectingProgress(progressBar, statusText); }
    public static void forwardShowStartingDownload(TextView statusText, ProgressBar progressBar) { showStartingDownload(statusText, progressBar); }
    public static void forwardShowVerifyingPermissions(TextView statusText) { showVerifyingPermissions(statusText); }
    public static void forwardShowRequestingPermissions(TextView statusText) { showRequestingPermissions(statusText); }
    public static void forwardShowErrorStatus(TextView statusText, Exception e, Button secondaryButton, Button primaryButton) { showErrorStatus(statusText, e, secondaryButton, primaryButton); }
    public static void forwardShowErrorWithMessage(TextView statusText, Exception e, Button secondaryButton, Button primaryButton) { showErrorWithMessage(statusText, e, secondaryButton, primaryButton); }
    public static void forwardFocusChange(String itemName, View v, boolean hasFocus) { handleFocusChangeImpl(itemName, v, hasFocus); }

    /**
     * The PIN forwarders share one mutable state: the StringBuilders, dot arrays and one-element
     * stage array built in setupParentalKeypad. Every listener and delayed task of one dialog
     * works on the same objects.
     */
    public static void forwardHandlePinDigit(SettingsFragment fragment, int[] stage, StringBuilder currentPassword, String digit, View[] currentDots, View newSection, StringBuilder newPassword, View[] newDots, View confirmSection, StringBuilder confirmPassword, View[] confirmDots, View dialogView) {
        fragment.handlePinDigit(stage, currentPassword, digit, currentDots, newSection, newPassword, newDots, confirmSection, confirmPassword, confirmDots, dialogView);
    }
    public static void forwardSavePinIfReady(SettingsFragment fragment, int[] stage, StringBuilder confirmPassword, StringBuilder currentPassword, StringBuilder newPassword, AlertDialog dialog, View dialogView) { fragment.savePinIfReady(stage, confirmPassword, currentPassword, newPassword, dialog, dialogView); }
    public static void forwardCheckPinEntry(SettingsFragment fragment, StringBuilder currentPassword, int[] stage, View newSection, View[] currentDots) { fragment.checkPinEntry(currentPassword, stage, newSection, currentDots); }
    public static void forwardAdvanceToConfirmStage(int[] stage, View confirmSection) { advanceToConfirmStage(stage, confirmSection); }
    public static void forwardResetPinViews(SettingsFragment fragment, View[] dots) { fragment.resetPinViews(dots); }
    public static void forwardCheckNewPinMatch(SettingsFragment fragment, StringBuilder newPassword, StringBuilder confirmPassword, View[] confirmDots, View[] newDots) { fragment.checkNewPinMatch(newPassword, confirmPassword, confirmDots, newDots); }
    public static void forwardResetPin(SettingsFragment fragment, StringBuilder current, StringBuilder newPass, View[] currentDots, View[] newDots) { fragment.resetPin(current, newPass, currentDots, newDots); }

    /**
     * The order matters here: the store, DownloadManager and HTTP client are set, then the views
     * are found, and only then do listeners, the version label, the auto-start label and key
     * handling use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        // The same store that logoutAndRestart wipes and resetPreferencesKeepingSettings rewrites.
        prefs = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        downloadManager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);

        // A new client each time the view is created, so no connection pool is shared across view
        // instances.
        httpClient = new OkHttpClient();

        clearDataLayout = root.findViewById(R.id.clear_data_bg);
        changeLockLayout = root.findViewById(R.id.change_lock);
        updateLayout = root.findViewById(R.id.update_bg);
        logoutLayout = root.findViewById(R.id.settings_logout);
        playerLayout  = root.findViewById(R.id.alterar_player);
        autoStartLayout = root.findViewById(R.id.auto_start_bg);
        updateText = root.findViewById(R.id.update_text);
        autoStartStatus = root.findViewById(R.id.auto_start_status);

        // Built before refreshAutoStartStatus runs below, because that method returns without
        // effect while the manager is null.
        autoStartManager = new AutoStartManager(requireContext());

        setupClickListeners();
        updateVersionLabel();
        refreshAutoStartStatus();
        // Runs after setupClickListeners. setupMenuItems, called from here, only sets focus flags
        // and focus listeners, so the click listeners stay in place.
        setupKeyListeners();

        return root;
    }

    /**
     * Each row gets a lambda that ignores the clicked view and calls one handle method, which in
     * turn calls the real action.
     */
    private void setupClickListeners() {
        clearDataLayout.setOnClickListener(v -> handleClearDataClick(v));
        changeLockLayout.setOnClickListener(v -> handleParentalClick(v));
        updateLayout.setOnClickListener(v -> handleUpdateClick(v));
        logoutLayout.setOnClickListener(v -> handleLogoutClick(v));
        playerLayout.setOnClickListener(v -> handleSwitchPlayerClick(v));
        autoStartLayout.setOnClickListener(v -> handleAutoStartClick(v));
    }


    private void handleClearDataClick(View v) {
        clearAllData();
    }

    private void handleParentalClick(View v) {
        showParentalSettings();
    }

    private void handleUpdateClick(View v) {
        startUpdateCheck();
    }

    private void handleLogoutClick(View v) {
        logoutAndRestart();
    }

    private void handleSwitchPlayerClick(View v) {
        switchPlayer();
    }

    private void handleAutoStartClick(View v) {
        toggleAutoStart();
    }

    /**
     * Any current player other than TVCORE_PLAYER, including an unexpected value, switches to
     * TVCORE_PLAYER. Only TVCORE_PLAYER switches to P2P_PLAYER.
     */
    private void switchPlayer() {
        try {
            PlayerSelector selector = new PlayerSelector(requireContext());
            PlayerSelector.PlayerType currentPlayer = selector.getSelectedPlayer();

            // Alternar entre os dois tipos disponíveis
            PlayerSelector.PlayerType newPlayer =
                    currentPlayer == PlayerSelector.PlayerType.TVCORE_PLAYER
                            ? PlayerSelector.PlayerType.P2P_PLAYER
                            : PlayerSelector.PlayerType.TVCORE_PLAYER;

            selector.setSelectedPlayer(newPlayer);

            // The toast shows the label of the type just set, not the one read back from storage.
            String newLabel = newPlayer.getLabel();

            Toast.makeText(requireContext(),
                    "Player alterado para: " + newLabel, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // If anything in the selector throws, only a generic toast appears, and the stored
            // choice may or may not have changed.
            Toast.makeText(requireContext(), "Erro ao alternar player", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only the clear-data and logout rows react to DPAD_LEFT. Both use identical handlers that
     * switch the host's tab, while the other rows keep the default focus search.
     */
    private void setupKeyListeners() {
        if (clearDataLayout != null) {
            clearDataLayout.setOnKeyListener((v, keyCode, event) -> handleLeftKey(v, keyCode, event));
        }
        if (logoutLayout != null) {
            logoutLayout.setOnKeyListener((v, keyCode, event) -> handleNavKey(v, keyCode, event));
        }
        setupMenuItems();
    }

    /**
     * Returns without effect when called before onCreateView has set the label and manager, for
     * example through updateLanguage. The text colors are opaque ARGB values, one each for
     * enabled, disabled and error.
     */
    private void refreshAutoStartStatus() {
        if (autoStartStatus == null || autoStartManager == null) return;
        try {
            boolean isEnabled = autoStartManager.isEnabled();
            if (isEnabled) {
                autoStartStatus.setText(getString(R.string.auto_start_enabled));
                autoStartStatus.setTextColor(0xFF4CAF50);
            } else {
                autoStartStatus.setText(getString(R.string.auto_start_disabled));
                autoStartStatus.setTextColor(0xFFFF4444);
            }
        } catch (Exception e) {
            // If isEnabled throws, the label shows a fixed error text rather than the last known
            // state.
            autoStartStatus.setText("⚠️ ERRO");
            autoStartStatus.setTextColor(0xFFFFAA00);
        }
    }

    /**
     * toggle returns the new state, which is used only for the toast text. The label is refreshed
     * from isEnabled, so it shows what the manager reports afterwards.
     */
    private void toggleAutoStart() {
        try {
            boolean newState = autoStartManager.toggle();
            refreshAutoStartStatus();

            String message = newState ?
                    getString(R.string.auto_start_enabled_message) :
                    getString(R.string.auto_start_disabled_message);

            Toast.makeText(requireContext(),
                    getString(R.string.auto_start_toggle_success) + "\n" + message,
                    Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(requireContext(), "Erro ao alternar auto-start", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Consumes only the ACTION_DOWN of DPAD_LEFT. The matching ACTION_UP and every other key
     * return false, so normal focus movement and clicks still work.
     */
    private boolean handleNavKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            focusSettingsTab();
            return true;
        }
        return false;
    }

    private boolean handleLeftKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            focusSettingsTab();
            return true;
        }
        return false;
    }

    /**
     * The tab switch happens only when the host is MainActivity. Any exception is swallowed, so a
     * key press cannot crash the screen.
     */
    private void focusSettingsTab() {
        try {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchToTab(3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * items and itemNames are parallel arrays read at the same index. A row missing from the
     * layout is skipped, and its name goes unused.
     */
    private void setupMenuItems() {
        RelativeLayout[] items = new RelativeLayout[]{
                clearDataLayout, changeLockLayout, updateLayout, logoutLayout, playerLayout, autoStartLayout
        };
        String[] itemNames = {"Clear Data", "Change Lock", "Update", "Logout", "Alterar Player", "Auto Start"};

        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                // Focusable in touch mode as well, so the rows can hold focus for D-pad navigation
                // on devices that also accept touch.
                items[i].setFocusable(true);
                items[i].setFocusableInTouchMode(true);
                items[i].setClickable(true);
                // Each row gets its own FocusChangeListener built with the constant 6 and that
                // row's name.
                items[i].setOnFocusChangeListener(new FocusChangeListener(6, itemNames[i]));
            }
        }
    }


    /**
     * Returns silently when the fragment is detached. The dialog is built from the activity, not
     * from requireContext.
     */
    private void showParentalSettings() {
        if (getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_parental_settings, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // The window background is made transparent, so only the inflated layout's own drawables
        // are visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);

        // The keypad is wired before show, so no press can arrive before the listeners exist.
        setupParentalKeypad(dialogView, dialog);

        dialog.show();
    }

    /**
     * All state of one PIN change lives in locals captured by the listeners. There are three entry
     * buffers, three rows of four dots, and the stage, where 0 means current PIN, 1 means new PIN
     * and 2 means confirmation.
     */
    private void setupParentalKeypad(View dialogView, AlertDialog dialog) {
        View newSection = dialogView.findViewById(R.id.new_password_section);
        View confirmSection = dialogView.findViewById(R.id.confirm_password_section);

        View[] currentDots = {
                dialogView.findViewById(R.id.current_dot1),
                dialogView.findViewById(R.id.current_dot2),
                dialogView.findViewById(R.id.current_dot3),
                dialogView.findViewById(R.id.current_dot4)
        };
        View[] newDots = {
                dialogView.findViewById(R.id.new_dot1),
                dialogView.findViewById(R.id.new_dot2),
                dialogView.findViewById(R.id.new_dot3),
                dialogView.findViewById(R.id.new_dot4)
        };
        View[] confirmDots = {
                dialogView.findViewById(R.id.confirm_dot1),
                dialogView.findViewById(R.id.confirm_dot2),
                dialogView.findViewById(R.id.confirm_dot3),
                dialogView.findViewById(R.id.confirm_dot4)
        };

        StringBuilder currentPassword = new StringBuilder();
        StringBuilder newPassword = new StringBuilder();
        StringBuilder confirmPassword = new StringBuilder();
        // A one-element array, so that lambdas, listener objects and delayed tasks can all change
        // the stage they share.
        final int[] stage = {0};

        // The ten digit buttons are bound the same way. Only the id and the digit string differ,
        // and every listener shares the same buffers and stage.
        bindKeypadButton(dialogView, R.id.btn_0, "0", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_1, "1", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_2, "2", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_3, "3", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_4, "4", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_5, "5", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_6, "6", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_7, "7", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_8, "8", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);
        bindKeypadButton(dialogView, R.id.btn_9, "9", currentPassword, newPassword, confirmPassword, currentDots, newDots, confirmDots, stage, newSection, confirmSection, dialog);

        ((TextView) dialogView.findViewById(R.id.btn_clear)).setOnClickListener(v -> handlePinDelete(stage, currentPassword, currentDots, newPassword, newDots, confirmPassword, confirmDots, v));
        ((TextView) dialogView.findViewById(R.id.btn_save)).setOnClickListener(new SaveClickListener(this, stage, confirmPassword, currentPassword, newPassword, dialog));
    }

    /**
     * Creates a DigitClickListener per button that carries the full shared PIN state. The dialog
     * argument is not passed on.
     */
    private void bindKeypadButton(View dialogView, int viewId, String digit, StringBuilder currentPassword, StringBuilder newPassword, StringBuilder confirmPassword, View[] currentDots, View[] newDots, View[] confirmDots, int[] stage, View newSection, View confirmSection, AlertDialog dialog) {
        ((TextView) dialogView.findViewById(viewId)).setOnClickListener(new DigitClickListener(this, stage, currentPassword, digit, currentDots, newSection, newPassword, newDots, confirmSection, confirmPassword, confirmDots));
    }

    /**
     * Appends the digit to the entry of the current stage, capped at four characters. For example,
     * at stage 0 with "12", pressing 3 gives "123" and three lit dots, pressing 4 gives "1234" and
     * posts the check, and pressing 5 is ignored.
     */
    private void handlePinDigit(int[] stage, StringBuilder currentPassword, String digit, View[] currentDots, View newSection, StringBuilder newPassword, View[] newDots, View confirmSection, StringBuilder confirmPassword, View[] confirmDots, View dialogView) {
        switch (stage[0]) {
            case 0:
                if (currentPassword.length() < 4) {
                    currentPassword.append(digit);
                    updatePinDots(currentDots, currentPassword.length());
                    if (currentPassword.length() == 4) {
                        // The current PIN is checked 200 ms after the fourth digit, through a
                        // delayed task given the same buffer, stage, section and dots.
                        new Handler(Looper.getMainLooper()).postDelayed(new DownloadErrorTask(this, currentPassword, stage, newSection, currentDots, 1), 200);
                    }
                }
                break;
            case 1:
                if (newPassword.length() < 4) {
                    newPassword.append(digit);
                    updatePinDots(newDots, newPassword.length());
                    if (newPassword.length() == 4) {
                        // 200 ms after the fourth digit of the new PIN, an ErrorRunnable holding
                        // stage and the confirm section is posted.
                        new Handler(Looper.getMainLooper()).postDelayed(new ErrorRunnable(13, stage, confirmSection), 200);
                    }
                }
                break;
            case 2:
                if (confirmPassword.length() < 4) {
                    confirmPassword.append(digit);
                    updatePinDots(confirmDots, confirmPassword.length());
                    if (confirmPassword.length() == 4) {
                        // A mismatch returns to the new-PIN step; resetPin clears both entries
                        // once the red flash ends.
                        if (!confirmPassword.toString().equals(newPassword.toString())) stage[0] = 1;
                        // Posted after any change of stage. During the delay, new digits go to the
                        // new-PIN entry, which still holds four characters and so ignores them.
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedUpdateTask(this, newPassword, confirmPassword, confirmDots, newDots, 0), 200);
                    }
                }
                break;
        }
    }

    /**
     * Deletes only within the current stage's entry. It never steps back to an earlier stage, and
     * it does nothing on an empty entry.
     */
    private void handlePinDelete(int[] stage, StringBuilder currentPassword, View[] currentDots, StringBuilder newPassword, View[] newDots, StringBuilder confirmPassword, View[] confirmDots, View dialogView) {
        switch (stage[0]) {
            case 0:
                if (currentPassword.length() > 0) {
                    currentPassword.deleteCharAt(currentPassword.length() - 1);
                    updatePinDots(currentDots, currentPassword.length());
                }
                break;
            case 1:
                if (newPassword.length() > 0) {
                    newPassword.deleteCharAt(newPassword.length() - 1);
                    updatePinDots(newDots, newPassword.length());
                }
                break;
            case 2:
                if (confirmPassword.length() > 0) {
                    confirmPassword.deleteCharAt(confirmPassword.length() - 1);
                    updatePinDots(confirmDots, confirmPassword.length());
                }
                break;
        }
    }

    /**
     * Save does nothing until the confirmation stage holds four digits. After a mismatch, stage is
     * back at 1, so Save is ignored until a new pair is entered.
     */
    private void savePinIfReady(int[] stage, StringBuilder confirmPassword, StringBuilder currentPassword, StringBuilder newPassword, AlertDialog dialog, View dialogView) {
        if (stage[0] == 2 && confirmPassword.length() == 4) {
            changeParentalPassword(currentPassword.toString(), newPassword.toString(), confirmPassword.toString(), dialog);
        }
    }

    /**
     * Moves to the confirmation step and reveals its row of dots.
     */
    private static void advanceToConfirmStage(int[] stage, View confirmSection) {
        stage[0] = 2;
        confirmSection.setVisibility(View.VISIBLE);
    }

    /**
     * Every dot keeps the same drawable, and filled versus empty shows only through alpha. With
     * length 2, dots 0 and 1 are opaque and dots 2 and 3 are at 0.3. Setting the background
     * resource also replaces any solid color left by the flash methods.
     */
    private void updatePinDots(View[] dots, int length) {
        for (int i = 0; i < dots.length; i++) {
            if (i < length) {
                dots[i].setBackgroundResource(R.drawable.password_parental);
                dots[i].setAlpha(1.0f);
            } else {
                dots[i].setBackgroundResource(R.drawable.password_parental);
                dots[i].setAlpha(0.3f);
            }
        }
    }

    /**
     * verifyPinEntry sets stage to 1 on a match, so reading stage afterwards tells whether the
     * entry was accepted.
     */
    private void checkPinEntry(StringBuilder currentPassword, int[] stage, View newSection, View[] currentDots) {
        verifyPinEntry(currentPassword.toString(), stage, newSection, currentDots);
        // A wrong PIN stays at stage 0 and its digits are dropped, so it can be typed again.
        if (stage[0] == 0) currentPassword.setLength(0);
    }

    /**
     * Compares with the stored parental_password, falling back to the default in code when none
     * has been saved. A match reveals the new-PIN row, and a miss only flashes the dots.
     */
    private void verifyPinEntry(String currentPin, int[] stage, View newSection, View[] currentDots) {
        String savedPassword = prefs.getString("parental_password", "0000");

        if (currentPin.equals(savedPassword)) {
            resetPinDotColors(currentDots);
            stage[0] = 1;
            newSection.setVisibility(View.VISIBLE);
        } else {
            flashPinErrors(currentDots);
        }
    }

    /**
     * Paints every non-null dot with the same solid color that markPinDotsValid uses.
     */
    private void resetPinDotColors(View[] dots) {
        for (View dot : dots) {
            if (dot != null) dot.setBackgroundColor(0xFF4CAF50);
        }
    }

    /**
     * Paints the dots in the error color, then posts, one second later, an ErrorRunnable holding
     * this fragment and the dots.
     */
    private void flashPinErrors(View[] dots) {
        for (View dot : dots) {
            if (dot != null) dot.setBackgroundColor(0xFFFF4444);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new ErrorRunnable(14, this, dots), 1000);
    }

    /**
     * Compares the two entries as strings. Equal entries turn the confirmation dots the success
     * color, and unequal ones flash both rows.
     */
    private void checkNewPinMatch(StringBuilder newPassword, StringBuilder confirmPassword, View[] confirmDots, View[] newDots) {
        if (newPassword.toString().equals(confirmPassword.toString())) {
            markPinDotsValid(confirmDots);
        } else {
            flashPinMismatch(newDots, confirmDots, newPassword, confirmPassword);
        }
    }

    private void markPinDotsValid(View[] dots) {
        for (View dot : dots) {
            if (dot != null) dot.setBackgroundColor(0xFF4CAF50);
        }
    }

    /**
     * Both rows take the error color. After one second, a DelayedUpdateTask gets the two buffers,
     * with the dot arrays in the opposite order from the call in handlePinDigit.
     */
    private void flashPinMismatch(View[] newDots, View[] confirmDots, StringBuilder newPassword, StringBuilder confirmPassword) {
        for (View dot : newDots) {
            if (dot != null) dot.setBackgroundColor(0xFFFF4444);
        }
        for (View dot : confirmDots) {
            if (dot != null) dot.setBackgroundColor(0xFFFF4444);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedUpdateTask(this, newPassword, confirmPassword, newDots, confirmDots, 1), 1000);
    }

    private void resetPinViews(View[] dots) {
        updatePinDots(dots, 0);
    }

    /**
     * Empties both buffers and fades their dots. It does not change stage, which the caller sets.
     */
    private void resetPin(StringBuilder current, StringBuilder newPass, View[] currentDots, View[] newDots) {
        current.setLength(0);
        newPass.setLength(0);
        updatePinDots(currentDots, 0);
        updatePinDots(newDots, 0);
    }

    /**
     * The checks run in this order: current PIN against the stored one, new against confirmation,
     * then exactly four characters that are all digits. For example, "12a4" passes the length test
     * but fails the digit test. Any failure shows a toast and leaves the dialog open.
     */
    private void changeParentalPassword(String current, String newPass, String confirm, AlertDialog dialog) {
        String savedPassword = prefs.getString("parental_password", "0000");

        if (!current.equals(savedPassword)) {
            Toast.makeText(requireContext(), "Senha atual incorreta", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPass.equals(confirm)) {
            Toast.makeText(requireContext(), "Senhas não coincidem", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPass.length() != 4 || !newPass.matches("\\d+")) {
            Toast.makeText(requireContext(), "Senha deve ter 4 dígitos", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("parental_password", newPass);
        // apply updates the in-memory store at once and writes to disk asynchronously, so a
        // following verifyPinEntry already sees the new PIN.
        editor.apply();

        Toast.makeText(requireContext(), "Senha parental alterada com sucesso!", Toast.LENGTH_SHORT).show();
        // The dialog closes only after a successful save.
        dialog.dismiss();
    }

    /**
     * Each helper catches its own exceptions, so the outer catch sees only what escapes
     * startInitialTask or the toast. The steps run in sequence, and favorites are removed before
     * the full UserPrefs reset.
     */
    private void clearAllData() {
        try {
            clearFavorites();
            clearContinueWatching();
            clearEpisodeCaches();
            resetPreferencesKeepingSettings();
            // Starts a UiStatusTask on a new background thread after the stores are cleared.
            startInitialTask();
            Toast.makeText(requireContext(), "🗑️ Histórico e cache limpos com sucesso!\n\n📺 Histórico do Live\n🎬 Continue Assistindo\n💾 Cache do app", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(requireContext(), "❌ Erro ao limpar dados: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes only favorite_channels from UserPrefs. The reset that follows clears all keys not
     * kept there anyway.
     */
    private void clearFavorites() {
        try {
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove("favorite_channels");
            edit.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Empties the whole continue_watching store, not single entries.
     */
    private void clearContinueWatching() {
        try {
            requireActivity().getSharedPreferences("continue_watching", Context.MODE_PRIVATE).edit().clear().apply();
        } catch (Exception e) {
        }
    }

    /**
     * Both episode stores are emptied in full.
     */
    private void clearEpisodeCaches() {
        try {
            requireActivity().getSharedPreferences("episode_progress", Context.MODE_PRIVATE).edit().clear().apply();
            requireActivity().getSharedPreferences("episode_durations", Context.MODE_PRIVATE).edit().clear().apply();
        } catch (Exception e) {
        }
    }

    /**
     * Clears UserPrefs but writes back login, session keys, endpoints, account data, language and
     * parental PIN, so clearing data does not log the user out. The player choice lives in
     * PlayerPreferences and is not touched. Any other key, including a pending-install record, is
     * lost. Stored values are kept as strings, and missing ones come back as "" (or "0000" for the
     * PIN and the default language).
     */
    private void resetPreferencesKeepingSettings() {
        // Every value is read before editor.clear. In a SharedPreferences editor, clear takes
        // effect before the puts of the same commit, whatever the call order, so the values
        // written back survive.
        try {
            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");
            String token = prefs.getString("token", "");
            String authUrl = prefs.getString("auth_url", "");
            String authUrlSdk = prefs.getString("auth_url_sdk", "");
            String sessionKey = prefs.getString("session_key", "");
            String userId = prefs.getString("user_id", "");
            String peerId = prefs.getString("peer_id", "");
            String domainSuffix = prefs.getString("domain_suffix", "");
            String mkBroker = prefs.getString("mk_broker", "");
            String chUrl = prefs.getString("ch_url", "");
            String epgUrl = prefs.getString("epg_url", "");
            String updateUrl = prefs.getString("update_url", "");
            // The language falls back to LocaleHelper's default rather than an empty string.
            String language = prefs.getString("selected_language", LocaleHelper.getDefaultLanguage());
            String parentalPassword = prefs.getString("parental_password", "0000");
            // The account data Home shows and the service addresses DeviceGuard and VodRepository
            // read, as the sign-in saved them.
            String[] accountKeys = {"user_name", "end_time", "service_json", "logo_avatar", "event_url",
                    "message_url", "vod_url", "report_url", "reseller"};
            // Values are held in an array at the same index as their key, so the loop below writes
            // each one back under its own key.
            String[] accountValues = new String[accountKeys.length];
            for (int i = 0; i < accountKeys.length; i++) accountValues[i] = prefs.getString(accountKeys[i], "");

            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putString("username", username);
            editor.putString("password", password);
            editor.putString("token", token);
            editor.putString("auth_url", authUrl);
            editor.putString("auth_url_sdk", authUrlSdk);
            editor.putString("session_key", sessionKey);
            editor.putString("user_id", userId);
            editor.putString("peer_id", peerId);
            editor.putString("domain_suffix", domainSuffix);
            editor.putString("mk_broker", mkBroker);
            editor.putString("ch_url", chUrl);
            editor.putString("epg_url", epgUrl);
            editor.putString("update_url", updateUrl);
            editor.putString("selected_language", language);
            editor.putString("parental_password", parentalPassword);
            for (int i = 0; i < accountKeys.length; i++) editor.putString(accountKeys[i], accountValues[i]);
            editor.apply();

            checkMainActivity();
        } catch (Exception e) {
        }
    }

    private void checkMainActivity() {
        try {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wipes all of UserPrefs, including the parental PIN, the language and any pending-install
     * record, then opens LoginActivity and finishes the host. The continue-watching and episode
     * stores are not touched.
     */
    private void logoutAndRestart() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    /**
     * Clears only Glide's memory caches. Glide requires this call on the main thread.
     */
    private void clearImageCaches() {
        Context context = requireContext();
        com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(context);
        glide.clearMemory();
    }

    /**
     * Glide's disk cache must be cleared off the main thread. On the main thread clearDiskCache
     * throws, the catch swallows it, and nothing is cleared.
     */
    private void clearDiskImageCache() {
        try {
            Context context = requireContext();
            com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(context);
            glide.clearDiskCache();
            // Posts a UiStatusTask to the UI thread once the disk cache call returns.
            requireActivity().runOnUiThread(new UiStatusTask(this, 9));
        } catch (Exception e) {
        }
    }

    // ============ SISTEMA DE ATUALIZAÇÃO ============

    private void updateVersionLabel() {
        // Shows the installed versionName. If the package lookup throws, "1.0.0" is shown in its
        // place.
        try {
            PackageManager pm = requireContext().getPackageManager();
            String version = pm.getPackageInfo(requireContext().getPackageName(), 0).versionName;
            updateText.setText(getString(R.string.current_version, version));
        } catch (Exception e) {
            updateText.setText(getString(R.string.current_version, "1.0.0"));
        }
    }


    /**
     * Runs a UiStatusTask on a new thread, so nothing started here blocks the UI thread.
     */
    private void startUpdateCheck() {
        new Thread(new UiStatusTask(this, 1)).start();
    }

    /**
     * Blocking. The response is tried first as an object with code and release, then as an array
     * whose first element holds release. For example,
     * {"code":0,"release":{"versionName":"2.1",...}} with version 2.0 installed posts
     * UpdateDialogTask with 0, and [{"release":{...}}] with the same data posts it with 1.
     */
    private void checkForUpdates() {
        try {
            // The URL comes from DeviceGuard rather than the update_url key in UserPrefs.
            String updateUrl = DeviceGuard.getUpdateUrl();

            // A null or empty URL, or one containing "api.example", counts as not configured, and
            // no request is sent.
            if (updateUrl == null || updateUrl.isEmpty() || updateUrl.contains("api.example")) {
                requireActivity().runOnUiThread(new UiStatusTask(this, 2));
                return;
            }

            String savedToken = prefs.getString("token", "");

            Request.Builder requestBuilder = new Request.Builder()
                    .url(updateUrl)
                    .addHeader("User-Agent", API_USER_AGENT)
                    .addHeader("Accept", "application/json");
            // Authorization is added only when a token is stored, so a device without a saved
            // token still sends the request, without it.
            if (!savedToken.isEmpty()) {
                requestBuilder.addHeader("Authorization", "Bearer " + savedToken);
            }

            Request request = requestBuilder.build();
            Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful() && response.body() != null) {
                // Reads the whole body into a string, so the same text can be parsed twice below.
                String json = response.body().string();
                // Set once the response was understood; otherwise the generic error is shown
                boolean handled = false;

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing code reads as -1. An object without code is therefore rejected
                    // here with its own message and never reaches the array attempt.
                    if (jsonObject.optInt("code", -1) != 0) {
                        requireActivity().runOnUiThread(new UiStatusTask(this, 3));
                        return;
                    }

                    // A missing release makes getJSONObject throw. The exception is swallowed, the
                    // array parse of object text then fails too, and the generic error follows.
                    JSONObject release = jsonObject.getJSONObject("release");
                    String latestVersion = release.optString("versionName", "");
                    String downloadUrl = release.optString("url", "");
                    long size = release.optLong("size", 0);
                    // The changelog falls back to a text built from the version name.
                    String changelog = release.optString("changeLog", "Novidades da versão " + latestVersion);

                    String currentVersion = getCurrentVersionName();

                    // The versions are compared as exact strings, so "2.0" against "2.0.0" counts
                    // as different and opens the dialog.
                    if (latestVersion.isEmpty() || latestVersion.equals(currentVersion)) {
                        handled = true;
                    } else {
                        requireActivity().runOnUiThread(new UpdateDialogTask(this, latestVersion, downloadUrl, size, changelog, 0));
                        return;
                    }
                } catch (Exception e1) {
                }

                if (!handled) {
                    try {
                        // Non-array text makes this constructor throw, which is caught below, with
                        // handled still false.
                        JSONArray jsonArray = new JSONArray(json);
                        if (jsonArray.length() > 0) {
                            JSONObject release = jsonArray.getJSONObject(0).getJSONObject("release");
                            String latestVersion = release.optString("versionName", "");
                            String downloadUrl = release.optString("url", "");
                            long size = release.optLong("size", 0);
                            String changelog = release.optString("changeLog", "Novidades da versão " + latestVersion);

                            String currentVersion = getCurrentVersionName();
                            if (latestVersion.isEmpty() || latestVersion.equals(currentVersion)) {
                                handled = true;
                            } else {
                                requireActivity().runOnUiThread(new UpdateDialogTask(this, latestVersion, downloadUrl, size, changelog, 1));
                                return;
                            }
                        } else {
                            // An empty array gets its own message and return.
                            requireActivity().runOnUiThread(new UiStatusTask(this, 4));
                            return;
                        }
                    } catch (Exception e2) {
                    }

                    if (!handled) {
                        // Reached when neither form could be read, for example for plain text or
                        // an object that lacks release.
                        requireActivity().runOnUiThread(new UiStatusTask(this, 5));
                        return;
                    }
                }
            } else {
                // On a non-2xx status or a missing body, the response is closed and an error task
                // is posted.
                response.code();
                response.close();
                requireActivity().runOnUiThread(new UiStatusTask(this, 6));
                return;
            }
        } catch (Exception e) {
            // The user may have left the screen while the request ran: the fragment then has no
            // activity, and the message is dropped.
            if (isAdded()) requireActivity().runOnUiThread(new UiStatusTask(this, 7));
            return;
        }

        // Reached only when the server's version equals the installed one (or names none). Error
        // paths return after their own message.
        if (isAdded()) requireActivity().runOnUiThread(new UiStatusTask(this, 8));
    }


    /**
     * Falls back to a fixed word when the package is not found. That word never matches a server
     * version, so the comparison in checkForUpdates then always offers the update.
     */
    private String getCurrentVersionName() {
        try {
            PackageManager pm = requireContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(requireContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Desconhecida";
        }
    }


    /**
     * Must run on the UI thread. The dialog cannot be cancelled, so back presses do not close it;
     * only a button or one of the failure handlers dismisses it.
     */
    private void showUpdateDialog(String latestVersion, String downloadUrl, long size, String changelog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_update, null);
        builder.setView(view);

        TextView currentVersionText = view.findViewById(R.id.current_version);
        TextView newVersionText = view.findViewById(R.id.new_version);
        TextView changelogText = view.findViewById(R.id.changelog_text);
        ProgressBar progressBar = view.findViewById(R.id.update_progress_bar);
        TextView statusText = view.findViewById(R.id.update_progress_text);
        Button primaryButton = view.findViewById(R.id.button_later);
        Button secondaryButton = view.findViewById(R.id.button_update);

        currentVersionText.setText("Versão atual: " + getCurrentVersionName());
        newVersionText.setText("Nova versão: " + latestVersion);
        changelogText.setText(changelog);

        // updateDialog is replaced with each new dialog, so the handlers always dismiss the latest
        // one.
        updateDialog = builder.create();
        updateDialog.setCancelable(false);

        primaryButton.setOnClickListener(new ClickListener(this, 6));
        // The download starts from UpdateClickListener, which gets everything startDownload needs,
        // including version and changelog for the pending record.
        secondaryButton.setOnClickListener(new UpdateClickListener(size, secondaryButton, primaryButton, progressBar, statusText, this, downloadUrl, latestVersion, changelog));

        updateDialog.show();
    }


    /**
     * Disables both buttons, so one dialog cannot start two downloads. It then steps the bar 10,
     * 12, 14, 16, 18, 20 at 200 ms each on a worker thread, about 1.2 s, before the real download
     * is set up.
     */
    private void startDownload(Button secondaryButton, Button primaryButton, ProgressBar progressBar, TextView statusText, String downloadUrl, long size, String latestVersion, String changelog, View dialogView) {
        secondaryButton.setEnabled(false);
        primaryButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

        progressBar.setMax(100);
        progressBar.setProgress(10);
        statusText.setText("📥 Iniciando download...");

        // Invalidates the dialog's decor view, so the newly shown bar and text are redrawn.
        if (updateDialog != null && updateDialog.getWindow() != null) {
            updateDialog.getWindow().getDecorView().invalidate();
        }

        new Thread(() -> {
            try {
                for (int i = 10; i <= 20; i += 2) {
                    final int progress = i;
                    requireActivity().runOnUiThread(new ProgressTask(progressBar, progress, statusText, 1));
                    Thread.sleep(200);
                }

                requireActivity().runOnUiThread(new StatusUpdateTask(statusText, 1));

                // The fields are written from the worker thread and read later by the permission
                // callback and the failure handlers on the UI thread.
                this.downloadUrl = downloadUrl;
                this.downloadSize = size;
                this.progressBar = progressBar;
                this.statusText = statusText;
                this.primaryButton = secondaryButton;
                this.secondaryButton = primaryButton;
                this.fileName = getFileNameFromUrl(downloadUrl);
                // Writes a pending record with an empty path. checkPendingInstall ignores records
                // without a path until finishDownloadAndPrompt saves the real one.
                savePendingInstall("", latestVersion, changelog);

                // Below Android 10, writing to the public Downloads folder needs
                // WRITE_EXTERNAL_STORAGE. Without it, the permission launcher takes over and its
                // callback resumes with startUpdateDownload.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requireActivity().runOnUiThread(new StatusUpdateTask(statusText, 2));
                        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }

                startUpdateDownload(downloadUrl, size, progressBar, statusText, secondaryButton, primaryButton);

            } catch (Exception e) {
                // Any exception, including a sleep interruption or requireActivity on a detached
                // fragment, posts an ErrorTask to re-enable the buttons and show the message.
                requireActivity().runOnUiThread(new ErrorTask(statusText, e, secondaryButton, primaryButton, 1));
            }
        }).start();
    }

    private String getFileNameFromUrl(String url) {
        if (url == null || url.isEmpty()) return "update_" + System.currentTimeMillis() + ".apk";
        String[] segments = url.split("/");
        String fileName = segments[segments.length - 1];
        if (fileName == null || fileName.isEmpty()) {
            fileName = "update_" + System.currentTimeMillis() + ".apk";
        }
        return fileName;
    }

    /**
     * Posts a ProgressUiTask, then steps 25, 30, 35, 40 at 300 ms each on a worker thread, about
     * 1.2 s, before handing over to DownloadManager.
     */
    private void startUpdateDownload(String downloadUrl, long size, ProgressBar progressBar, TextView statusText, Button primaryButton, Button secondaryButton) {
        requireActivity().runOnUiThread(new ProgressUiTask(progressBar, statusText));

        new Thread(() -> {
            try {
                for (int i = 25; i <= 40; i += 5) {
                    final int progress = i;
                    requireActivity().runOnUiThread(new ProgressTask(progressBar, progress, statusText, 0));
                    Thread.sleep(300);
                }

                requireActivity().runOnUiThread(new ProgressUiTask(statusText, progressBar));

                // Still on the worker thread, so enqueue and the receiver registration below run
                // off the UI thread.
                startDownloadManager(downloadUrl, size, progressBar, statusText, primaryButton, secondaryButton);

            } catch (Exception e) {
                requireActivity().runOnUiThread(new ErrorTask(statusText, e, primaryButton, secondaryButton, 0));
            }
        }).start();
    }

    /**
     * Asks DownloadManager to save into Downloads/<fileName>, shows a notification that stays
     * after completion, and allows Wi-Fi and mobile data, including metered and roaming networks.
     */
    private void startDownloadManager(String downloadUrl, long size, ProgressBar progressBar, TextView statusText, Button primaryButton, Button secondaryButton) {
        try {
            // Uri.parse does not validate, so a malformed URL fails at enqueue and is caught
            // below.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle("Atualização do P2P BinStream");
            request.setDescription("Baixando nova versão do aplicativo...");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);

            // downloadId is set before the receiver is registered, so any broadcast arriving
            // afterwards is compared with this download's id.
            downloadId = downloadManager.enqueue(request);

            registerDownloadReceiver();
            // Starts a ContentUpdateTask on a new thread with the bar, the status text and 21.
            new Thread(new ContentUpdateTask(this, progressBar, statusText, 21)).start();

        } catch (Exception e) {
            // Failures while enqueuing post a DownloadErrorTask with the given widgets and the
            // exception.
            requireActivity().runOnUiThread(new DownloadErrorTask(this, statusText, primaryButton, secondaryButton, e, 0));
        }
    }

    // ============ BROADCAST RECEIVER ============

    private void registerDownloadReceiver() {
        // Registered at most once per view. Later downloads reuse it, and it always compares
        // against the current downloadId field.
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (receivedId == downloadId) {
                        // Broadcasts for other downloads are ignored, and matching ones lead to a
                        // status query rather than being taken as success.
                        queryDownloadStatus(context, receivedId);
                    }
                }
            };

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            try {
                // Registration failures are swallowed, and downloadReceiver stays set.
                ContextCompat.registerReceiver(requireContext(), downloadReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The completion broadcast also fires for failed downloads, so the row's status decides the
     * outcome. SUCCESSFUL and FAILED each have their own task, and pending, running or paused rows
     * take the default branch.
     */
    private void queryDownloadStatus(Context context, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        // try-with-resources closes the cursor on every path, including the early return when no
        // row matches.
        try (Cursor c = downloadManager.query(query)) {
            if (!c.moveToFirst()) {
                // No row means DownloadManager no longer knows the id, for example after the
                // download was removed.
                requireActivity().runOnUiThread(new UiStatusTask(this, 12));
                return;
            }

            int statusIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(statusIndex);
            int reasonIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
            // reason is read for every status but used only in the FAILED branch.
            int reason = c.getInt(reasonIndex);

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    requireActivity().runOnUiThread(new UiStatusTask(this, 10));
                    break;
                case DownloadManager.STATUS_FAILED:
                    requireActivity().runOnUiThread(new DownloadStatusTask(reason, 2, this));
                    break;
                default:
                    requireActivity().runOnUiThread(new UiStatusTask(this, 11));
                    break;
            }
        } catch (Exception e) {
            // Exceptions from the query or from a missing column post an ErrorRunnable carrying
            // the exception.
            requireActivity().runOnUiThread(new ErrorRunnable(15, this, e));
        }
    }

    /**
     * Walks through fixed values 50 to 90 with one-second pauses. It stops at the first
     * exception, for example when the fragment is detached and requireActivity throws. It never
     * reaches 100: the install dialog waits for DownloadManager's completion broadcast.
     */
    private void simulateProgress(ProgressBar progressBar, TextView statusText) {
        int[] progressValues = {50, 60, 70, 80, 90};

        for (int progress : progressValues) {
            try {
                final int currentProgress = progress;
                // Each step is posted to the UI thread, while the sleep keeps the worker thread
                // busy between steps.
                requireActivity().runOnUiThread(() -> updateDownloadProgress(progressBar, currentProgress, statusText));
                Thread.sleep(1000);
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Values below 100 only change the text. At 100 or more, the text changes to done, the update
     * dialog is dismissed and the install prompt opens.
     */
    private void updateDownloadProgress(ProgressBar progressBar, int progress, TextView statusText) {
        progressBar.setProgress(progress);

        if (progress < 100) {
            statusText.setText("📥 Baixando... (" + progress + "%)");
        } else {
            statusText.setText("✅ Download concluído!");

            if (updateDialog != null) {
                updateDialog.dismiss();
            }
            showInstallDialog();
        }
    }

    /**
     * Returns while the prompt is showing. Otherwise a new prompt is built that cannot be
     * cancelled, so the user must pick one of its two buttons.
     */
    private void showInstallDialog() {
        if (installDialog != null && installDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_install, null);
        builder.setView(view);

        Button cancelButton = view.findViewById(R.id.button_cancel);
        Button installButton = view.findViewById(R.id.button_install);

        installDialog = builder.create();
        installDialog.setCancelable(false);

        // The cancel button gets ClickListener with 7 and the install button gets it with 8.
        cancelButton.setOnClickListener(new ClickListener(this, 7));
        installButton.setOnClickListener(new ClickListener(this, 8));

        installDialog.show();
    }

    /**
     * When installs from this app are not allowed, the prompt closes and the settings screen
     * opens. installPermissionLauncher's callback then checks the pending record again. Otherwise
     * the installer starts with the current apkUri.
     */
    private void onInstallConfirmed(View v) {
        boolean canInstall = canInstallUnknownApps();

        if (!canInstall) {
            installDialog.dismiss();
            openUnknownSourcesSettings();
        } else {
            Objects.toString(apkUri);
            installDialog.dismiss();
            launchInstaller(requireContext(), apkUri);
        }
    }

    /**
     * From Android 8, the per-app canRequestPackageInstalls is used. Earlier versions read the
     * global INSTALL_NON_MARKET_APPS setting, where a missing value counts as 0 and so as not
     * allowed.
     */
    private boolean canInstallUnknownApps() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return requireContext().getPackageManager().canRequestPackageInstalls();
        } else {
            return Settings.Secure.getInt(requireContext().getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        }
    }

    /**
     * From Android 8, the per-app screen for this package opens. Earlier versions open the general
     * security settings. Either way, the return goes through installPermissionLauncher.
     */
    private void openUnknownSourcesSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            installPermissionLauncher.launch(intent);
        } else {
            Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
            installPermissionLauncher.launch(intent);
        }
    }


    /**
     * Drops the pending record, so onResume does not reopen the prompt. The APK file in Downloads
     * is not deleted.
     */
    private void handleInstallLater(View v) {
        installDialog.dismiss();
        clearPendingInstall();
    }

    private void dismissUpdateDialog(View v) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts when the flag is set. A record whose path is still empty makes
        // checkPendingInstall return false and keeps the record.
        boolean pendingInstall = prefs.getBoolean("apk_pending_install", false);
        if (pendingInstall) {
            checkPendingInstall();
        }
    }

    /**
     * Needs both the flag and a non-empty path. A missing file clears the record, and a signer
     * mismatch clears it and shows a toast. Otherwise, if installs are allowed, the installer
     * starts and the record is cleared; if not, the prompt opens and the record stays. Returns
     * true only when a verified file was found.
     */
    private boolean checkPendingInstall() {
        boolean pendingInstall = prefs.getBoolean("apk_pending_install", false);
        String apkPath = prefs.getString("apk_file_path", "");

        if (pendingInstall && !apkPath.isEmpty()) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                if (!isSignedLikeThisApp(apkFile)) {
                    clearPendingInstall();
                    Toast.makeText(requireContext(), "Arquivo de atualização inválido", Toast.LENGTH_LONG).show();
                    return false;
                }
                // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
                // outside the paths configured for that authority.
                apkUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", apkFile);

                boolean canInstall = canInstallUnknownApps();

                if (canInstall) {
                    launchInstaller(requireContext(), apkUri);
                    clearPendingInstall();
                } else {
                    showInstallDialog();
                }
                return true;
            } else {
                clearPendingInstall();
            }
        }
        return false;
    }

    /**
     * Accepts only an archive whose package name equals this app's. From Android 9, the archive's
     * signers must include every current signer of the installed app. Earlier versions require the
     * two signature sets to be equal. Any exception, such as an unreadable file, returns false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            Context context = requireContext();
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES);
                PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (archiveInfo == null || archiveInfo.signingInfo == null || installedInfo.signingInfo == null
                        || !packageName.equals(archiveInfo.packageName)) {
                    return false;
                }
                // With several signers, the APK contents signers are used. Otherwise the signing
                // certificate history is used, which also lists earlier certificates of a rotated
                // key.
                Signature[] archiveSigners = archiveInfo.signingInfo.hasMultipleSigners()
                        ? archiveInfo.signingInfo.getApkContentsSigners()
                        : archiveInfo.signingInfo.getSigningCertificateHistory();
                Signature[] ownSigners = installedInfo.signingInfo.getApkContentsSigners();
                // For example, an installed app signed by A matches an archive whose history is
                // [A0, A], but not one whose history is [B].
                return archiveSigners != null && ownSigners != null && ownSigners.length > 0
                        && new HashSet<>(Arrays.asList(archiveSigners)).containsAll(Arrays.asList(ownSigners));
            }
            PackageInfo legacyArchiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo legacyInstalledInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (legacyArchiveInfo == null || !packageName.equals(legacyArchiveInfo.packageName)
                    || legacyArchiveInfo.signatures == null || legacyInstalledInfo.signatures == null
                    || legacyInstalledInfo.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores order and collapses duplicates, so [A, B] equals [B, A].
            return new HashSet<>(Arrays.asList(legacyArchiveInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(legacyInstalledInfo.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * All four keys go into one editor, so the flag, path, version and changelog change together.
     */
    private void savePendingInstall(String filePath, String version, String changelog) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("apk_pending_install", true);
        editor.putString("apk_file_path", filePath);
        editor.putString("update_version", version);
        editor.putString("update_changelog", changelog);
        editor.apply();
    }

    /**
     * Removes the same four keys that savePendingInstall writes. The downloaded file itself stays.
     */
    private void clearPendingInstall() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("apk_pending_install");
        editor.remove("apk_file_path");
        editor.remove("update_version");
        editor.remove("update_changelog");
        editor.apply();
    }


    /**
     * ACTION_VIEW on the content URI with a read grant, so the installer can read the file through
     * FileProvider. If launching throws, for example when no activity handles the intent, a toast
     * appears and the prompt reopens.
     */
    private void launchInstaller(Context context, Uri apkUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setData(apkUri);

            installLauncher.launch(intent);
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Erro ao iniciar a instalação", Toast.LENGTH_SHORT).show();
            showInstallDialog();
        }
    }

    /**
     * The path is rebuilt as the public Downloads folder plus fileName, the same destination
     * startDownloadManager gave DownloadManager. The update dialog is dismissed first, so a file
     * that fails verification only clears the record and shows a toast.
     */
    private void finishDownloadAndPrompt() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File apkFile = new File(downloadsDir, fileName);
        if (!isSignedLikeThisApp(apkFile)) {
            clearPendingInstall();
            Toast.makeText(requireContext(), "Arquivo de atualização inválido", Toast.LENGTH_LONG).show();
            return;
        }
        apkUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", apkFile);
        Objects.toString(apkUri);

        apkFile.length();

        // Version and changelog come from the record startDownload saved, with fixed texts used if
        // it was cleared in between.
        String version = prefs.getString("update_version", "Nova versão");
        String changelog = prefs.getString("update_changelog", "Atualização disponível");
        // Rewrites the record with the real absolute path, so onResume and the launcher callbacks
        // can reach this file later.
        savePendingInstall(apkFile.getAbsolutePath(), version, changelog);

        showInstallDialog();
    }

    /**
     * Reads the widget fields set by startDownload. It restores both buttons, hides the bar and
     * status text, shows the numeric reason in a toast and closes the dialog.
     */
    private void handleDownloadFailed(int reason) {
        statusText.setText("Falha no download (Motivo: " + reason + ")");
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        Toast.makeText(requireContext(), "Falha ao baixar a atualização (Motivo: " + reason + ")", Toast.LENGTH_LONG).show();

        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * The same reset as the other download handlers: buttons enabled, progress hidden, toast shown
     * and dialog dismissed.
     */
    private void handleStoragePermissionDenied() {
        Toast.makeText(requireContext(), "Permissão de armazenamento negada. Não é possível baixar a atualização.", Toast.LENGTH_LONG).show();

        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Reached when the completion broadcast finds the download neither successful nor failed.
     */
    private void handleUnexpectedDownloadStatus() {
        statusText.setText("Erro: Status inesperado do download");
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        Toast.makeText(requireContext(), "Erro: Status inesperado do download", Toast.LENGTH_LONG).show();

        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Reached when the query for downloadId returns no row.
     */
    private void handleDownloadNotFound() {
        statusText.setText("Erro: Download não encontrado");
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        Toast.makeText(requireContext(), "Erro: Download não encontrado", Toast.LENGTH_LONG).show();

        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Reached when the status query itself throws, and the exception's message goes into the
     * toast.
     */
    private void handleDownloadError(Exception e) {
        statusText.setText("Erro no download");
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

        Toast.makeText(requireContext(), "Erro ao baixar a atualização: " + e.getMessage(), Toast.LENGTH_LONG).show();

        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Unlike the handlers above, this one takes the widgets as arguments. It leaves the bar and
     * the error text visible before the dialog is dismissed.
     */
    private void showDownloadStartError(TextView statusText, Button primaryButton, Button secondaryButton, Exception e) {
        statusText.setText("❌ Erro ao iniciar download");
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);

        Toast.makeText(requireContext(), "Erro ao iniciar o download: " + e.getMessage(), Toast.LENGTH_LONG).show();

        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    private static void handleFocusChangeImpl(String itemName, View v, boolean hasFocus) {
    }

    private static void showPreparingDownload(ProgressBar progressBar, int i, TextView statusText) {
        progressBar.setProgress(i);
        statusText.setText("📥 Preparando download... (" + i + "%)");
    }

    /**
     * Sets a fixed value of 25, the same value at which startUpdateDownload's loop begins.
     */
    private static void showConnectingProgress(ProgressBar progressBar, TextView statusText) {
        progressBar.setProgress(25);
        statusText.setText("📥 Conectando ao servidor...");
    }

    /**
     * Sets a fixed value of 45, above the last step of startUpdateDownload's loop.
     */
    private static void showStartingDownload(TextView statusText, ProgressBar progressBar) {
        statusText.setText("📥 Iniciando download...");
        progressBar.setProgress(45);
    }

    private static void showVerifyingPermissions(TextView statusText) {
        statusText.setText("📥 Verificando permissões...");
    }

    private static void showRequestingPermissions(TextView statusText) {
        statusText.setText("📥 Solicitando permissões...");
    }

    /**
     * This method and showUpdateDialogWrap both call showUpdateDialog with the same arguments.
     */
    private void showUpdateDialogDirect(String latestVersion, String downloadUrl, long size, String changelog) {
        showUpdateDialog(latestVersion, downloadUrl, size, changelog);
    }

    private static void showPreparingStatus(ProgressBar progressBar, int i, TextView statusText) {
        progressBar.setProgress(i);
        statusText.setText("📥 Preparando... (" + i + "%)");
    }

    private void showUpdateDialogWrap(String latestVersion, String downloadUrl, long size, String changelog) {
        showUpdateDialog(latestVersion, downloadUrl, size, changelog);
    }

    private void showUpdateErrorToast() {
        Toast.makeText(requireContext(), getString(R.string.update_error), Toast.LENGTH_SHORT).show();
    }

    private void showNoUpdateToast() {
        Toast.makeText(requireContext(), getString(R.string.no_update), Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the exception's message, which can be null and then appears as the word null, and
     * re-enables both buttons so the user can retry or leave.
     */
    private static void showErrorWithMessage(TextView statusText, Exception e, Button secondaryButton, Button primaryButton) {
        statusText.setText("❌ Erro: " + e.getMessage());
        secondaryButton.setEnabled(true);
        primaryButton.setEnabled(true);
    }

    private static void showErrorStatus(TextView statusText, Exception e, Button secondaryButton, Button primaryButton) {
        showErrorWithMessage(statusText, e, secondaryButton, primaryButton);
    }

    private void showGenericUpdateError() {
        Toast.makeText(requireContext(), getString(R.string.update_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the update server returns an empty array.
     */
    private void showNoUpdateAvailable() {
        Toast.makeText(requireContext(), "Erro: Nenhuma atualização disponível", Toast.LENGTH_SHORT).show();
    }

    private void showInvalidApiResponse() {
        Toast.makeText(requireContext(), "Erro: Resposta inválida da API", Toast.LENGTH_SHORT).show();
    }

    private void showInvalidUpdateApiResponse() {
        Toast.makeText(requireContext(), "Erro: Resposta inválida da API de atualização", Toast.LENGTH_SHORT).show();
    }

    private void showUrlsMissing() {
        Toast.makeText(requireContext(), "URLs não configuradas. Faça login novamente.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a UiStatusTask with 0 on a background thread. Any failure to start it is swallowed,
     * so clearAllData still shows its toast.
     */
    private void startInitialTask() {
        try {
            UiStatusTask task = new UiStatusTask(this, 0);
            new Thread(task).start();
        } catch (Exception e) {
        }
    }


    /**
     * Gives focus to the first row. clearDataLayout must already have been found by onCreateView.
     */
    private void requestFirstFocus() {
        clearDataLayout.requestFocus();
    }

    /**
     * Public, so the host can call it after a language change. AppRefresher runs only while a
     * context is attached, and the auto-start label is rebuilt from string resources afterwards.
     */
    public void updateLanguage() {
        try {
            if (getContext() != null) {
                AppRefresher.refresh(getContext());
            }
            refreshAutoStartStatus();
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the receiver, so a completion broadcast no longer reaches this view's widgets.
     * Both dialogs are dismissed and the handler's messages removed. A pending record stays in
     * prefs, but its path is filled only by finishDownloadAndPrompt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (downloadReceiver != null) {
            try {
                requireContext().unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
            }
            // Set to null, so a later view registers a fresh receiver.
            downloadReceiver = null;
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }

        mainHandler.removeCallbacksAndMessages(null);
        MessageHelper.clear();
    }

    @Override
    public void onContentReady() {
        if (clearDataLayout != null) {
            clearDataLayout.post(new UiStatusTask(this, 14));
        }
    }
}
