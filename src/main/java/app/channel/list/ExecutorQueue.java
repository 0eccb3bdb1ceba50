/*
 * Bundles a new lock object, an empty callback list and a finished flag that starts false; neither
 * executor nor action is stored.
 */
package app.channel.list;

import java.util.ArrayList;

public final class ExecutorQueue {
   public final Object lock;
   public final ArrayList callbacks;
   public boolean finished;

   public ExecutorQueue(SerialExecutor executor, Action action) {
      Checks.checkNotNull("executor", executor);
      this.lock = new Object();
      this.callbacks = new ArrayList<>();
   }
}
