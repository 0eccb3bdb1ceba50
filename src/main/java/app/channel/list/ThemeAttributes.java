/*
 * Static helpers that read colour state lists and drawables from styled attributes, plus a
 * font-scale check. All three resolve methods follow the same order. When the index has a value
 * and getResourceId gives a non-zero id, the context-based loader is tried first. A null from that
 * loader, a zero id or a missing value all fall back to the array's own getter.
 */
package app.channel.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

/**
 * Utility class for resolving Theme attributes.
 */
public class ThemeAttributes {
    private ThemeAttributes() {}

    /**
     * Resolves a ColorStateList from a TintTypedArray at the given index.
     *
     * @param context The context to use for resolving non-attribute colors.
     * @param attrArray The array of attributes.
     * @param index The attribute index.
     * @return The resolved ColorStateList or null if not found.
     */
    public static ColorStateList resolveColorStateListFromAttrs(
            Context context, TintTypedArray attrArray, int index) {
        // The TintTypedArray variant checks hasValue and the id on the wrapped TypedArray but takes
        // its fallback from TintTypedArray itself.
        TypedArray ta  = attrArray.getWrappedTypeArray()  ;
        if ( ta.hasValue(index) ){
            int r = ta.getResourceId(index,0);
            // getResourceId returns the default 0 when the value is not a resource reference, such
            // as an inline colour, so only the array can resolve it.
            if ( r != 0 ){
                var cl = androidx.core.content.ContextCompat.getColorStateList(context,r);
                if ( cl != null ) return cl ;
            }
        }
        return attrArray.getColorStateList( index);
    }

    /**
     * Resolves a ColorStateList from a TypedArray at the given index.
     *
     * @param context The context to use for resolving non-attribute colors.
     * @param ta The typed array.
     * @param index The attribute index.
     * @return The resolved ColorStateList or null if not found.
     */
    public static ColorStateList resolveColorStateList(
            Context context, TypedArray ta, int index) {
        if ( ta.hasValue(index) ){
            int r = ta.getResourceId(index,0);
            if ( r != 0 ){
                var cl = androidx.core.content.ContextCompat.getColorStateList(context,r);
                if ( cl != null ) return cl ;
            }
        }
        return ta.getColorStateList(index);
    }

    /**
     * Resolves a Drawable from a TypedArray at the given index.
     *
     * @param context The context to use for resolving the drawable resource.
     * @param ta The typed array.
     * @param index The attribute index.
     * @return The resolved Drawable or null if not found.
     */
    public static Drawable resolveDrawable(
            Context context, TypedArray ta, int index) {

        if ( ta.hasValue(index) ){
            int r = ta.getResourceId(index,0);
            if ( r != 0 ){
                var cl = AppCompatResources.getDrawable(context,r);
                if ( cl != null ) return cl ;
            }
        }
        return ta.getDrawable(index);
    }



    /**
     * Indica se a escala de fonte do sistema é de pelo menos 1.3.
     *
     * @param context Contexto usado para ler a configuração.
     * @return true se a escala de fonte for maior ou igual a 1.3.
     */

    public static boolean isLargeFontScale(final Context context) {
        // Example: a fontScale of 1.3 gives true and 1.15 gives false.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }
}
