package app.channel.list;

/**
 * An executor that runs its tasks one after another.
 */
public class SerialExecutor {
}
