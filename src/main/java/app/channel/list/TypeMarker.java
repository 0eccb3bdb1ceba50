/*
 * Empty interface that requires nothing of an implementer and adds nothing to it.
 */
package app.channel.list;

public interface TypeMarker {}
