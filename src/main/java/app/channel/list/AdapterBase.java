/*
 * An empty class with no fields or methods; only its type can be used.
 */
package app.channel.list;

public class AdapterBase {
}
