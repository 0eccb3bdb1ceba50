/*
 * Produces a context-bound model loader whose form depends on kind, which is fixed at
 * construction. Kinds 0 to 2 return a ContextModelLoader that gets this factory itself as its
 * second argument. Kinds 3 to 5 return a TypedContextLoader with index 0, 1 or 2. Kind 6 and every
 * other value ask the given MultiModelLoaderFactory for an Integer loader, to AssetFileDescriptor
 * or to InputStream respectively, and wrap it in a ContextModelLoader.
 */
package app.channel.list;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public final class ResourceLoaderFactory implements ModelLoaderFactory {
    public final int kind;
    public final Context context;

    @Override
    public final ModelLoader build(MultiModelLoaderFactory multiModelLoaderFactory) {
        switch (this.kind) {
            case 0:
                // Cases 0 to 2 build the same object and differ only in the factory instance
                // passed along, whose kind field is 0, 1 or 2.
                return new ContextModelLoader(this.context, this);
            case 1:
                return new ContextModelLoader(this.context, this);
            case 2:
                return new ContextModelLoader(this.context, this);
            case 3:
                return new TypedContextLoader(this.context, 0);
            case 4:
                return new TypedContextLoader(this.context, 1);
            case 5:
                return new TypedContextLoader(this.context, 2);
            case 6:
                return new ContextModelLoader(this.context, multiModelLoaderFactory.build(Integer.class, AssetFileDescriptor.class));
            default:
                // The default covers every kind outside 0 to 6, negative values included, so any
                // such value yields the InputStream-backed loader.
                ModelLoader modelLoader = multiModelLoaderFactory.build(Integer.class, InputStream.class);
                return new ContextModelLoader(this.context, modelLoader);
        }
    }

    public ResourceLoaderFactory(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}
