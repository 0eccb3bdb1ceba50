/*
 * Contract for writing an object to a file with given options, returning a boolean.
 */
package app.channel.list;

import java.io.File;

public interface EncoderCallback {
    boolean encode(Object obj, File file, EncodeOptions options);
}
