package app.channel.list;

/**
 * Adds nothing to Invocable; only the type name differs.
 */
public interface MarkerCallback extends Invocable {
}
