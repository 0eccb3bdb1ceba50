/*
 * Runnable that moves the resolved value of token into owner, but only while owner still holds
 * this task as its value.
 */
package app.channel.list;

import com.google.common.util.concurrent.ListenableFuture;

public final class ReleaseTask implements Runnable {
  public final Futures.AbstractFuture owner;
  public final ListenableFuture token;

  public ReleaseTask(Futures.AbstractFuture owner, ListenableFuture token) {
    this.owner = owner;
    this.token = token;
  }

  @Override
  public void run() {
    if (owner.value != this) {
      // The owner's value was already replaced.
      return;
    }
    Object resolved = Futures.getFutureValue(token);
    // Compare-and-set lets only one writer replace this task, and only that winner completes the
    // owner.
    if (Futures.valueUpdater.compareAndSet(owner, this, resolved)) {
      Futures.complete(owner, false);
    }
  }
}
