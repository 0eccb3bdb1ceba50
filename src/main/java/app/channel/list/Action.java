package app.channel.list;

/**
 * Work handed to an ExecutorQueue.
 */
public class Action {
}
