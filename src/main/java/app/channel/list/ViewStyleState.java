package app.channel.list;

import android.view.View;

import java.util.Objects;

public class ViewStyleState {
    /**
     * Built once when the class loads and shared by every call to create.
     */
    public static final Anchor DEFAULT = new Builder().impl.build().impl.getStart().impl.getEnd().impl.getCenter();
    public final Anchor value;

    public ViewStyleState(Anchor value) {
        this.value = value;
    }

    public Unit getDimension(int index) {
        return Unit.e;
    }

    /**
     * Ignores all its arguments and always returns the shared default.
     */
    public Anchor create(int cacheSize, int startUp, int key, int size) {
        return DEFAULT;
    }

    public Anchor getStart() {
        return this.value;
    }

    public Unit getSize() {
        // Delegates to getPadding, so overriding getPadding changes this too.
        return getPadding();
    }

    public Anchor getEnd() {
        return this.value;
    }

    public Unit getMarginEnd() {
        return getPadding();
    }

    public Anchor getCenter() {
        return this.value;
    }

    public void setEnd(Unit end) {
    }

    public void setStart(Unit start) {
    }

    public void setValues(Unit[] offsets) {
    }

    public void setTarget(Anchor target) {
    }

    public void setValue(Anchor value) {
    }

    public void setCount(int count) {
    }

    public Unit getPadding() {
        return Unit.e;
    }

    public Unit getOffset() {
        return getPadding();
    }

    public void attachView(View view) {
    }

    public Unit getMarginStart() {
        return Unit.e;
    }

    public boolean isVertical() {
        return false;
    }

    public boolean isReversed() {
        return false;
    }

    public Bounds getLayoutInfo() {
        return null;
    }

    /**
     * Equality and hashCode use only the reversed and vertical flags, padding, margin start and
     * layout info. The stored anchor is not compared, and both methods must keep using the same
     * set of fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ViewStyleState)) {
            return false;
        }
        ViewStyleState style = (ViewStyleState) o;
        return isReversed() == style.isReversed() && isVertical() == style.isVertical() && Objects.equals(getPadding(), style.getPadding()) && Objects.equals(getMarginStart(), style.getMarginStart()) && Objects.equals(getLayoutInfo(), style.getLayoutInfo());
    }

    @Override
    public int hashCode() {
        return Objects.hash(Boolean.valueOf(isReversed()), Boolean.valueOf(isVertical()), getPadding(), getMarginStart(), getLayoutInfo());
    }
}
