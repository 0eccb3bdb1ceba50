/*
 * The public constructor ignores its int and delegates to the private no-argument one.
 */
package app.channel.list;

public final class NoInstances {

  public NoInstances(int marker) {
    this();
  }

  private NoInstances() {}
}
