/*
 * Declares a single no-argument method that produces a Result on demand.
 */
package app.channel.list;

public interface ResultSupplier {
    Result apply();
}
