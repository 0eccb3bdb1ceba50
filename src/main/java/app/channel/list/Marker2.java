/*
 * Marker interface with no members; implementing it adds no behaviour.
 */
package app.channel.list;

public interface Marker2 {}
