/*
 * Abstract subclass of EmptyBase that adds no members of its own.
 */
package app.channel.list;

public abstract class BasePresenterItem extends EmptyBase {
}
