/*
 * Clickable text span that forwards a click to the accessibility delegate as an action, tagged
 * with the virtual descendant id it was built for. The id goes into a Bundle under
 * ACCESSIBILITY_CLICKABLE_SPAN_ID, and the delegate's performAction receives that bundle along
 * with the stored action code.
 */
package app.channel.list;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {

    public final int virtualDescendantId;
    public final AccessibilityNodeInfoCompat nodeInfo;
    public final int action;

    public AccessibilityClickableSpan(int virtualDescendantId, AccessibilityNodeInfoCompat nodeInfo, int action) {
        this.virtualDescendantId = virtualDescendantId;
        this.nodeInfo = nodeInfo;
        this.action = action;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.virtualDescendantId);
        this.nodeInfo.performAction(this.action, bundle);
    }
}
