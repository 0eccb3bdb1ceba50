/*
 * Static dispatch helpers for a VideoFrameProcessor.Listener, one per event kind. Every method has
 * an empty body, so none of them calls the listener or reads its arguments; each call returns at
 * once.
 */
package app.channel.list;

import androidx.media3.common.Format;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.VideoFrameProcessor;

import java.util.List;

/** Helper class with default implementation for a {@link VideoFrameProcessor.Listener}. */
public abstract class FrameProcessorEvents {

  public static void dispatchError(VideoFrameProcessor.Listener listener,
      VideoFrameProcessingException exception) {}

  public static void dispatchFrameRate(VideoFrameProcessor.Listener listener, float frameRate) {}

  public static void dispatchInputQueued(VideoFrameProcessor.Listener listener) {}

  public static void dispatchOutputFormat(VideoFrameProcessor.Listener listener, int width,
      Format format, List formats) {}

  public static void dispatchSize(VideoFrameProcessor.Listener listener, int width, int height) {}

  public static void dispatchTimestamp(VideoFrameProcessor.Listener listener, long pts) {}
}
