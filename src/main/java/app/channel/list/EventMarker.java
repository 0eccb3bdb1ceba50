package app.channel.list;

/**
 * Marker interface without members.
 */
public interface EventMarker {
}
