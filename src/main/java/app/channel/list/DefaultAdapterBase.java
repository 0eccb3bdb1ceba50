/*
 * A concrete AdapterBase subtype with no members of its own, inheriting all behaviour unchanged.
 */
package app.channel.list;

public class DefaultAdapterBase extends AdapterBase {
}
