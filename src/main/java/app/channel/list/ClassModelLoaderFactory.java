/*
 * Glide loader factory that builds a FileUriLoader for the stored context and data class, backed
 * by two delegates the multi-factory builds for that class: one for File models and one for Uri
 * models.
 */
package app.channel.list;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;

public final class ClassModelLoaderFactory implements ModelLoaderFactory {
    public final Context context;
    public final Class modelClass;

    public ClassModelLoaderFactory(Context context, Class cls) {
        this.context = context;
        this.modelClass = cls;
    }

    @Override // app.channel.list.ModelLoaderFactory
    public final ModelLoader build(MultiModelLoaderFactory multiFactory) {
        return new FileUriLoader(this.context, multiFactory.build(File.class, this.modelClass), multiFactory.build(Uri.class, this.modelClass), this.modelClass);
    }
}
