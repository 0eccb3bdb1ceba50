/*
 * Runnable that moves the resolved value of token into owner, but only while owner still holds
 * this task as its value.
 */
package app.channel.list;

public final class ReleaseTask implements Runnable {
  public final SettableTask owner;
  public final ListenableTask token;

  public ReleaseTask(SettableTask owner, ListenableTask token) {
    this.owner = owner;
    this.token = token;
  }

  @Override
  public void run() {
    if (owner.value != this) {
      // The owner's value was already replaced.
      return;
    }
    Object resolved = TaskFutures.getValue(token);
    // Compare-and-set lets only one writer replace this task, and only that winner completes the
    // owner.
    if (TaskFutures.atomicHelper.casValue(owner, this, resolved)) {
      TaskFutures.complete(owner, false);
    }
  }
}
