package app.channel.list;

import kotlin.coroutines.CoroutineContext;

/**
 * The context key under which a Job is stored; INSTANCE is the only key.
 */
public final class JobKey implements CoroutineContext.Key<Job> {
    public static final JobKey INSTANCE = new JobKey();

    private JobKey() {
    }
}
