/*
 * Builds, once when the class loads, a table that maps each Lifecycle.Event ordinal to a fixed
 * case number from 1 to 7, so switch statements can branch on events.
 */
package app.channel.list;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventMapper {
    // Lookup table from Lifecycle.Event ordinals to switch case indices.
    public static final int[] EVENT_CASES;

    static {
        // Slots that never get assigned stay 0, which matches no case.
        int[] ordinals = new int[Lifecycle.Event.values().length];
        try {
            // Each entry has its own try block, so a missing enum constant raises
            // NoSuchFieldError, which is swallowed and leaves the other entries filled.
            ordinals[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[Lifecycle.Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[Lifecycle.Event.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[Lifecycle.Event.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[Lifecycle.Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        EVENT_CASES = ordinals;
    }
}
