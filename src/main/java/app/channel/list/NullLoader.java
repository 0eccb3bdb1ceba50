/*
 * Model loader that accepts no model and whose buildLoadData always returns null.
 */
package app.channel.list;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

public class NullLoader implements ModelLoader {

   @Override
   public final boolean handles(final Object model) {
      return false;
   }

   @Override
   public final ModelLoader.LoadData buildLoadData(final Object model, final int width, final int height, final Options options) {
      return null;
   }
}
