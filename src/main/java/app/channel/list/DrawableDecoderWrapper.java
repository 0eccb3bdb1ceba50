/*
 * Puts three decoding paths behind the SourceDecoder interface. kind fixes how the untyped
 * delegate and resources fields are cast. a reports whether a source is handled, and b decodes it
 * into a SizedResource. A wrong pairing of kind and field types fails with a ClassCastException at
 * decode time.
 */
package app.channel.list;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Decoder selected by {@code kind}: 0 wraps another decoder's result with resources, 1 decodes
 * "android.resource" Uris to drawables, any other value decodes input streams.
 */
public final class DrawableDecoderWrapper implements SourceDecoder {
  public final Object delegate;
  public final Object resources;
  public final int kind;

  public DrawableDecoderWrapper(int kind, Object delegate, Object resources) {
    this.kind = kind;
    this.delegate = delegate;
    this.resources = resources;
  }

  /**
   * Shorthand for kind 0 that takes typed arguments.
   */
  public DrawableDecoderWrapper(Resources resources, SourceDecoder decoder) {
    this.kind = 0;
    this.resources = resources;
    this.delegate = decoder;
  }

  @Override
  public boolean a(Object source, EncodeOptions options) throws IOException {
    switch (kind) {
      case 0: {
        return ((SourceDecoder) delegate).a(source, options);
      }
      case 1: {
        Uri sourceUri = (Uri) source;
        return "android.resource".equals(sourceUri.getScheme());
      }
      default: {
        return true;
      }
    }
  }

  @Override
  public SizedResource b(Object source, int width, int height, EncodeOptions options)
      throws Exception {
    switch (kind) {
      case 0: {
        SizedResource resource = ((SourceDecoder) delegate).b(source, width, height, options);
        // A null result from the delegate stays null and is not wrapped.
        return resource == null ? null : new DecodedResource((Resources) resources, resource);
      }
      case 1: {
        Uri uri = (Uri) source;
        // Here delegate must be a UriDrawableDecoder and resources an ImageRequest. The decoded
        // drawable is converted into a resource sized to the given width and height.
        SizedResource decodeResult = ((UriDrawableDecoder) delegate).decode(uri, options);
        return decodeResult == null
            ? null
            : DrawableConverter.toResource(
                (ImageRequest) resources,
                (Drawable) ((DrawableResult) decodeResult).get(),
                width,
                height);
      }
      default: {
        InputStream source2 = (InputStream) source;
        BufferedSourceStream buffered;
        boolean ownsStream;
        // An already buffered stream belongs to the caller. Only a buffer created here is marked
        // as owned and released afterwards.
        if (source2 instanceof BufferedSourceStream) {
          buffered = (BufferedSourceStream) source2;
          ownsStream = false;
        } else {
          buffered = new BufferedSourceStream(source2, (BufferPool) resources);
          ownsStream = true;
        }
        // Wrappers are recycled through a shared static pool, so polling is synchronized. An empty
        // pool returns null and a fresh wrapper is made.
        ArrayDeque pool = ExceptionCatchingStream.POOL;
        ExceptionCatchingStream pooled;
        synchronized (pool) {
          pooled = (ExceptionCatchingStream) pool.poll();
        }
        ExceptionCatchingStream wrapper = pooled == null ? new ExceptionCatchingStream() : pooled;
        wrapper.wrapped = buffered;
        MarkLimitedStream markLimited = new MarkLimitedStream(wrapper);
        DecodeListener listener = new DecodeListener(20, buffered, wrapper);
        try {
          StreamDecoder decoder = (StreamDecoder) delegate;
          return decoder.decode(
              new StreamImageReader(markLimited, decoder.parsers, decoder.arrayPool),
              width,
              height,
              options,
              listener);
        } finally {
          // This runs even when decoding throws, so the wrapper and any buffer created here are
          // always released.
          wrapper.release();
          if (ownsStream) {
            buffered.release();
          }
        }
      }
    }
  }
}
