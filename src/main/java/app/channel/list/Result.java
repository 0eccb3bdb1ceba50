package app.channel.list;

/**
 * The result a ResultSupplier produces.
 */
public class Result {
}
