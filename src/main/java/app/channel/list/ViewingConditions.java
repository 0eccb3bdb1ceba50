/*
 * Immutable set of color-appearance parameters. The static block derives DEFAULT from ColorMath's
 * background luminance, white point and three-row matrix, following the CAM16 viewing-condition
 * steps, and passes the results to the constructor.
 */
package app.channel.list;

public final class ViewingConditions {
  public static final ViewingConditions DEFAULT;

  public final float adaptationRoot;
  public final float achromaticResponse;
  public final float backgroundRatio;
  public final float baseExponent;
  public final float brightnessInduction;
  public final float chromaticInduction;
  public final float colorfulnessInduction;
  public final float luminanceAdaptation;
  public final float[] rgbFactors;
  public final float surround;

  static {
    // Adapting luminance c, derived from the background luminance reported by ColorMath.
    float c = (float) (ColorMath.backgroundY() * 63.66197723675813 / 100.0);
    float[] whitePoint = ColorMath.whitePoint;
    float[] refW = ColorMath.rgbMatrix[0];
    float[] refX = ColorMath.rgbMatrix[1];
    float[] refY = ColorMath.rgbMatrix[2];
    // Each row of rgbMatrix is dotted with the white point, giving the white in the matrix's
    // channel space.
    float sx = (refW[2] * whitePoint[2] + (refW[1] * whitePoint[1] + refW[0] * whitePoint[0]));
    float sy = (refX[2] * whitePoint[2] + (refX[1] * whitePoint[1] + refX[0] * whitePoint[0]));
    float sz = (refY[2] * whitePoint[2] + (refY[1] * whitePoint[1] + refY[0] * whitePoint[0]));
    // The comparison is always true, so surround is always 0.69.
    float surround = 1.0F >= 0.9 ? 0.69F : 0.655F;
    float factor = (1.0F - ((float) Math.exp((-c - 42.0F) / 92.0F) * 0.2777778F)) * 1.0F;
    float d = factor;
    // The degree of adaptation is clamped to the range 0 to 1 before use.
    if (d > 1.0) factor = 1.0F;
    else if (d < 0.0) factor = 0.0F;
    // Each channel blends full adaptation, 100/s, with 1 by factor: a factor of 1 gives 100/sx,
    // and a factor of 0 gives 1.
    float dx = 100.0F / sx * factor + 1.0F - factor;
    float dy = 100.0F / sy * factor + 1.0F - factor;
    float dz = 100.0F / sz * factor + 1.0F - factor;
    float[] rgbFactors = new float[] {dx, dy, dz};
    float k = 1.0F / (5.0F * c + 1.0F);
    float k4 = k * k * k * k;
    float k4Complement = 1.0F - k4;
    // luminanceAdaptation mixes a cube-root term and a linear term in c, weighted by k^4, which
    // shrinks as c grows.
    float luminanceAdaptation =
        0.1F * k4Complement * k4Complement * (float) Math.cbrt(c * 5.0)
            + k4 * c;
    float backgroundRatio = ColorMath.backgroundY() / whitePoint[1];
    float baseExponent = (float) Math.sqrt(backgroundRatio) + 1.48F;
    // Example: a backgroundRatio of 0.2 gives 0.2^0.2 ≈ 0.7248, so brightnessInduction ≈ 0.725 /
    // 0.7248 ≈ 1.0003.
    float brightnessInduction = 0.725F / (float) Math.pow(backgroundRatio, 0.2);
    float[] scaled = new float[] {
            (float) Math.pow((rgbFactors[0] * luminanceAdaptation * sx) / 100.0, 0.42),
            (float) Math.pow((rgbFactors[1] * luminanceAdaptation * sy) / 100.0, 0.42),
            (float) Math.pow((rgbFactors[2] * luminanceAdaptation * sz) / 100.0, 0.42)
        };
    // Each channel is compressed as 400x/(x + 27.13), so the responses rise toward but never reach
    // 400.
    float[] response = new float[] {
            (scaled[0] * 400.0F) / (scaled[0] + 27.13F),
            (scaled[1] * 400.0F) / (scaled[1] + 27.13F),
            (scaled[2] * 400.0F) / (scaled[2] + 27.13F)
        };
    // The achromatic response weights the channels 2 : 1 : 0.05 and scales the sum by
    // brightnessInduction.
    float ambient = (response[2] * 0.05F + (response[0] * 2.0F + response[1])) * brightnessInduction;
    // The arguments follow the constructor order: brightnessInduction fills both brightness and
    // chromatic induction, colorfulness is fixed at 1.0, and adaptationRoot is
    // luminanceAdaptation^0.25.
    DEFAULT = new ViewingConditions(
        backgroundRatio, ambient, brightnessInduction, brightnessInduction,
        surround, 1.0F, rgbFactors, luminanceAdaptation,
        (float) Math.pow(luminanceAdaptation, 0.25),
        baseExponent);
  }

  public ViewingConditions(
      float backgroundRatio,
      float achromaticResponse,
      float brightnessInduction,
      float chromaticInduction,
      float surround,
      float colorfulnessInduction,
      float[] rgbFactors,
      float luminanceAdaptation,
      float adaptationRoot,
      float baseExponent) {
    this.backgroundRatio = backgroundRatio;
    this.achromaticResponse = achromaticResponse;
    this.brightnessInduction = brightnessInduction;
    this.chromaticInduction = chromaticInduction;
    this.surround = surround;
    this.colorfulnessInduction = colorfulnessInduction;
    this.rgbFactors = rgbFactors;
    this.luminanceAdaptation = luminanceAdaptation;
    this.adaptationRoot = adaptationRoot;
    this.baseExponent = baseExponent;
  }
}
