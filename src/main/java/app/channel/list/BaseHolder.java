/*
 * Declares an empty public class with no fields or methods.
 */
package app.channel.list;

public class BaseHolder {
}
