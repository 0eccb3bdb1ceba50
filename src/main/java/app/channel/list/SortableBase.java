/*
 * Empty class that adds no fields or methods to Object.
 */
package app.channel.list;

public class SortableBase {
}
