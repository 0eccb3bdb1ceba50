package app.channel.list;

import kotlin.Function;

/**
 * A no-argument Function that returns a value.
 */
public interface SupplierAction extends Function {
   Object invoke();
}
