/*
 * Single-argument Invocable that maps one input object to a result.
 */
package app.channel.list;

public interface UnaryTransform extends Invocable {
  Object invoke(Object input);
}
