/*
 * Single shared element that is its own key and forwards fold, get, minusKey and plus to the
 * ElementDefaults helpers.
 */
package app.channel.list;

public final class EmptyContext implements Element, ContextKey {
  public static final EmptyContext INSTANCE = new EmptyContext();

  /**
   * A private constructor makes INSTANCE the only instance.
   */
  private EmptyContext() {}

  @Override
  public final Object fold(Object initial, Operation operation) {
    return ElementDefaults.fold(this, initial, operation);
  }

  @Override
  public final Element get(ContextKey key) {
    return ElementDefaults.get(this, key);
  }

  @Override
  public final ContextKey getKey() {
    return this;
  }

  @Override
  public final CombinedContext minusKey(ContextKey key) {
    return ElementDefaults.minusKey(this, key);
  }

  @Override
  public final CombinedContext plus(CombinedContext context) {
    return ElementDefaults.plus(this, context);
  }
}
