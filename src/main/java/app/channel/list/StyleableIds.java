/*
 * Holds fixed, named int arrays of attribute ids; the class has only static constants and a
 * private constructor, so it is never instantiated.
 */
package app.channel.list;

/**
 * Arrays de IDs de styleable.
 */
public final class StyleableIds {
    private StyleableIds() {}

    /**
     * Entries are positional: inserting or reordering one moves every later entry to a new index.
     */
    public static final int[] CheckableAttrs = { 0x0101030e, 2130969808 };

    public static final int[] ProgressAttrs = {
            0x010101ef, 0x010101f0, 0x010101f1,
            2130969034, 2130969924, 2130969925
    };

    public static final int[] CompoundAttrs = {
            0x010101f2, 0x010101f3, 0x010101f4, 0x010101f5,
            0x010101f6, 0x010101f7,
            2130969027, 2130969028, 2130969029, 2130969033,
            2130969616, 2130969719
    };

    /**
     * Its single entry also ends ExpandableAttrs.
     */
    public static final int[] ThemeAttrs = { 2130970128 };

    /**
     * ExpandableHeaderAttrs repeats the first four entries here in the same order, without the
     * last one.
     */
    public static final int[] ExpandableAttrs = {
            0x010100b2, 0x010101f8,
            2130969092, 2130969093, 2130970128
    };

    public static final int[] ExpandableHeaderAttrs = {
            0x010100b2, 0x010101f8, 2130969092, 2130969093
    };

    public static final int[] ViewAttrs = {
            0x01010002, 0x0101000d, 0x0101000e, 0x010100f2,
            0x010101e1, 0x010101e6, 0x010101e8, 0x010101e9,
            0x010101ea, 0x010101eb, 0x010101ec, 0x010101ed,
            0x010101ee, 0x010102e3, 0x0101055c, 0x01010561,
            2130968625, 2130968627, 2130969016, 2130969020,
            2130969078, 2130969080, 2130969196, 2130969295,
            2130969300, 2130969337, 2130969370, 2130969381,
            2130969643, 2130969676, 2130969807, 2130969828,
            2130969862, 2130969923, 2130970068, 2130970150
    };

    /**
     * LayoutAttrs holds the same four values in the same order; editing one array does not change
     * the other.
     */
    public static final int[] PaddingAttrs = {
            0x010100f2, 0x01010129, 0x0101012a, 2130968626
    };

    public static final int[] LayoutAttrs = {
            0x010100f2, 0x01010129, 0x0101012a, 2130968626
    };

    public static final int[] SliderAttrs = {
            0x010101e7, 2130969330, 2130969644
    };

    public static final int[] GradientAttrs = {
            0x0101011f, 0x01010120, 2130969540, 2130969545
    };

    public static final int[] TextAttrs = {
            0x010100f2, 0x01010136, 2130968620,
            2130969551, 2130969804, 2130969837, 2130970123
    };

    /**
     * TabBarAttrs is an identical copy, and entries one to three and six to eight here match
     * ProgressAttrs in order; changing one of these arrays leaves the others as they are.
     */
    public static final int[] TabLayoutAttrs = {
            0x010101ef, 0x010101f0, 0x010101f1,
            0x0101036b, 0x0101036c,
            2130969034, 2130969924, 2130969925,
            2130969933, 2130969934
    };

    public static final int[] TabBarAttrs = {
            0x010101ef, 0x010101f0, 0x010101f1,
            0x0101036b, 0x0101036c,
            2130969034, 2130969924, 2130969925,
            2130969933, 2130969934
    };
}
