/*
 * Static bridges to SubtitleParser. One collects all cues parsed from a byte range into a single
 * Subtitle, another streams the cues of the whole array to a caller's consumer, and release does
 * nothing.
 */
package app.channel.list;

import androidx.media3.common.util.Consumer;

import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleParser;

public abstract class SubtitleParsing {
  public static Subtitle parseToSubtitle(SubtitleParser parser, byte[] data, int offset, int length) {
    // Every cue of the range is parsed before the Subtitle is built, so it holds every cue.
    return parser.parseToLegacySubtitle(data, offset, length);
  }

  public static void parseInto(SubtitleParser parser, byte[] data, SubtitleParser.OutputOptions outputOptions, Consumer output) {
    parser.parse(data, 0, data.length, outputOptions, output);
  }

  public static void release(SubtitleParser parser) {
    // Do nothing.
  }
}
