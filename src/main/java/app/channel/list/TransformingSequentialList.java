/*
 * A list view over delegate that reads through it rather than copying it. size, isEmpty and range
 * removal go straight to the delegate, and iteration wraps the delegate's iterator in a
 * TransformingListIterator together with the stored Function. removeRange clears the matching
 * sublist of the delegate, so removals change the backing list itself.
 */
package app.channel.list;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

public final class TransformingSequentialList extends AbstractSequentialList implements Serializable {
    private static final long serialVersionUID = 0;
    public final List delegate;
    public final Function function;

    public TransformingSequentialList(List list, Function transformingFn) {
        // Calling getClass on a null list throws NullPointerException, so construction fails at
        // once; the mapper is not checked.
        list.getClass();
        this.delegate = list;
        this.function = transformingFn;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override // java.util.AbstractList, java.util.List
    public final ListIterator listIterator(int index) {
        return new TransformingListIterator(this, this.delegate.listIterator(index), 1);
    }

    @Override // java.util.AbstractList, java.util.AbstractCollection, java.util.Collection, java.util.List
    public final int size() {
        return this.delegate.size();
    }

    @Override // java.util.AbstractList
    public final void removeRange(int fromIndex, int toIndex) {
        this.delegate.subList(fromIndex, toIndex).clear();
    }
}
