/*
 * Wraps one platform View.AccessibilityDelegate and forwards most accessibility calls to it,
 * converting between platform and compat node types where needed. performAccessibilityAction holds
 * most of the logic. It tries a custom action stored in a tag on the host view, then the wrapped
 * delegate, and then a ClickableSpan registered in another tag. The wrapped delegate and the
 * adapter built from this object are both set in the constructor. The no-argument constructor
 * shares one default delegate across instances.
 */
package app.channel.list;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.studio.unionp2br.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class AccessibilityDelegateCompat {
    /**
     * Shared plain platform delegate that every instance built with the no-argument constructor
     * forwards to.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
    public final View.AccessibilityDelegate delegate;
    /**
     * Created once per instance from this object in the constructor.
     */
    public final AccessibilityDelegateAdapter bridge;

    public AccessibilityDelegateCompat() {
        this(DEFAULT_DELEGATE);
    }

    public boolean dispatchPopulateAccessibilityEvent(View v, AccessibilityEvent event) {
        return delegate.dispatchPopulateAccessibilityEvent(v, event);
    }

    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        // A delegate that supplies no provider gives null here. Otherwise the platform provider is
        // wrapped in the compat type.
        AccessibilityNodeProvider provider =
                delegate.getAccessibilityNodeProvider(host);
        if (provider != null) {
            return new AccessibilityNodeProviderCompat(provider);
        }
        return null;
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // unwrap() hands the delegate the platform node info it expects in place of the compat
        // wrapper.
        delegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Three handlers are tried in order, and the first that reports success ends the chain:
        // the matching entry in the host's action tag list, then the wrapped delegate, then a
        // clickable span.
        boolean handled = false;
        List<AccessibilityActionCompat> actions =
                (List<AccessibilityActionCompat>) host.getTag(R.id.tag_accessibility_actions);
        if (actions != null) {
            for (int i = 0; i < actions.size(); i++) {
                AccessibilityActionCompat actionCompat = actions.get(i);
                // Only the first entry whose id equals action is used. The loop breaks after it
                // even when its command is null, which leaves handled false for the fallbacks.
                if (actionCompat.getId() == action) {
                    Class<? extends CommandArguments> argumentClass = actionCompat.commandArgumentClass;
                    AccessibilityViewCommand command = actionCompat.command;

                    if (command != null) {
                        CommandArguments arguments = null;
                        // Arguments are made by reflection through a no-argument constructor and
                        // filled with the raw Bundle. If creation throws, the command still runs,
                        // with null arguments.
                        if (argumentClass != null) {
                            try {
                                arguments = argumentClass.getDeclaredConstructor()
                                        .newInstance();
                                arguments.setBundle(args);
                            } catch (Exception e) {
                                // Arguments stay null when they cannot be created.
                            }
                        }

                        handled = command.perform(host, arguments);
                    }
                    break;
                }
            }
        }
        // The wrapped delegate is asked only when no custom command claimed the action.
        if (!handled) {
            handled = delegate.performAccessibilityAction(host, action, args);
        }
        // The span path applies only to this action id and needs a Bundle carrying the span id.
        if (!handled && action == R.id.accessibility_action_clickable_span && args != null) {
            // A missing key yields -1, which finds a span only if one was stored under that key.
            int spanId = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            SparseArray<WeakReference<ClickableSpan>> spans =
                    (SparseArray<WeakReference<ClickableSpan>>)
                            host.getTag(R.id.tag_accessibility_clickable_spans);
            if (spans != null) {
                // Spans are held weakly, so reference.get() can return null once the span is
                // collected; isSpanStillValid rejects null.
                WeakReference<ClickableSpan> reference = spans.get(spanId);
                if (reference != null) {
                    ClickableSpan span = reference.get();
                    if (isSpanStillValid(span, host)) {
                        span.onClick(host);
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    // The span must still be part of the text the view currently exposes.
    private boolean isSpanStillValid(ClickableSpan span, View host) {
        // Builds fresh node info for the host and scans every ClickableSpan across its whole text.
        // A null span, text that is not Spanned, or no equal span all give false.
        if (span != null) {
            CharSequence text = host.createAccessibilityNodeInfo().getText();
            ClickableSpan[] spans = null;
            if (text instanceof Spanned) {
                spans = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
            }
            for (int i = 0; spans != null && i < spans.length; i++) {
                if (span.equals(spans[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        delegate.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        delegate.sendAccessibilityEventUnchecked(host, event);
    }

    public AccessibilityDelegateCompat(View.AccessibilityDelegate delegate) {
        this.delegate = delegate;
        this.bridge = new AccessibilityDelegateAdapter(this);
    }
}
