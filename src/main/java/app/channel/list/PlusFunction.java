/*
 * A two-argument operation that casts its inputs and returns the first context combined with the
 * element through plus.
 */
package app.channel.list;

public final class PlusFunction extends FunctionImpl implements Operation {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CombinedContext) obj).plus((Element) obj2);
    }

    public PlusFunction(int i) {
        super(i);
    }
}
