package app.channel.list;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;
import java.util.Map;

/**
 * Holds the components image loading shares, on the application context.
 */
public final class AppContextWrapper extends ContextWrapper {
   public static final DefaultRegistry defaultRegistry = new DefaultRegistry();
   public final ComponentRegistry componentRegistry;
   public final Dispatcher requestDispatcher;
   public final BitmapPool bitmapPool;
   public final List modules;
   public final Map options;
   public final ImageConfig imageConfig;
   public final ThreadPolicy threadPolicy;
   public final LazyValue lazyState;
   public ImageOptions config;
   public final int logLevel;

   public AppContextWrapper(Context context, ComponentRegistry componentRegistry, LoaderFactory lazyObj, Dispatcher requestDispatcher, BitmapPool bitmapPool, Map componentOptions, List modules, ImageConfig imageConfig, ThreadPolicy threadPolicy, int logLevel) {
      // Wraps the application context, not the caller's, so an activity passed in is not kept
      // alive by this object.
      super(context.getApplicationContext());
      this.componentRegistry = componentRegistry;
      this.requestDispatcher = requestDispatcher;
      this.bitmapPool = bitmapPool;
      this.modules = modules;
      this.options = componentOptions;
      this.imageConfig = imageConfig;
      this.threadPolicy = threadPolicy;
      this.logLevel = logLevel;
      // The loader factory is wrapped and not called here; getState triggers it on first use.
      this.lazyState = new LazyValue(lazyObj);
   }

   /**
    * Synchronized so concurrent first calls build only one ImageOptions. It is created locked, and
    * the same instance is returned afterwards.
    */
   public final synchronized ImageOptions getConfig() {
      if (this.config == null) {
         ImageOptions options = new ImageOptions();
         options.locked = true;
         this.config = options;
      }

      return this.config;
   }

   public final PageState getState() {
      return (PageState)this.lazyState.get();
   }
}
