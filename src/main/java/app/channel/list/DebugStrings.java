package app.channel.list;

/**
 * Texts for debug output.
 */
public final class DebugStrings {
    private DebugStrings() {
    }

    /**
     * The identity hash of the object in hexadecimal, as Object.toString shows it.
     */
    public static String hexAddress(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }
}
