/*
 * Abstract subclass of BaseItem that adds no members of its own.
 */
package app.channel.list;

public abstract class BasePresenterItem extends BaseItem {
}
