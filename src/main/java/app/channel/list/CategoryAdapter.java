/*
 * Lists category names and colours the row at selectedIndex as focused. A click first selects the
 * row, then empties the attached search bar if it holds text, and then calls onCategorySelected on
 * the LiveFragment held by the callback. setCategories and setSelectedIndex both redraw every row,
 * so the highlight moves without the rows being tracked one by one.
 */
package app.channel.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Live tab's category list. The selected category is drawn highlighted; picking one clears a
 * search in progress and hands the category to the fragment.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final ActionCallback callback;
    private final List<CategoryTab> categories = new ArrayList<>();
    /**
     * -1 matches no position, so every row starts in the normal colour until a category is chosen.
     */
    private int selectedIndex = -1;
    /**
     * Optional. It stays null until attachSearchBar is called, and clicks then skip the clearing
     * step.
     */
    private EditText searchBar;

    public CategoryAdapter(ActionCallback callback) {
        this.callback = callback;
    }

    public void setCategories(List<CategoryTab> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void attachSearchBar(EditText searchBar) {
        this.searchBar = searchBar;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryTab tab = categories.get(position);
        holder.name.setText(tab.getName());
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                position == selectedIndex ? R.color.content_title_focused : R.color.content_title_normal));
        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved reports where it is now. A removed row gives -1, which onCategoryClick
        // rejects.
        holder.itemView.setOnClickListener(v -> onCategoryClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    private void onCategoryClick(int position) {
        // Guards against stale or removed positions, such as -1, before categories.get is called.
        if (position < 0 || position >= categories.size()) return;
        setSelectedIndex(position);
        // setText runs any text watchers on the bar at once, so they see the empty text before the
        // fragment hears of the new category.
        if (searchBar != null && searchBar.length() > 0) searchBar.setText("");
        callback.host.onCategorySelected(categories.get(position));
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.category_name);
        }
    }
}
