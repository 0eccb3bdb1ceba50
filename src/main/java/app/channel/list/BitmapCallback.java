/*
 * A callback that receives either a loaded bitmap together with its request, or a signal that
 * nothing was loaded.
 */
package app.channel.list;

import android.graphics.Bitmap;

import com.bumptech.glide.request.Request;

public interface BitmapCallback {
    void onBitmapLoaded(Request request, Bitmap bitmap);

    void onEmpty();
}
