/*
 * A cancellable element that reports whether it is active; NONE is JobKey.INSTANCE.
 */
package app.channel.list;

import kotlin.coroutines.CoroutineContext.Element;

import java.util.concurrent.CancellationException;

public interface Job extends Element {

   JobKey NONE = JobKey.INSTANCE;

   void cancel(CancellationException cause);

   boolean isActive();
}
