/*
 * Leanback presenter that shows category name strings as focusable rows. Binding cleans the name
 * for display, wires click, key and focus listeners, and fixes per row whether the category counts
 * as a favorite. Clicks go to the CategoryClickListener. D-pad up on a favorite row moves focus to
 * search through the SelectionHandler or the EditText. Gaining focus enlarges the row, starts a
 * marquee and notifies MovieListPresenter; each collaborator is optional and may be null.
 */
package app.channel.list;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.studio.unionp2br.R;

public class SearchFilter extends Presenter {

    /**
     * focusHandler and selectionHandler are typed by empty interfaces but are cast to Selectable
     * when used, so the objects passed in must be Selectable instances.
     */
    private FocusHandler  focusHandler;
    private SelectionHandler selectionHandler;
    private EditText         searchField;
    private CategoryClickListener categoryListener;

    // Lifecycle

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vodcategory, parent, false);
        // The row is inflated without being attached; the holder sets focusability once here
        // rather than on every bind.
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The item must be a String; any other type throws ClassCastException.
        String category = (String) item;
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

        // Clean and normalize category name
        String displayName = TextSanitizer.cleanTitle(category)
                .replace("\n", " ")
                .replace("\r", " ")
                .trim();

        // Remove multiple spaces
        while (displayName.contains("  ")) {
            // One replace pass only halves a run of spaces, so four spaces become two; the loop
            // repeats until one is left, e.g. "A\n  B" becomes "A   B", then "A  B", then "A B".
            displayName = displayName.replace("  ", " ");
        }

        holder.titleView.setText(displayName);

        // The favorite test runs on the raw category, and the captured flag stays fixed until the
        // row is bound again.
        boolean isFav = isFavoriteCategory(category);
        attachKeyListeners(holder, isFav, category);

        // The listener reports the original category string, not the cleaned displayName.
        holder.view.setOnClickListener(v -> notifyCategorySelected(category, v));

        attachFocusListener(holder);
    }

    private void attachKeyListeners(CategoryViewHolder holder,
                                    boolean isFav, String category) {
        if (holder == null || holder.view == null) return;

        // Both the row and its focusable title get key listeners, since either one can hold focus
        // and receive the D-pad event.
        holder.view.setOnKeyListener((v, keyCode, event) ->
                handleUpKeyFromItem(isFav, category, v, keyCode, event));

        if (holder.titleView != null) {
            holder.titleView.setOnKeyListener((v, keyCode, event) ->
                    handleUpKeyFromTitle(isFav, category, v, keyCode, event));
        }
    }

    private boolean handleUpKeyFromItem(boolean isFav, String category,
                                        View view, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled; the matching ACTION_UP returns false and passes through.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // Up on a non-favorite row returns false, so the default focus search takes over.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFav) {
            if (selectionHandler != null) {
                ((Selectable) selectionHandler).focusSearch();
                return true;
            }
            // Fallback: Request search focus directly
            if (searchField != null) {
                // post defers the focus request until the current key event has finished
                // dispatching.
                searchField.post(() -> searchField.requestFocus());
                return true;
            }
        }
        return false;
    }

    private void attachFocusListener(CategoryViewHolder holder) {
        holder.view.setOnFocusChangeListener(new FocusListener(this, holder, 0));
    }

    private void onItemFocusChanged(CategoryViewHolder holder,
                                    View view, boolean hasFocus) {
        // Focused rows grow to 1.05 times their size over 150 ms; losing focus animates them back
        // to 1.
        float scale = hasFocus ? 1.05f : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
        updateTextEllipsis(holder, hasFocus);

        // Only gaining focus notifies MovieListPresenter, always with true; losing focus sends
        // nothing.
        if (hasFocus && focusHandler != null) {
            MovieListPresenter.setCategoryFocused(((Selectable) focusHandler).presenter, true);
        }
    }

    private void updateTextEllipsis(CategoryViewHolder holder, boolean hasFocus) {
        if (holder.titleView != null) {
            if (hasFocus) {
                // A marquee repeat limit of -1 scrolls without end, and setSelected(true) starts
                // it; unfocused rows fall back to an end ellipsis.
                holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.titleView.setMarqueeRepeatLimit(-1);
                holder.titleView.setSelected(true);
            } else {
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                holder.titleView.setSelected(false);
            }
        }
    }

    /**
     * Only the click listener is cleared; the key and focus listeners stay until the next bind
     * replaces them.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((CategoryViewHolder) viewHolder).view.setOnClickListener(null);
    }

    private boolean isFavoriteCategory(String category) {
        if (category == null) return false;
        String lower = TextSanitizer.cleanTitle(category).toLowerCase();
        return lower.contains("favorite") ||
                lower.contains("favorit") ||
                lower.contains("\u2764") ||
                lower.equals("all") ||
                lower.equals("todos");
    }

    /**
     * The clicked view is ignored; only the category string is forwarded, and nothing happens
     * while no listener is set.
     */
    private void notifyCategorySelected(String category, View view) {
        if (categoryListener != null) {
            categoryListener.onCategoryClicked(category);
        }
    }

    public void setCategoryListener(CategoryClickListener listener) {
        this.categoryListener = listener;
    }

    public static void applyFocusState(SearchFilter presenter, CategoryViewHolder holder, View view, boolean hasFocus) {
        presenter.onItemFocusChanged(holder, view, hasFocus);
    }

    // Setters

    public void setFocusHandler(FocusHandler handler) {
        this.focusHandler = handler;
    }

    public void setSelectionHandler(SelectionHandler handler) {
        this.selectionHandler = handler;
    }

    public void setSearchField(EditText searchField) {
        this.searchField = searchField;
    }

    // ViewHolder

    public static class CategoryViewHolder extends Presenter.ViewHolder {
        /**
         * Null when the inflated layout has no category_text view.
         */
        final TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.category_text);
            if (titleView != null) {
                // A single line with horizontal scrolling is what lets the marquee set on focus
                // move the text.
                titleView.setSingleLine(true);
                titleView.setHorizontallyScrolling(true);
                titleView.setFocusable(true);
                titleView.setFocusableInTouchMode(true);
            }
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
    }

    // Interfaces

    public interface FocusHandler {
    }

    public interface SelectionHandler {
    }

    public interface CategoryClickListener {
        void onCategoryClicked(String category);
    }

    /**
     * Same rule as handleUpKeyFromItem, installed on the title so that D-pad up is caught when the
     * title itself holds focus.
     */
    private boolean handleUpKeyFromTitle(boolean favFlag, String category, View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && favFlag) {
            if (selectionHandler != null) {
                ((Selectable) selectionHandler).focusSearch();
                return true;
            }
            // Fallback
            if (searchField != null){
                searchField.post(() -> searchField.requestFocus());
                return true;
            }

        }
        return false;
    }

}
