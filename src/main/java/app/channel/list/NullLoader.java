/*
 * Model loader that accepts no model and whose buildLoad always returns null.
 */
package app.channel.list;

public class NullLoader implements ModelLoader {

   @Override
   public final boolean handles(final Object model) {
      return false;
   }

   @Override
   public final LoadHolder buildLoad(final Object model, final int width, final int height, final EncodeOptions options) {
      return null;
   }
}
