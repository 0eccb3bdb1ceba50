/*
 * Abstract base type that declares no fields or methods.
 */
package app.channel.list;

public abstract class BaseLoader {
}
