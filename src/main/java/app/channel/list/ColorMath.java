package app.channel.list;

/**
 * Constants of the CAM16 colour appearance model: the D65 white point, the matrix from XYZ to
 * CAM16 RGB, and the luminance of a mid-grey background.
 */
public final class ColorMath {
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};

    public static final float[][] rgbMatrix = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    private ColorMath() {
    }

    /**
     * The Y (luminance, 0 to 100) of a background at L* 50, CIELAB's mid-grey.
     */
    public static float backgroundY() {
        float fy = (50.0f + 16.0f) / 116.0f;
        float fy3 = fy * fy * fy;
        // Below the CIELAB threshold 216/24389 the curve is linear, with slope 24389/27.
        return 100.0f * (fy3 > 216.0f / 24389.0f ? fy3 : (116.0f * fy - 16.0f) / (24389.0f / 27.0f));
    }
}
