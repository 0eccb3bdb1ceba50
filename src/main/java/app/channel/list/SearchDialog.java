/*
 * Wraps a single-line EditText in an AlertDialog and sends their events to one SearchListener. The
 * constructor registers this object as the field's text watcher and editor-action listener and as
 * the dialog's cancel listener, so every callback comes back here. The listener can be set after
 * construction, and until then events are dropped.
 */
package app.channel.list;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.studio.unionp2br.R;

/**
 * Search box in a dialog, used on TV when the on-screen keyboard is missing: each edit is reported
 * with onTextUpdated, the search key submits the trimmed text and closes, and cancelling hands
 * focus back to the grid.
 */
public class SearchDialog implements TextWatcher, TextView.OnEditorActionListener, DialogInterface.OnCancelListener {

    public interface SearchListener {
        void onTextUpdated(String text);
        void onBackToGrid();
        void onSubmitted(String text);
    }

    private final AlertDialog dialog;
    private final EditText input;
    private SearchListener listener;

    public SearchDialog(Context context) {
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.search_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.addTextChangedListener(this);
        input.setOnEditorActionListener(this);
        dialog = new AlertDialog.Builder(context).setView(input).create();
        dialog.setOnCancelListener(this);
    }

    /**
     * setText fires afterTextChanged, so a listener that is already set also hears the initial
     * query. The cursor goes to the end so that typing appends. A null query throws at length().
     */
    public void setInitialQuery(String query) {
        input.setText(query);
        input.setSelection(query.length());
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        // Focus is requested after show so that the field holds focus in the visible window.
        input.requestFocus();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) listener.onTextUpdated(s.toString());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME search or done action submits, and so does a key-down of Enter or D-pad centre
        // from a hardware key. A key-up of those keys matches neither check and is not consumed.
        boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER));
        // Returning false leaves any other action to the default handling.
        if (!submit) return false;
        if (listener != null) listener.onSubmitted(input.getText().toString().trim());
        // dismiss does not fire the cancel listener, so a submit never also calls onBackToGrid.
        dialog.dismiss();
        return true;
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (listener != null) listener.onBackToGrid();
    }
}
