/*
 * Lets a view that is given this platform delegate take its accessibility behaviour from an
 * AccessibilityDelegateCompat. Each overridden callback calls the compat method of the same name
 * with the same host and arguments, and returns that method's result where there is one. Types
 * change in only two places: node info is wrapped as AccessibilityNodeInfoCompat on the way in,
 * and the compat node provider is unwrapped to the platform type on the way out.
 */
package app.channel.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

/**
 * The platform delegate a view is given for an AccessibilityDelegateCompat: it passes every call
 * on to the compat delegate.
 */
public final class AccessibilityDelegateAdapter extends View.AccessibilityDelegate {
    /**
     * Every call goes to this delegate. This class keeps no behaviour or state of its own beyond
     * it.
     */
    public final AccessibilityDelegateCompat compat;

    public AccessibilityDelegateAdapter(AccessibilityDelegateCompat compat) {
        this.compat = compat;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return this.compat.dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        this.compat.onPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        this.compat.onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        // wrap gives a compat view over the same platform node, so whatever the compat delegate
        // sets lands in the info object the platform passed in.
        this.compat.onInitializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat.wrap(info));
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        this.compat.sendAccessibilityEvent(host, eventType);
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        this.compat.sendAccessibilityEventUnchecked(host, event);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return this.compat.onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        AccessibilityNodeProviderCompat provider = this.compat.getAccessibilityNodeProvider(host);
        // A null compat provider stays null. Otherwise the platform provider held inside it is
        // returned, cast from the Object that getProvider gives.
        return provider != null ? (AccessibilityNodeProvider) provider.getProvider() : null;
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return this.compat.performAccessibilityAction(host, action, args);
    }
}
