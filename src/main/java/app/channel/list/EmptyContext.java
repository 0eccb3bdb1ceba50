/*
 * Single shared element that is its own key and forwards fold, get, minusKey and plus to the
 * Element.DefaultImpls helpers.
 */
package app.channel.list;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.jvm.functions.Function2;

public final class EmptyContext implements Element, CoroutineContext.Key {
  public static final EmptyContext INSTANCE = new EmptyContext();

  /**
   * A private constructor makes INSTANCE the only instance.
   */
  private EmptyContext() {}

  @Override
  public final Object fold(Object initial, Function2 operation) {
    return Element.DefaultImpls.fold(this, initial, operation);
  }

  @Override
  public final Element get(CoroutineContext.Key key) {
    return Element.DefaultImpls.get(this, key);
  }

  @Override
  public final CoroutineContext.Key getKey() {
    return this;
  }

  @Override
  public final CoroutineContext minusKey(CoroutineContext.Key key) {
    return Element.DefaultImpls.minusKey(this, key);
  }

  @Override
  public final CoroutineContext plus(CoroutineContext context) {
    return Element.DefaultImpls.plus(this, context);
  }
}
