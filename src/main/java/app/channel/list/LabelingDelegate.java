/*
 * After the default node setup, marks the node as labelled by the EditText of the state's
 * inputLayout, so accessibility services announce that field as the view's label. When the layout
 * has no EditText, the node is left as the default setup produced it.
 */
package app.channel.list;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class LabelingDelegate extends View.AccessibilityDelegate {
    public final CategoryViewState state;

    public LabelingDelegate(CategoryViewState categoryViewState) {
        this.state = categoryViewState;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        EditText editText = this.state.inputLayout.getEditText();
        if (editText != null) {
            accessibilityNodeInfo.setLabeledBy(editText);
        }
    }
}
