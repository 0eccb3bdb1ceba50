/*
 * A two-argument operation that casts its inputs and returns the first context combined with the
 * element through plus.
 */
package app.channel.list;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PlusFunction extends Lambda implements Function2 {
    @Override
    public final Object invoke(Object context, Object element) {
        return ((CoroutineContext) context).plus((Element) element);
    }

    public PlusFunction(int arity) {
        super(arity);
    }
}
