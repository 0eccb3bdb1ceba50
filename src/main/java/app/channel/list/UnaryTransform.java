/*
 * Single-argument Function that maps one input object to a result.
 */
package app.channel.list;

import kotlin.Function;

public interface UnaryTransform extends Function {
  Object invoke(Object input);
}
