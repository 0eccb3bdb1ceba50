package app.channel.list;

import kotlin.coroutines.CoroutineContext;

/**
 * Gives the context that work started from this object runs in.
 */
public interface ScopeProvider {
    CoroutineContext getCallerContext();
}
