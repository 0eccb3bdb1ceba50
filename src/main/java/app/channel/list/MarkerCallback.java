package app.channel.list;

import kotlin.Function;

/**
 * Adds nothing to Function; only the type name differs.
 */
public interface MarkerCallback extends Function {
}
