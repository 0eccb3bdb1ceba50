/*
 * Wraps a WindowInsetsCompat and answers queries with fixed results: getStart, getEnd and
 * getCenter return the wrapped value, create returns DEFAULT, each Insets getter yields
 * Insets.NONE, both flags are false, getLayoutInfo is null, and the setters and attachView do
 * nothing. Equality and hashing ignore the wrapped value, so two instances over different insets
 * compare equal.
 */
package app.channel.list;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Objects;

public class ViewStyleState {
    /**
     * Shared empty insets with the display cutout, stable and system-window insets all marked
     * consumed.
     */
    public static final WindowInsetsCompat DEFAULT = new WindowInsetsCompat.Builder().build()
            .consumeDisplayCutout().consumeStableInsets().consumeSystemWindowInsets();
    public final WindowInsetsCompat value;

    public ViewStyleState(WindowInsetsCompat value) {
        this.value = value;
    }

    public Insets getDimension(int index) {
        return Insets.NONE;
    }

    public WindowInsetsCompat create(int cacheSize, int startUp, int key, int size) {
        return DEFAULT;
    }

    public WindowInsetsCompat getStart() {
        return this.value;
    }

    /**
     * getSize, getMarginEnd and getOffset all delegate to getPadding, so a subclass overriding
     * getPadding changes all three.
     */
    public Insets getSize() {
        return getPadding();
    }

    public WindowInsetsCompat getEnd() {
        return this.value;
    }

    public Insets getMarginEnd() {
        return getPadding();
    }

    public WindowInsetsCompat getCenter() {
        return this.value;
    }

    public void setEnd(Insets end) {
    }

    public void setStart(Insets start) {
    }

    public void setValues(Insets[] offsets) {
    }

    public void setTarget(WindowInsetsCompat target) {
    }

    public void setValue(WindowInsetsCompat value) {
    }

    public void setCount(int count) {
    }

    public Insets getPadding() {
        return Insets.NONE;
    }

    public Insets getOffset() {
        return getPadding();
    }

    public void attachView(View view) {
    }

    public Insets getMarginStart() {
        return Insets.NONE;
    }

    public boolean isVertical() {
        return false;
    }

    public boolean isReversed() {
        return false;
    }

    public DisplayCutoutCompat getLayoutInfo() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ViewStyleState)) {
            return false;
        }
        ViewStyleState style = (ViewStyleState) o;
        // Comparison goes through the overridable getters rather than fields, so subclasses that
        // override them compare on their own values.
        return isReversed() == style.isReversed() && isVertical() == style.isVertical() && Objects.equals(getPadding(), style.getPadding()) && Objects.equals(getMarginStart(), style.getMarginStart()) && Objects.equals(getLayoutInfo(), style.getLayoutInfo());
    }

    @Override
    public int hashCode() {
        // Hashes the same five values equals compares, keeping equal instances at equal hashes.
        return Objects.hash(Boolean.valueOf(isReversed()), Boolean.valueOf(isVertical()), getPadding(), getMarginStart(), getLayoutInfo());
    }
}
