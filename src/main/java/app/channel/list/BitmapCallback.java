/*
 * A callback that receives either a loaded bitmap together with its request, or a signal that
 * nothing was loaded.
 */
package app.channel.list;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(ImageRequest request, Bitmap bitmap);

    void onEmpty();
}
