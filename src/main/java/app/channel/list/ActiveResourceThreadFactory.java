/*
 * Creates threads named glide-active-resources, each wrapping its task in a PriorityRunnable built
 * with 1.
 */
package app.channel.list;

import java.util.concurrent.ThreadFactory;

public class ActiveResourceThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(new PriorityRunnable(1, runnable), "glide-active-resources");
    }
}
