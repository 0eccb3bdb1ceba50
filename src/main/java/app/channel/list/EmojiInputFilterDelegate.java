/*
 * Keeps a TextView's input filters and transformation method in step with one enabled flag. When
 * enabled, it makes sure its own TextViewInputFilter is in the filter array and wraps the current
 * transformation in a WrappingTransformationMethod, unless it is a password transformation. When
 * disabled, it removes every TextViewInputFilter and unwraps the transformation. setEnabled
 * changes the flag and reapplies both, while updateTransformation reapplies only the
 * transformation and only when passed true.
 */
package app.channel.list;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiInputFilterDelegate extends TextViewFilterHelper {
    public boolean enabled;
    public final TextViewInputFilter filter;
    public final TextView textView;

    public EmojiInputFilterDelegate(TextView textView) {
        this.textView = textView;
        // Starts enabled, so the first sync adds the filter and the wrapping.
        this.enabled = true;
        this.filter = new TextViewInputFilter(textView);
    }

    // Appends this helper's filter when enabled, otherwise strips every filter of its type.
    @Override
    public final InputFilter[] filterInputs(InputFilter[] filters) {
        if (this.enabled) {
            int length = filters.length;
            int i = 0;
            // The check is by identity: if this exact filter instance is already present, the
            // array comes back unchanged, so repeated calls never add duplicates. For example, [a,
            // filter] stays as it is, while [a] becomes [a, filter].
            while (i < length) {
                if (filters[i] != this.filter) {
                    i++;
                } else {
                    return filters;
                }
            }
            InputFilter[] extended = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, extended, 0, length);
            extended[length] = this.filter;
            return extended;
        }
        // The disabled path records the index of every TextViewInputFilter, including instances
        // that are not this.filter.
        SparseArray<InputFilter> matches = new SparseArray<>(1);
        for (int i = 0; i < filters.length; i++) {
            InputFilter inputFilter = filters[i];
            if (inputFilter instanceof TextViewInputFilter) {
                matches.put(i, inputFilter);
            }
        }
        if (matches.size() == 0) {
            return filters;
        }
        int count = filters.length;
        // The result size is the original length minus the matches. For example, three filters
        // with one match at index 1 give [f0, f2], in their original order.
        InputFilter[] remaining = new InputFilter[filters.length - matches.size()];
        int next = 0;
        for (int i = 0; i < count; i++) {
            if (matches.indexOfKey(i) < 0) {
                remaining[next] = filters[i];
                next++;
            }
        }
        return remaining;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final void updateTransformation(boolean update) {
        if (update) {
            TextView textView = this.textView;
            textView.setTransformationMethod(transformMethod(textView.getTransformationMethod()));
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        TextView textView = this.textView;
        // The transformation is refreshed before the filters, and both read the flag just set.
        textView.setTransformationMethod(transformMethod(textView.getTransformationMethod()));
        textView.setFilters(filterInputs(textView.getFilters()));
    }

    @Override
    public final TransformationMethod transformMethod(TransformationMethod transformationMethod) {
        if (this.enabled) {
            if (!(transformationMethod instanceof WrappingTransformationMethod)) {
                // Password transformations are left unwrapped, so masked text keeps its own
                // transformation.
                if (transformationMethod instanceof PasswordTransformationMethod) {
                    return transformationMethod;
                }
                return new WrappingTransformationMethod(transformationMethod);
            }
            return transformationMethod;
        } else if (transformationMethod instanceof WrappingTransformationMethod) {
            // Disabling unwraps only one level and returns the method the wrapper held.
            return ((WrappingTransformationMethod) transformationMethod).wrapped;
        } else {
            return transformationMethod;
        }
    }
}
