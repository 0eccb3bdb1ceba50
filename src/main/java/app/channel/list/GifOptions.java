/*
 * Holds two static Option constants, each made by Option.memory from a string key and a default
 * value; the private constructor stops instances being created.
 */
package app.channel.list;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;

/**
 * Option keys used when decoding GIFs.
 */
public final class GifOptions {

  /** The decode format used for GIF frames. */
  public static final Option<DecodeFormat> DECODE_FORMAT =
      Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);

  /** Whether GIF animation is disabled; defaults to false. */
  public static final Option<Boolean> DISABLE_ANIMATION = Option.memory(
      "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);

  private GifOptions() {
    // Do nothing.
  }
}
