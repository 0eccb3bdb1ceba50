/*
 * An ExecutorService type that adds no methods of its own.
 */
package app.channel.list;

import java.util.concurrent.ExecutorService;

public interface TaskExecutor extends ExecutorService {}
