/*
 * Static helpers for the packed renderer-capabilities int from Media3: each get method masks out
 * one field, isFormatSupported tests the format field, and the make methods OR fields together.
 * makeFormatFlags, makeFlags3 and makeFlags4 also set DECODER_SUPPORT_PRIMARY, while makeFlags5
 * and makeFlags combine only their arguments.
 */
package app.channel.list;

import androidx.media3.common.C;
import androidx.media3.exoplayer.RendererCapabilities;

public abstract class CapabilityFlags {
    public static int getAudioOffloadBits(int supports) {
        return supports & RendererCapabilities.AUDIO_OFFLOAD_SUPPORT_MASK;
    }

    public static int getFormatSupportMask(int supports) {
        return supports & RendererCapabilities.FORMAT_SUPPORT_MASK;
    }

    public static int getHardwareAccelBits(int supports) {
        return supports & RendererCapabilities.HARDWARE_ACCELERATION_SUPPORT_MASK;
    }

    public static int getAdaptiveBits(int supports) {
        return supports & RendererCapabilities.ADAPTIVE_SUPPORT_MASK;
    }

    public static int getDecoderBits(int supports) {
        return supports & RendererCapabilities.DECODER_SUPPORT_MASK;
    }

    public static int getTunnelBits(int supports) {
        return supports & RendererCapabilities.TUNNELING_SUPPORT_MASK;
    }

    /**
     * True when the support field is 4, or when it is 3 and allowExceedsCapabilities is true.
     */
    public static boolean isFormatSupported(int supports, boolean allowExceedsCapabilities) {
        int formatSupportMask = getFormatSupportMask(supports);
        return formatSupportMask == C.FORMAT_HANDLED || (allowExceedsCapabilities && formatSupportMask == C.FORMAT_EXCEEDS_CAPABILITIES);
    }

    /**
     * The zero terms add no bits, so the result is DECODER_SUPPORT_PRIMARY plus formatSupport; for
     * example makeFormatFlags(C.FORMAT_HANDLED) reads back through isFormatSupported as true.
     */
    public static int makeFormatFlags(int formatSupport) {
        return 0 | (0 & 7) | RendererCapabilities.DECODER_SUPPORT_PRIMARY | formatSupport;
    }

    public static int makeFlags3(int adaptiveBits, int modeBits, int hardwareAccelBits) {
        return (0 & 7) | 0 | RendererCapabilities.DECODER_SUPPORT_PRIMARY | adaptiveBits | modeBits | hardwareAccelBits;
    }

    public static int makeFlags4(int i, int i2, int i3, int i4) {
        return (0 & 7) | 0 | RendererCapabilities.DECODER_SUPPORT_PRIMARY | i | i2 | i3 | i4;
    }

    /**
     * Unlike the three make methods above, this one leaves the decoder field at zero unless an
     * argument sets it.
     */
    public static int makeFlags5(int i, int i2, int i3, int i4, int i5) {
        return (0 & 7) | 0 | i | i2 | i3 | i4 | i5;
    }

    public static int makeFlags(int i, int i2, int i3, int i4, int i5, int i6) {
        return i | i2 | i3 | i4 | i5 | i6;
    }

    /**
     * addListener and release are no-ops: they neither register the listener nor free anything.
     */
    public static void addListener(RendererCapabilities capabilities, RendererCapabilities.Listener listener) {
    }

    public static void release(RendererCapabilities capabilities) {
    }
}
