/*
 * Turns integer error codes into a titled dialog with an icon and a row of action buttons, falling
 * back to a long Toast when the dialog cannot be built or shown. showErrorWithMessage closes any
 * open dialog and sends -210 to the multiple-login dialog. For other codes it looks up the text
 * and lets a non-empty custom message replace it. Each button closes the dialog and then calls the
 * optional listener; the login button also wipes the preferences and opens LoginActivity. Only the
 * latest dialog is tracked, in the dialog field.
 */
package app.channel.list;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.studio.unionp2br.R;
import com.studio.unionp2br.ui.activities.LoginActivity;

public class ErrorDialog {
    /**
     * Supplies strings, the layout inflater, the Dialog and Toast, and is used to start
     * LoginActivity on logout.
     */
    private final Context context;
    /**
     * Cleared in full, every key, when the user chooses to log in again.
     */
    private final SharedPreferences prefs;
    /**
     * The dialog most recently created by showDialog; set to null only when dismissDialog closes a
     * showing dialog.
     */
    private Dialog dialog;
    /**
     * Optional and read at tap time, so a listener set while a dialog is open still receives that
     * dialog's button events; null means buttons only close the dialog.
     */
    private ErrorDialogListener listener;

    /**
     * Receives button outcomes: onLoginAgain after the logout step, onRetry from the Retry button,
     * and onDismiss from every OK button. Closing with the back key calls none of them.
     */
    public interface ErrorDialogListener {
        void onLoginAgain();

        void onRetry();

        void onDismiss();
    }

    /**
     * Nothing is checked here; a null prefs only surfaces on logout, whose catch turns the failure
     * into a Toast.
     */
    public ErrorDialog(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public void setListener(ErrorDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the built-in text for the code, with no custom message.
     */
    public void showError(int errorCode) {
        showErrorWithMessage(errorCode, null);
    }

    public void showErrorWithMessage(int errorCode, String customMessage) {
        // Closes the previous dialog first, so a new error replaces it instead of stacking a
        // second window whose reference the dialog field would lose.
        dismissDialog();

        // Multiple login bypasses the lookup and ignores customMessage; it always shows its own
        // fixed text.
        if (errorCode == -210) {
            showMultipleLoginDialog();
            return;
        }

        ErrorMessage errorMessage = buildErrorMessage(errorCode);

        // Null or empty keeps the built-in message, and only the message is replaced, never the
        // title or icon. For example, -110 with "Timeout" keeps the network error title and
        // refresh icon but shows "Timeout".
        if (customMessage != null && !customMessage.isEmpty()) {
            errorMessage.message = customMessage;
        }

        // The code is passed on because addButtons picks the buttons from it, not from the
        // message.
        showDialog(errorMessage, errorCode);
    }

    /**
     * Behaves exactly like showMultipleLoginDialog.
     */
    public void showMultipleLoginPrompt() {
        showMultipleLoginDialog();
    }

    /**
     * Builds a fresh ErrorMessage on every call from the context's string resources, choosing
     * among generic, network and authentication titles. Several codes share a message: -106, -108
     * and -114 use the memory failure text, -105 and -205 the invalid account text, -113 and -182
     * the broker text, and -181 and -201 the network message.
     */
    private ErrorMessage buildErrorMessage(int errorCode) {
        ErrorMessage msg = new ErrorMessage();

        switch (errorCode) {
            case -100:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_dns_fail);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -101:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_bind_port_fail);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -102:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_service_unavailable);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -103:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_socket_fail);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -104:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.dialog_channel_offline_message);
                msg.iconRes = R.drawable.ic_play;
                break;
            case -105:
                msg.title = context.getString(R.string.dialog_authentication_title);
                msg.message = context.getString(R.string.error_invalid_account);
                msg.iconRes = R.drawable.ic_user;
                break;
            case -106:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_memory_fail);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -107:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_time_sync_fail);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -108:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_memory_fail);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -109:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_buffer_low);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -110:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_stream_timeout);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -111:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_stream_redirect);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -112:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_peer_removed);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -113:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_broker_unavailable);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -114:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_memory_fail);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -120:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_apk_signature_fail);
                msg.iconRes = R.drawable.ic_lock;
                break;
            case -130:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_invalid_tvbus_address);
                msg.iconRes = R.drawable.ic_play;
                break;
            case -181:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.dialog_network_error_message);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -182:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_broker_unavailable);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -183:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.error_mkbroker_timeout);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -201:
                msg.title = context.getString(R.string.dialog_network_error_title);
                msg.message = context.getString(R.string.dialog_network_error_message);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -202:
                msg.title = context.getString(R.string.dialog_authentication_title);
                msg.message = context.getString(R.string.error_auth_url_unavailable);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -203:
                msg.title = context.getString(R.string.dialog_authentication_title);
                msg.message = context.getString(R.string.error_auth_internal_error);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -204:
                msg.title = context.getString(R.string.dialog_authentication_title);
                msg.message = context.getString(R.string.error_auth_invalid_message);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -205:
                msg.title = context.getString(R.string.dialog_authentication_title);
                msg.message = context.getString(R.string.error_invalid_account);
                msg.iconRes = R.drawable.ic_user;
                break;
            case -206:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_incompatible_version);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            case -210:
                msg.title = context.getString(R.string.dialog_multiple_login_title);
                msg.message = context.getString(R.string.dialog_multiple_login_message);
                msg.iconRes = R.drawable.ic_user;
                break;
            case -211:
                msg.title = context.getString(R.string.dialog_authentication_title);
                msg.message = context.getString(R.string.error_access_code_required);
                msg.iconRes = R.drawable.ic_lock;
                break;
            case -212:
                msg.title = context.getString(R.string.dialog_authentication_title);
                msg.message = context.getString(R.string.dialog_user_blocked_message);
                msg.iconRes = R.drawable.ic_lock;
                break;
            case 0:
                msg.title = context.getString(R.string.dialog_error_title);
                msg.message = context.getString(R.string.error_success);
                msg.iconRes = R.drawable.ic_refresh;
                break;
            default:
                msg.title = context.getString(R.string.dialog_error_title);
                // Unknown codes keep the generic title and embed the number in a fixed message, so
                // -999 shows text ending in (código: -999).
                msg.message = "Erro desconhecido (código: " + errorCode + ")";
                msg.iconRes = R.drawable.ic_refresh;
                break;
        }

        return msg;
    }

    /**
     * True only for -210, the code routed to the multiple-login dialog.
     */
    public static boolean isMultipleLogin(int code) {
        return code == -210;
    }

    /**
     * These three codes get the single login-again button, which logs the user out before calling
     * onLoginAgain.
     */
    public static boolean requiresLogin(int code) {
        return code == -105 || code == -205 || code == -212;
    }

    /**
     * These codes get Retry plus OK; any other code outside the login and multiple-login sets,
     * such as -103, gets a single OK.
     */
    public static boolean isRetryableError(int code) {
        return code == -104 || code == -113 || code == -102 ||
                code == -110 || code == -201 || code == -182;
    }

    public void dismissDialog() {
        // Acts only on a showing dialog; one that exists but is already hidden keeps its reference
        // until showDialog replaces it.
        if (dialog != null && dialog.isShowing()) {
            try {
                // Any failure while dismissing is swallowed so the reference is still cleared
                // below.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }

    private void showDialog(ErrorMessage errorMessage, int errorCode) {
        try {
            // A new Dialog is created on every call; if a later step throws, this field keeps the
            // partly built dialog.
            dialog = new Dialog(context);
            // Has to come before setContentView, because Android rejects window feature requests
            // once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Inflated with no parent, so the layout is attached only through setContentView
            // below.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_error, null);

            ImageView iconView = dialogView.findViewById(R.id.message_icon);
            TextView titleView = dialogView.findViewById(R.id.message_title);
            TextView contentView = dialogView.findViewById(R.id.message_content);

            // Each view is optional; a layout without one of these ids simply skips that part.
            if (iconView != null) {
                iconView.setImageResource(errorMessage.iconRes);
            }
            if (titleView != null) {
                titleView.setText(errorMessage.title);
            }
            if (contentView != null) {
                contentView.setText(errorMessage.message);
            }

            // Appends the button row to the inflated root, which addButtons casts to LinearLayout;
            // a root of another type throws and ends in the Toast fallback.
            addButtons(dialogView, errorCode);

            dialog.setContentView(dialogView);

            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the layout's own background form the
                // visible shape, sized to its content.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The back key closes the dialog without any listener call, while touches outside are
            // ignored so a stray tap cannot close it.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

        } catch (Exception e) {
            // Any failure in building or showing ends here, and the same title and message appear
            // as a Toast joined as title: message.
            Toast.makeText(context, errorMessage.title + ": " + errorMessage.message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds one horizontal row of buttons under the content. Codes are checked in order: -210, then
     * requiresLogin, then isRetryableError, then the rest; the sets do not overlap.
     */
    private void addButtons(View dialogView, int errorCode) {
        LinearLayout contentLayout = (LinearLayout) dialogView;

        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding values are raw pixels, not density-scaled.
        buttonLayout.setPadding(24, 16, 24, 24);

        if (errorCode == -210) {
            Button okButton = createButton(context.getString(R.string.dialog_btn_ok));
            okButton.setOnClickListener(v -> notifyOk(v));
            buttonLayout.addView(okButton);
        } else if (requiresLogin(errorCode)) {
            Button loginButton = createButton(context.getString(R.string.dialog_btn_login_again));
            loginButton.setOnClickListener(v -> logoutAndNotifyLogin(v));
            buttonLayout.addView(loginButton);
        } else if (isRetryableError(errorCode)) {
            Button retryButton = createButton(context.getString(R.string.dialog_btn_retry));
            retryButton.setOnClickListener(v -> notifyRetry(v));
            buttonLayout.addView(retryButton);

            Button closeButton = createButton(context.getString(R.string.dialog_btn_ok));
            closeButton.setOnClickListener(v -> notifyClose(v));
            buttonLayout.addView(closeButton);
        } else {
            Button okButton = createButton(context.getString(R.string.dialog_btn_ok));
            okButton.setOnClickListener(v -> notifyDismissed(v));
            buttonLayout.addView(okButton);
        }

        contentLayout.addView(buttonLayout);
    }

    /**
     * Width 0 with weight 1 makes the buttons in a row share its width equally: one button fills
     * it, two get half each. Margins and padding are raw pixels, while the text size of 14 is in
     * sp.
     */
    private Button createButton(String text) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(8, 0, 8, 0);
        button.setLayoutParams(params);
        button.setText(text);
        button.setTextSize(14);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.btn_connect);
        button.setPadding(16, 12, 16, 12);
        return button;
    }

    /**
     * Used by the multiple-login OK button. All three OK handlers close the dialog before calling
     * onDismiss. If the listener showed a new error and this dialog were dismissed only after the
     * callback, that new dialog would be the one closed.
     */
    private void notifyOk(View v) {
        dismissDialog();

        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Sole handler for Retry; what retrying means is left to onRetry.
     */
    private void notifyRetry(View v) {
        dismissDialog();
        if (listener != null) {
            listener.onRetry();
        }
    }

    private void notifyClose(View v) {
        dismissDialog();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void notifyDismissed(View v) {
        dismissDialog();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Order matters: close the dialog, clear the preferences and launch LoginActivity, then call
     * onLoginAgain. The listener still runs when logout failed and only showed a Toast.
     */
    private void logoutAndNotifyLogin(View v) {
        dismissDialog();
        logout();
        if (listener != null) {
            listener.onLoginAgain();
        }
    }

    private void logout() {
        try {
            // clear removes every key in this preferences file, and apply writes asynchronously,
            // so the listener may run before the file on disk is updated.
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();

            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets a non-Activity context start the activity; with CLEAR_TASK the
            // existing task is cleared, so Back does not return to the screen that showed the
            // error.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure in either step shows one fixed Toast; the preferences may already be
            // cleared when the launch is what failed.
            Toast.makeText(context, "Erro ao fazer logout. Reinicie o aplicativo.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same title, message and icon as the -210 case in buildErrorMessage and passes
     * -210, so the row holds a single OK button that calls onDismiss.
     */
    public void showMultipleLoginDialog() {
        dismissDialog();

        ErrorMessage msg = new ErrorMessage();
        msg.title = context.getString(R.string.dialog_multiple_login_title);
        msg.message = context.getString(R.string.dialog_multiple_login_message);
        msg.iconRes = R.drawable.ic_user;

        showDialog(msg, -210);
    }

    /**
     * Mutable holder for one dialog's text and drawable id, filled in by buildErrorMessage and
     * showMultipleLoginDialog.
     */
    public static class ErrorMessage {
        String title;
        String message;
        int iconRes;
    }
}
