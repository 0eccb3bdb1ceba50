/*
 * Builds, once when the class loads, a table that maps each LifecycleEvent ordinal to a fixed case
 * number from 1 to 7, so switch statements can branch on events.
 */
package app.channel.list;

public abstract class LifecycleEventMapper {
    // Lookup table from LifecycleEvent ordinals to switch case indices.
    public static final int[] $SwitchMap$app$channel$list$LifecycleEvent;

    static {
        // Slots that never get assigned stay 0, which matches no case.
        int[] ordinals = new int[LifecycleEvent.values().length];
        try {
            // Each entry has its own try block, so a missing enum constant raises
            // NoSuchFieldError, which is swallowed and leaves the other entries filled.
            ordinals[LifecycleEvent.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LifecycleEvent.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LifecycleEvent.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LifecycleEvent.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LifecycleEvent.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LifecycleEvent.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LifecycleEvent.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$channel$list$LifecycleEvent = ordinals;
    }
}
