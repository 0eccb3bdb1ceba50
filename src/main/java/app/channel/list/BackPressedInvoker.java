/*
 * Callable method reference bound to an OnBackPressedDispatcher; invoking it calls onBackPressed()
 * on that dispatcher and returns Unit.INSTANCE.
 */
package app.channel.list;

import androidx.activity.OnBackPressedDispatcher;

import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class BackPressedInvoker extends FunctionReferenceImpl implements SupplierAction {
    /**
     * Selects the branch in invoke. Both branches make the same call, so its value does not change
     * the outcome.
     */
    public final int supply_field_;

    public BackPressedInvoker(int arity, Object boundReceiver, Class owner, String name, String signature, int flags, int f) {
        super(arity, boundReceiver, owner, name, signature, flags);
        this.supply_field_ = f;
    }

    @Override
    public final Object invoke() {
        switch (supply_field_) {
            case 0:
                ((OnBackPressedDispatcher) receiver).onBackPressed();
                return Unit.INSTANCE;
            default:
                ((OnBackPressedDispatcher) receiver).onBackPressed();
                return Unit.INSTANCE;
        }
    }

}
