package app.channel.list;

import androidx.media3.exoplayer.RendererCapabilities;

public abstract class CapabilityFlags {
    /**
     * The masks 7, 24, 32, 64, 384 and 3584 cover separate bits, so each getter reads only its own
     * field of a packed value.
     */
    public static int getAdaptiveBits(int i) {
        return i & 3584;
    }

    public static int getFormatSupportMask(int i) {
        return i & 7;
    }

    public static int getHardwareAccelBits(int i) {
        return i & 64;
    }

    public static int getModeBits(int i) {
        return i & 24;
    }

    public static int getTunnelBits(int i) {
        return i & 384;
    }

    public static int getVirtualBits(int i) {
        return i & 32;
    }

    /**
     * True when the support field is 4, or when it is 3 and the caller passes z as true.
     */
    public static boolean isFormatSupported(int i, boolean z) {
        int formatSupportMask = getFormatSupportMask(i);
        return formatSupportMask == 4 || (z && formatSupportMask == 3);
    }

    public static int makeFormatFlags(int formatSupport) {
        return 0 | (0 & 7) | 128 | formatSupport;
    }

    public static int makeFlags3(int adaptiveBits, int modeBits, int hardwareAccelBits) {
        return (0 & 7) | 0 | 128 | adaptiveBits | modeBits | hardwareAccelBits;
    }

    public static int makeFlags4(int i, int i2, int i3, int i4) {
        return (0 & 7) | 0 | 128 | i | i2 | i3 | i4;
    }

    public static int makeFlags5(int i, int i2, int i3, int i4, int i5) {
        return (0 & 7) | 0 | i | i2 | i3 | i4 | i5;
    }

    public static int makeFlags(int i, int i2, int i3, int i4, int i5, int i6) {
        return i | i2 | i3 | i4 | i5 | i6;
    }

    public static void addListener(RendererCapabilities capabilities, RendererCapabilities.Listener listener) {
    }

    public static void release(RendererCapabilities capabilities) {
    }
}
