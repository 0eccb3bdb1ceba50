/*
 * Operation listener that, when the transition ends, hides one view and makes a list of target
 * views visible. The start callback re-registers it, and the resume, pause and cancel callbacks do
 * nothing.
 */
package app.channel.list;

import android.view.View;

import java.util.ArrayList;

public final class ViewVisibilityTransition implements ActionListener {
    public final View view;
    public final ArrayList targets;

    public ViewVisibilityTransition(View view, ArrayList targets) {
        this.view = view;
        this.targets = targets;
    }

    @Override
    public final void onTransitionResume() {
    }

    @Override
    public final void onTransitionEnd(Operation operation) {
        restoreViews(operation);
    }

    @Override
    public final void onTransitionCancel(Operation operation) {
    }

    @Override
    public final void onTransitionStart(Operation operation) {
        finishTransition(operation);
    }

    @Override
    public final void restoreViews(Operation operation) {
        // Detaching first means later events no longer reach this listener.
        operation.removeListener(this);
        view.setVisibility(View.GONE);
        int size = targets.size();
        for (int i = 0; i < size; i++) {
            View target = (View) targets.get(i);
            target.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onTransitionPause() {
    }

    @Override
    public final void finishTransition(Operation operation) {
        // Removing before adding keeps the listener from being registered on the operation a
        // second time.
        operation.removeListener(this);
        operation.addListener(this);
    }
}
