package app.channel.list;

/**
 * Adds nothing to Placeholder3; it exists as a plain concrete subclass.
 */
public class DefaultAdapterBase extends Placeholder3 {
}
