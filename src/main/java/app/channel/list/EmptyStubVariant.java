/*
 * Subclass of StubBase that adds nothing and overrides nothing.
 */
package app.channel.list;

public final class EmptyStubVariant extends StubBase {}
