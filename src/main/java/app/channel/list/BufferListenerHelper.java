/*
 * Static hook for registering a buffer-available listener on a codec adapter; it always returns
 * false.
 */
package app.channel.list;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

public abstract class BufferListenerHelper {
    public static boolean registerBufferListener(MediaCodecAdapter adapter, MediaCodecAdapter.OnBufferAvailableListener listener) {
        return false;
    }
}
