/*
 * The fromUri flag, fixed by whichever constructor ran, chooses the branch in both handles and
 * buildLoadData. In direct mode both calls pass unchanged to a DirectResourceLoader built from the
 * factory kind. In Uri mode, handles filters the Uris, and buildLoadData turns the Uri path into
 * an integer resource id before delegating.
 */
package app.channel.list;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.DirectResourceLoader;
import com.bumptech.glide.load.model.ModelLoader;

import java.util.List;

/**
 * Loads an app resource. Built from a ResourceLoaderFactory of kind 0, 1 or 2 it opens a resource
 * id as an InputStream, an AssetFileDescriptor or a Drawable. Built from a loader of resource ids
 * it takes android.resource Uris of this app, finds their resource id and hands that on.
 */
public final class ContextModelLoader implements ModelLoader {
    public final Context context;
    public final ModelLoader resourceLoader;
    public final boolean fromUri;

    public ContextModelLoader(Context context, ResourceLoaderFactory factory) {
        this.context = context;
        // Any kind other than 0 or 1 takes the default branch, so every such value, not only 2,
        // yields the Drawable loader.
        switch (factory.kind) {
            case 0:
                this.resourceLoader = DirectResourceLoader.inputStreamFactory(context).build(null);
                break;
            case 1:
                this.resourceLoader = DirectResourceLoader.assetFileDescriptorFactory(context).build(null);
                break;
            default:
                this.resourceLoader = DirectResourceLoader.drawableFactory(context).build(null);
                break;
        }
        // Direct mode: handles and buildLoadData hand the model to resourceLoader as it is.
        this.fromUri = false;
    }

    /**
     * The wrapped loader must accept Integer models, because buildLoadData passes it a parsed
     * resource id, not the Uri.
     */
    public ContextModelLoader(Context context, ModelLoader resourceLoader) {
        this.context = context;
        this.resourceLoader = resourceLoader;
        this.fromUri = true;
    }

    @Override
    public boolean handles(Object model) {
        if (!this.fromUri) {
            return this.resourceLoader.handles(model);
        }
        // Accepts only android.resource Uris whose authority is this app's own package name. A Uri
        // naming any other package is declined, which lets Glide try its other loaders.
        return model instanceof Uri
                && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(((Uri) model).getScheme())
                && this.context.getPackageName().equals(((Uri) model).getAuthority());
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        if (!this.fromUri) {
            return this.resourceLoader.buildLoadData(model, width, height, options);
        }
        // android.resource://package/id or android.resource://package/type/name
        List<String> segments = ((Uri) model).getPathSegments();
        // The id stays 0 for any other segment count (none, or three or more), so those Uris get
        // null load data.
        int id = 0;
        if (segments.size() == 1) {
            try {
                // For example, the path /123 gives id 123, while a single non-numeric segment such
                // as /abc returns null.
                id = Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (segments.size() == 2) {
            // For the path /drawable/logo, getIdentifier looks up type drawable and name logo in
            // this package, and returns 0 when there is no such resource.
            id = this.context.getResources().getIdentifier(segments.get(1), segments.get(0), this.context.getPackageName());
        }
        // Null tells Glide this loader cannot load the model. A non-zero id is boxed to an Integer
        // and handed to the wrapped loader.
        return id == 0 ? null : this.resourceLoader.buildLoadData(id, width, height, options);
    }
}
