package app.channel.list;

import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideExperiments;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.GlideSuppliers;

import java.util.List;
import java.util.Map;

/**
 * Holds the components image loading shares, on the application context.
 */
public final class AppContextWrapper extends ContextWrapper {
   public static final GenericTransitionOptions defaultRegistry = new GenericTransitionOptions();
   public final ArrayPool componentRegistry;
   public final Dispatcher requestDispatcher;
   public final Glide.RequestOptionsFactory bitmapPool;
   public final List modules;
   public final Map options;
   public final Engine imageConfig;
   public final GlideExperiments threadPolicy;
   public final GlideSuppliers.GlideSupplier lazyState;
   public RequestOptions config;
   public final int logLevel;

   public AppContextWrapper(Context context, ArrayPool componentRegistry, GlideSuppliers.GlideSupplier lazyObj, Dispatcher requestDispatcher, Glide.RequestOptionsFactory bitmapPool, Map componentOptions, List modules, Engine imageConfig, GlideExperiments threadPolicy, int logLevel) {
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
      this.lazyState = GlideSuppliers.memorize(lazyObj);
   }

   /**
    * Synchronized so concurrent first calls build only one RequestOptions. It is created locked, and
    * the same instance is returned afterwards.
    */
   public final synchronized RequestOptions getConfig() {
      if (this.config == null) {
         RequestOptions options = new RequestOptions();
         options.lock();
         this.config = options;
      }

      return this.config;
   }

   public final Registry getState() {
      return (Registry)this.lazyState.get();
   }
}
