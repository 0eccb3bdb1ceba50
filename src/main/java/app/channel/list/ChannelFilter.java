package app.channel.list;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The Live tab's channel search. It searches all channels of the feed (not only the category
 * shown) as the search bar's text changes; an empty text gives the category's list back.
 */
public class ChannelFilter {

    public interface CategoryListener {
        /** The search was cleared: show the current category's channels again. */
        void onCategoriesChanged();

        void onCategoryFailed(String reason);

        void onChannelsChanged(List<Channel> channels, boolean filtered);
    }

    private final ChannelManager repository;
    private CategoryListener listener;
    private EditText searchBar;
    private final TextWatcher watcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public void afterTextChanged(Editable s) { filter(s.toString()); }
    };

    public ChannelFilter(ChannelManager repository) {
        this.repository = repository;
    }

    public void setCategoryListener(CategoryListener listener) {
        this.listener = listener;
    }

    public void attachSearchBar(EditText searchBar) {
        this.searchBar = searchBar;
        searchBar.addTextChangedListener(watcher);
    }

    /**
     * Matches the query, lower-cased and trimmed, within each channel's search text (its name and
     * quality labels).
     */
    public void filter(String query) {
        if (listener == null) return;
        String term = query.trim().toLowerCase();
        if (term.isEmpty()) {
            listener.onCategoriesChanged();
            return;
        }
        List<Channel> all = repository.getChannelGroups();
        if (all.isEmpty()) {
            listener.onCategoryFailed("Nenhum canal carregado");
            return;
        }
        List<Channel> found = new ArrayList<>();
        for (Channel channel : all) {
            if (channel.getSearchText().contains(term)) found.add(channel);
        }
        listener.onChannelsChanged(found, true);
    }

    public void release() {
        if (searchBar != null) searchBar.removeTextChangedListener(watcher);
        searchBar = null;
        listener = null;
    }
}
