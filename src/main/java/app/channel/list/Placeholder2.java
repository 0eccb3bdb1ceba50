/*
 * An empty final class with no members, so it carries no state or behaviour.
 */
package app.channel.list;

public final class  Placeholder2 {
}
