package app.channel.list;

import java.util.ListIterator;

/**
 * Walks a source list iterator and maps each element with the mapping function of its owner list:
 * kind 0 for a TransformingRandomAccessList, any other kind for a TransformingSequentialList.
 * Elements can be removed but not set or added.
 */
public final class TransformingListIterator implements ListIterator {
    public final Object owner;
    public final ListIterator source;
    public final int kind;

    public TransformingListIterator(Object owner, ListIterator source, int kind) {
        this.owner = owner;
        this.source = source;
        this.kind = kind;
    }

    private Object transform(Object element) {
        switch (this.kind) {
            case 0:
                return ((TransformingRandomAccessList) this.owner).mapper.apply(element);
            default:
                return ((TransformingSequentialList) this.owner).function.apply(element);
        }
    }

    @Override
    public boolean hasNext() {
        return this.source.hasNext();
    }

    @Override
    public Object next() {
        return transform(this.source.next());
    }

    @Override
    public boolean hasPrevious() {
        return this.source.hasPrevious();
    }

    @Override
    public Object previous() {
        return transform(this.source.previous());
    }

    @Override
    public int nextIndex() {
        return this.source.nextIndex();
    }

    @Override
    public int previousIndex() {
        return this.source.previousIndex();
    }

    @Override
    public void remove() {
        this.source.remove();
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException();
    }
}
