package app.channel.list;

import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * TextView methods reached by reflection.
 */
public final class TextViewMethods {
    private TextViewMethods() {
    }

    /**
     * The TextView method of that name without parameters, made accessible.
     */
    public static Method getTextViewMethod(String name) throws NoSuchMethodException {
        Method method = TextView.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method;
    }
}
