/*
 * Builds the pages of a banner slider. Each page is a full-size ImageView made in code, not
 * inflated, and Glide loads the URL at that page's position into it. A loading image shows while
 * it loads, and an error image if the load fails.
 */
package app.channel.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.studio.unionp2br.R;

import java.util.ArrayList;

/**
 * Pages of the Home banner slider: one full-size image per banner URL. The titles, index-aligned
 * with the images, are shown by the fragment under the slider.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    private final Context context;
    private final ArrayList<String> images;
    private final ArrayList<String> titles;

    public BannerAdapter(Context context, ArrayList<String> images, ArrayList<String> titles) {
        this.context = context;
        this.images = images;
        this.titles = titles;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page and crops whatever overflows, so no empty bars are left
        // around the image.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerHolder(image);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        // The title at the same index becomes the content description that screen readers
        // announce. Because the item count comes from images alone, titles needs at least as many
        // entries, or get throws IndexOutOfBoundsException.
        holder.image.setContentDescription(titles.get(position));
        Glide.with(context).load(images.get(position)).placeholder(R.mipmap.loading).error(R.mipmap.load_error).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BannerHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
