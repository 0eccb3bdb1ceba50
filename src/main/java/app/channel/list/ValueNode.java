package app.channel.list;

import kotlin.coroutines.CoroutineContext;

/**
 * A context element that sets a value while work runs in its context: valueFor sets it and returns
 * the value it replaced, restoreValue puts that old value back.
 */
public interface ValueNode extends CoroutineContext.Element {
    Object valueFor(Object context);

    void restoreValue(Object context, Object oldValue);
}
