/*
 * Implements Callback without adding or overriding anything.
 */
package app.channel.list;

public final class EmptyCallback implements Callback {}
