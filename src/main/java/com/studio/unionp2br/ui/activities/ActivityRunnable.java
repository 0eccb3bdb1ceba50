/*
 * Calls LanguageChangeReceiver.recreateFrom when kind is 0 and SystemUiListener.hideSystemUiFrom
 * otherwise, casting target to the matching type.
 */
package com.studio.unionp2br.ui.activities;

/**
 * Runs one of two static callbacks on its target, chosen by kind.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Every kind other than 0, negatives included, takes the default branch, so target must
        // then be a SystemUiListener or the cast throws.
        switch (kind) {
            case 0: MainActivity.LanguageChangeReceiver.recreateFrom((MainActivity.LanguageChangeReceiver) target); break;
            default: MainActivity.SystemUiListener.hideSystemUiFrom((MainActivity.SystemUiListener) target); break;
        }
    }
}
