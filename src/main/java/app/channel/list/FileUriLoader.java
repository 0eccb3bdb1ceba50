/*
 * Picks one of two caller-supplied loaders for each media store Uri. handles accepts only Uris
 * that MediaStoreUtil recognises. buildLoadData asks the content resolver for the Uri's file path
 * column: a file the app can read goes to fileLoader, and any other outcome goes to uriLoader.
 */
package app.channel.list;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;

/**
 * Loads media store Uris: through the file behind the Uri when the app can read it, else through
 * the Uri itself. dataClass is the type both loaders produce.
 */
public final class FileUriLoader implements ModelLoader {
    public final Context context;
    public final ModelLoader fileLoader;
    public final ModelLoader uriLoader;
    public final Class dataClass;

    public FileUriLoader(Context context, ModelLoader fileLoader, ModelLoader uriLoader, Class dataClass) {
        // The application context is kept instead of the caller's, so a long-lived loader does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        this.fileLoader = fileLoader;
        this.uriLoader = uriLoader;
        this.dataClass = dataClass;
    }

    @Override
    public boolean handles(Object model) {
        return model instanceof Uri && MediaStoreUtil.isMediaStoreUri((Uri) model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        // readableFile returns null on every kind of miss, so the Uri loader is the single
        // fallback for all of them.
        File file = readableFile(uri);
        return file != null
                ? this.fileLoader.buildLoadData(file, width, height, options)
                : this.uriLoader.buildLoadData(uri, width, height, options);
    }

    private File readableFile(Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every return path, including the early returns
        // below.
        try (Cursor cursor = this.context.getContentResolver().query(uri, projection, null, null, null)) {
            // A null cursor or a result with no rows means the provider has no file row for this
            // Uri.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            File file = path == null ? null : new File(path);
            // A path that exists but cannot be read, for example one outside the storage the app
            // may access, gives null so the Uri loader is used.
            return file != null && file.canRead() ? file : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
