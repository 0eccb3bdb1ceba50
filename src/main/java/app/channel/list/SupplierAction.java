package app.channel.list;

/**
 * A no-argument Invocable that returns a value.
 */
public interface SupplierAction extends Invocable {
   Object invoke();
}
