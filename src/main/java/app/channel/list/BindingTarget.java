package app.channel.list;

/**
 * What a TypeBinding ties its element to. No target is defined yet.
 */
public enum BindingTarget {
}
