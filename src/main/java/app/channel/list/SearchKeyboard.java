/*
 * Drives an on-screen search keyboard: the constructor looks up the keyboard container once, wires
 * every key and starts hidden. Keys edit one shared query buffer, mirror it into the display view
 * and report the trimmed text to an optional listener. show() and hide() toggle the container and
 * swap the sidebar between a search header and the VOD header, while posted focus requests keep
 * D-pad focus inside the keyboard. All work runs on the UI thread through click listeners and
 * View.post.
 */
package app.channel.list;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.studio.unionp2br.R;

public class SearchKeyboard {

    /**
     * Returns true only when the UI mode service reports the television mode type; a missing
     * service or any exception while querying it yields false instead of propagating.
     */
    public static boolean isTelevision(Context context) {
        try {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager == null) return false;
            return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Root of the keyboard layout; when it is absent every other field stays null, no keys are
     * wired and show and hide return at once.
     */
    private View        keyboardContainer;
    /**
     * Shared buffer that every key edits; it is not cleared by show or hide, so reopening the
     * keyboard keeps the previous text.
     */
    private StringBuilder query;
    private TextView    sidebarTitle;
    private View        categoryList;
    /**
     * Parent of the movies button, hidden together with the category list while the keyboard is
     * open.
     */
    private View        moviesParent;
    private Handler     handler;
    private TextView    searchDisplay;

    /**
     * Optional; each notification checks for null, so keys still edit the buffer and display when
     * no listener is set.
     */
    private Listener listener;

    /**
     * The keyboard calls onQueryChanged, onSearch and onHide. The Live tab names them
     * onTextChanged, onSubmit and onClosed, the VOD tab onTextUpdated, onSubmitted and
     * onBackToGrid: by default each call is handed on to those names, so a screen overrides the
     * names it uses.
     */
    public interface Listener {
        default void onQueryChanged(String query) {
            onTextChanged(query);
            onTextUpdated(query);
        }

        default void onSearch(String query) {
            onSubmit(query);
            onSubmitted(query);
        }

        default void onHide() {
            onClosed();
            onBackToGrid();
        }

        default void onTextChanged(String text) {}
        default void onSubmit(String text) {}
        default void onClosed() {}

        default void onTextUpdated(String text) {}
        default void onSubmitted(String text) {}
        default void onBackToGrid() {}
    }

    public void setListener(Listener l) { this.listener = l; }

    public SearchKeyboard(View root) {
        bindViews(root);
    }

    /**
     * The early return when the container is missing skips creating the buffer and handler, and
     * the container is hidden only after all keys are wired, so a fresh instance starts invisible.
     */
    private void bindViews(View root) {
        keyboardContainer = root.findViewById(R.id.compact_keyboard_container);
        if (keyboardContainer == null) return;

        categoryList = root.findViewById(R.id.category_list);
        sidebarTitle = root.findViewById(R.id.sidebar_title);

        View moviesBtn = root.findViewById(R.id.btn_movies);
        if (moviesBtn != null && moviesBtn.getParent() instanceof View) {
            moviesParent = (View) moviesBtn.getParent();
        }

        query     = new StringBuilder();
        handler   = new Handler(Looper.getMainLooper());
        searchDisplay = keyboardContainer.findViewById(R.id.compact_search_display);

        bindLetterButtons();
        bindNumberButtons();
        bindActionButtons();

        keyboardContainer.setVisibility(View.GONE);
    }

    private void bindLetterButtons() {
        bindLetterButton(R.id.compact_btn_a, "A");
        bindLetterButton(R.id.compact_btn_b, "B");
        bindLetterButton(R.id.compact_btn_c, "C");
        bindLetterButton(R.id.compact_btn_d, "D");
        bindLetterButton(R.id.compact_btn_e, "E");
        bindLetterButton(R.id.compact_btn_f, "F");
        bindLetterButton(R.id.compact_btn_g, "G");
        bindLetterButton(R.id.compact_btn_h, "H");
        bindLetterButton(R.id.compact_btn_i, "I");
        bindLetterButton(R.id.compact_btn_j, "J");
        bindLetterButton(R.id.compact_btn_k, "K");
        bindLetterButton(R.id.compact_btn_l, "L");
        bindLetterButton(R.id.compact_btn_m, "M");
        bindLetterButton(R.id.compact_btn_n, "N");
        bindLetterButton(R.id.compact_btn_o, "O");
        bindLetterButton(R.id.compact_btn_p, "P");
        bindLetterButton(R.id.compact_btn_q, "Q");
        bindLetterButton(R.id.compact_btn_r, "R");
        bindLetterButton(R.id.compact_btn_s, "S");
        bindLetterButton(R.id.compact_btn_t, "T");
        bindLetterButton(R.id.compact_btn_u, "U");
        bindLetterButton(R.id.compact_btn_v, "V");
        bindLetterButton(R.id.compact_btn_w, "W");
        bindLetterButton(R.id.compact_btn_x, "X");
        bindLetterButton(R.id.compact_btn_y, "Y");
        bindLetterButton(R.id.compact_btn_z, "Z");
    }

    /**
     * Digit keys reuse the letter binding; lowercasing leaves digits unchanged, so the 7 key
     * appends "7".
     */
    private void bindNumberButtons() {
        bindLetterButton(R.id.compact_btn_0, "0");
        bindLetterButton(R.id.compact_btn_1, "1");
        bindLetterButton(R.id.compact_btn_2, "2");
        bindLetterButton(R.id.compact_btn_3, "3");
        bindLetterButton(R.id.compact_btn_4, "4");
        bindLetterButton(R.id.compact_btn_5, "5");
        bindLetterButton(R.id.compact_btn_6, "6");
        bindLetterButton(R.id.compact_btn_7, "7");
        bindLetterButton(R.id.compact_btn_8, "8");
        bindLetterButton(R.id.compact_btn_9, "9");
    }

    private void bindActionButtons() {
        TextView space = keyboardContainer.findViewById(R.id.compact_btn_space);
        if (space != null) space.setOnClickListener(v -> onSpaceClick(v));

        TextView backspace = keyboardContainer.findViewById(R.id.compact_btn_backspace);
        if (backspace != null) backspace.setOnClickListener(v -> onBackspaceClick(v));

        TextView clearAll = keyboardContainer.findViewById(R.id.compact_btn_clear_all);
        if (clearAll != null) clearAll.setOnClickListener(v -> onClearAllClick(v));

        TextView searchBtn = keyboardContainer.findViewById(R.id.compact_btn_search);
        if (searchBtn != null) searchBtn.setOnClickListener(v -> onSearchClick(v));

        TextView hide = keyboardContainer.findViewById(R.id.compact_btn_hide);
        if (hide != null) hide.setOnClickListener(v -> onHideClick(v));
    }

    /**
     * The lambda captures the letter, so each key appends its own fixed string on every click.
     */
    private void bindLetterButton(int id, final String letter) {
        TextView btn = keyboardContainer.findViewById(id);
        if (btn != null) {
            btn.setOnClickListener(v -> onLetterClick(letter, v));
        }
    }

    public void show() {
        if (keyboardContainer == null) return;

        // The sidebar switches to the search header before the keyboard appears, so the category
        // list and movies row are already hidden.
        showSearchHeader();

        keyboardContainer.setVisibility(View.VISIBLE);

        // Foco no botão limpar tudo ao abrir
        View clearAll = keyboardContainer.findViewById(R.id.compact_btn_clear_all);
        if (clearAll != null) {
            // Posting defers the focus request until after the current message, once the newly
            // visible container can take focus.
            clearAll.post(() -> requestViewFocus(clearAll));
        }

        // Atualiza texto do botão ocultar
        TextView hideBtn = keyboardContainer.findViewById(R.id.compact_btn_hide);
        if (hideBtn != null) hideBtn.setText("▲");
    }

    /**
     * Hides without telling the listener; only the hide key path also calls onHide.
     */
    public void hide() {
        if (keyboardContainer == null) return;

        keyboardContainer.setVisibility(View.GONE);
        showVodHeader();
    }

    public void cancelPending() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void onLetterClick(String letter, View v) {
        // Keys are stored lowercase: pressing A then B leaves "ab" in the buffer.
        appendText(letter.toLowerCase());
        letter.toLowerCase();
    }

    private void onSpaceClick(View v) {
        appendText(" ");
        refreshPanel();
    }

    private void onBackspaceClick(View v) {
        // Backspace on an empty buffer changes nothing and sends no notification, but still
        // refreshes focus.
        if (query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
            updateDisplay();
            notifyQueryChanged();
            query.toString();
        }
        refreshPanel();
    }

    private void onClearAllClick(View v) {
        query.setLength(0);
        updateDisplay();
        notifyQueryChanged();
        refreshPanel();
    }

    /**
     * The trimmed query is passed as is, so a buffer holding only spaces searches with an empty
     * string.
     */
    private void onSearchClick(View v) {
        String search = query.toString().trim();
        if (listener != null) listener.onSearch(search);
    }

    private void onHideClick(View v) {
        hide();
        if (listener != null) listener.onHide();
    }

    /**
     * Shared path for letters, digits and space: append, mirror to the display, notify, then keep
     * focus on the keyboard.
     */
    private void appendText(String text) {
        query.append(text);
        updateDisplay();
        notifyQueryChanged();
        refreshPanel();
    }

    private void notifyQueryChanged() {
        if (listener != null) {
            // Trimming hides edge spaces from the listener: after "ab" and a space the buffer is
            // "ab " but onQueryChanged still receives "ab".
            String q = query.toString().trim();
            listener.onQueryChanged(q);
        }
    }

    private void updateDisplay() {
        if (searchDisplay != null) {
            // The display shows the untrimmed buffer, so leading and trailing spaces appear there
            // even though the listener never gets them.
            String text = query.toString();
            searchDisplay.setText(text.isEmpty() ? "" : text);
        }
    }

    // Keeps focus inside the keyboard while it is visible
    private void refreshPanel() {
        // Runs only while visible; posting lets the click finish before checking where focus ended
        // up.
        if (keyboardContainer != null && keyboardContainer.getVisibility() == View.VISIBLE) {
            keyboardContainer.post(() -> focusClearAll());
        }
    }

    private void showSearchHeader() {
        if (sidebarTitle != null) {
            sidebarTitle.setText("🔍 Pesquisar");
            sidebarTitle.setTextColor(0xFFFFD700);
        }
        if (categoryList != null) categoryList.setVisibility(View.GONE);
        if (moviesParent != null) moviesParent.setVisibility(View.GONE);
    }

    private void showVodHeader() {
        if (sidebarTitle != null) {
            sidebarTitle.setText("VOD");
            sidebarTitle.setTextColor(0xFFFFFFFF);
        }
        if (categoryList != null) categoryList.setVisibility(View.VISIBLE);
        if (moviesParent != null) moviesParent.setVisibility(View.VISIBLE);
    }

    private void focusClearAll() {
        // Focus moves to the clear-all key only when nothing inside the keyboard holds it, so a
        // key that keeps focus after being pressed is left alone.
        if (keyboardContainer.findFocus() == null) {
            View clearAll = keyboardContainer.findViewById(R.id.compact_btn_clear_all);
            if (clearAll != null) clearAll.requestFocus();
        }
    }

    private static void requestViewFocus(View v) {
        v.requestFocus();
    }
}
