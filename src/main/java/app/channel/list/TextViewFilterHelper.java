package app.channel.list;

import android.text.InputFilter;
import android.text.method.TransformationMethod;

/**
 * Keeps a text view's input filters and transformation method in step with whether a text
 * feature is enabled.
 */
public abstract class TextViewFilterHelper {
    public abstract InputFilter[] filterInputs(InputFilter[] filters);

    public abstract boolean isEnabled();

    public abstract void updateTransformation(boolean update);

    public abstract void setEnabled(boolean enabled);

    public abstract TransformationMethod transformMethod(TransformationMethod transformationMethod);
}
