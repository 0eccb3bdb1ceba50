/*
 * Contract for writing an object to a file with given options, returning a boolean.
 */
package app.channel.list;

import com.bumptech.glide.load.Options;

import java.io.File;

public interface EncoderCallback {
    boolean encode(Object data, File file, Options options);
}
