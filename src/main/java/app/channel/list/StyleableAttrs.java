package app.channel.list;

import com.studio.unionp2br.R;

/**
 * Attribute arrays in the order their readers index them.
 */
public final class StyleableAttrs {
    /**
     * A custom attribute: 0 its name, 1 to 9 its value as boolean, colour drawable, colour,
     * dimension, float, integer, pixel dimension, reference or string, 10 a method name.
     */
    public static final int[] CUSTOM_ATTRIBUTE = {
            R.attr.attributeName, R.attr.customBoolean, R.attr.customColorDrawableValue,
            R.attr.customColorValue, R.attr.customDimension, R.attr.customFloatValue,
            R.attr.customIntegerValue, R.attr.customPixelDimension, R.attr.customReference,
            R.attr.customStringValue, R.attr.methodName
    };

    /**
     * A font family: its provider's authority, certificates, fallback query, fetch strategy,
     * fetch timeout, package and query, and a system font family name.
     */
    public static final int[] FAMILY_ATTRIBUTES = {
            R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFallbackQuery,
            R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout,
            R.attr.fontProviderPackage, R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily
    };

    /**
     * A font of a family: the platform attributes font, weight, style, ttc index and variation
     * settings (0 to 4), then the app's own font, style, variation settings, weight and ttc index
     * (5 to 9).
     */
    public static final int[] FONT_ATTRIBUTES = {
            android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, R.attr.font,
            R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex
    };

    private StyleableAttrs() {
    }
}
