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
    public final int kind;

    public BackPressedInvoker(int arity, Object boundReceiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, boundReceiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                ((OnBackPressedDispatcher) receiver).onBackPressed();
                return Unit.INSTANCE;
            default:
                ((OnBackPressedDispatcher) receiver).onBackPressed();
                return Unit.INSTANCE;
        }
    }

}
