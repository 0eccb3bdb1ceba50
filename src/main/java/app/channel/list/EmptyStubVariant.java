/*
 * Subclass of EmptyStub that adds nothing and overrides nothing.
 */
package app.channel.list;

public final class EmptyStubVariant extends EmptyStub {}
