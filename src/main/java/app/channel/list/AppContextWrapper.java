/*
 * Bundles the parts an image loading setup needs (array pool, engine, modules, an options map and
 * a registry supplier) behind a Context whose base is the application context. The constructor
 * only stores these parts. The registry and the default RequestOptions are each built on the first
 * getRegistry or getConfig call and then reused.
 */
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

public final class AppContextWrapper extends ContextWrapper {
   /**
    * Static, so one instance is shared by every wrapper.
    */
   public static final GenericTransitionOptions DEFAULT_TRANSITION_OPTIONS = new GenericTransitionOptions();
   public final ArrayPool arrayPool;
   public final Dispatcher requestDispatcher;
   public final Glide.RequestOptionsFactory requestOptionsFactory;
   public final List modules;
   public final Map options;
   public final Engine engine;
   public final GlideExperiments experiments;
   public final GlideSuppliers.GlideSupplier registry;
   /**
    * Null until the first getConfig call, so read it through getConfig rather than directly.
    */
   public RequestOptions config;
   public final int logLevel;

   public AppContextWrapper(Context context, ArrayPool arrayPool, GlideSuppliers.GlideSupplier registrySupplier, Dispatcher requestDispatcher, Glide.RequestOptionsFactory requestOptionsFactory, Map componentOptions, List modules, Engine engine, GlideExperiments experiments, int logLevel) {
      // The base is the application context, not the context passed in, so an Activity passed here
      // is not kept as the base.
      super(context.getApplicationContext());
      this.arrayPool = arrayPool;
      this.requestDispatcher = requestDispatcher;
      this.requestOptionsFactory = requestOptionsFactory;
      this.modules = modules;
      this.options = componentOptions;
      this.engine = engine;
      this.experiments = experiments;
      this.logLevel = logLevel;
      // The registry supplier is wrapped and not called here; getRegistry calls it on first use.
      this.registry = GlideSuppliers.memorize(registrySupplier);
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

   public final Registry getRegistry() {
      // The first call runs the wrapped supplier and later calls return that same result. The cast
      // throws ClassCastException if the supplier gives anything but a Registry.
      return (Registry)this.registry.get();
   }
}
