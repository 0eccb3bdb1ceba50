/*
 * Plain class with no fields, methods or behavior of its own.
 */
package app.channel.list;

public class EmptyPlaceholder {
}
