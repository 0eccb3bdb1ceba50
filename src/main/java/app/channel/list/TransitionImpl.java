/*
 * Base for a transition backend that works on untyped transition objects: most operations are
 * abstract, while the rest default to doing nothing, returning false or null, or committing at
 * once. Static helpers collect views that carry a transition name, map a view's bounds to screen
 * coordinates, and test lists for emptiness.
 */
package app.channel.list;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class TransitionImpl
{
    /**
     * Only views with a transition name are appended, compared by identity rather than equals.
     * Only list entries are searched for children, so a named view under an unnamed ViewGroup is
     * not reached: for a named root whose unnamed child B holds a named C, only the root is added.
     */
    public static void addTransitionViews(List list, View view) {
        int i, size = list.size();
        for (i = 0; i < size; i++) {
            // Returns early if the view is already among the entries present on entry.
            if(list.get(i) == view)
                return;
        }

        if (ViewCompat.getTransitionName(view) != null) {
            list.add(view);
        }

        // Walks only entries appended in this call; list.size() is re-read each pass, so children
        // added here are expanded in turn.
        for (i = size; i < list.size(); i++) {
            View current = (View) list.get(i);
            if ((current instanceof ViewGroup)) {
                ViewGroup group = (ViewGroup) current;
                int childCount = group.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View child = group.getChildAt(j);
                    int k = 0;
                    // Children are checked against the original entries only, not ones added in
                    // this call.
                    for (; k < size; k++) {
                        if (list.get(k) == child) {
                            break;
                        }
                    }
                    if ((k == size) && (ViewCompat.getTransitionName(child) != null)) {
                        list.add(child);
                    }
                }
            }
        }
    }

    public static void getBoundsOnScreen(View view, Rect rect) {
        // A detached view leaves rect untouched.
        if (!view.isAttachedToWindow()) {
            return;
        }
        RectF mTempRectF = new RectF();
        mTempRectF.set(0.0f, 0.0f, (float) view.getWidth(), (float) view.getHeight());
        view.getMatrix().mapRect(mTempRectF);
        mTempRectF.offset((float) view.getLeft(), (float) view.getTop());
        ViewParent parent = view.getParent();
        // Each ancestor undoes its scroll, applies its own transform, then adds its position in
        // its parent. Example: a 100x50 view at (10, 20) in an untransformed root scrolled down 5,
        // with the root at screen (0, 24), ends as (10, 39, 110, 89).
        while ((parent instanceof View)) {
            View parentView = (View) parent;
            mTempRectF.offset(-(float) parentView.getScrollX(), -(float) parentView.getScrollY());
            parentView.getMatrix().mapRect(mTempRectF);
            mTempRectF.offset((float) parentView.getLeft(), (float) parentView.getTop());
            parent = parentView.getParent();
        }
        int[] location = new int[2];
        View rootView = view.getRootView();
        rootView.getLocationOnScreen(location);
        mTempRectF.offset((float) location[0], (float) location[1]);
        rect.set(Math.round(mTempRectF.left), Math.round(mTempRectF.top), Math.round(mTempRectF.right), Math.round(mTempRectF.bottom));
    }

    /**
     * True for null as well as for an empty list.
     */
    public static boolean isNullOrEmpty(List<?> list) {
        boolean empty;
        if (list != null) {
            if (list.isEmpty()) {
                empty = true;
            } else {
                empty = false;
            }
        } else {
            empty = true;
        }
        return empty;
    }

    public abstract Object wrapTransition(Object obj);

    public abstract void addTarget(Object obj, View view);

    public abstract void addTargets(Object obj, ArrayList<View> mSharedElementTargetList);

    public abstract void beginTransition(ViewGroup viewGroup, Object obj);

    public Object createTransitionSet(ViewGroup viewGroup, Object obj) {
        return null;
    }

    public abstract Object duplicateTransition(Object obj);

    public abstract void excludeViews(Object obj, View view, ArrayList<View> arrayList);

    public abstract Object mergeTransitions(Object obj, Object obj2, Object obj3);

    public abstract Object combineTransitions(Object obj, Object obj2);

    public abstract void replaceTargets(Object transition, ArrayList<View> arrayList, ArrayList<View> arrayList2);

    public abstract void setEpicenterRect(Object obj, Rect rect);

    public abstract void setSharedElementTransition(Object obj, Object obj2, ArrayList<View> arrayList, Object obj3, ArrayList<View> arrayList2);

    public abstract void setSharedTargets(Object obj, View view, ArrayList<View> arrayList);

    public void runFragmentTransition(Fragment fragment, Object transition,
                                      TransitionCallbacks callback, Runnable onCommit) {
        // The fragment is not used, and no cancel action is passed on.
        runTransition(transition, callback,
        null, onCommit);
    }

    public void runTransition(Object transition, TransitionCallbacks callback,
                              ChannelLoadTask onCancel, Runnable onCommit) {
        // The default skips any animation and runs onCommit at once on the calling thread, so
        // onCommit must not be null.
        onCommit.run();
    }

    /**
     * Reports no support unless a subclass overrides it.
     */
    public boolean isSupported() {
        return false;
    }

    public abstract boolean isTransitionObject(Object object);

    public abstract void removeTarget(Object obj, View view);

    public void clearNamedViews(Object obj) {
    }

    public boolean hasTransitions(Object obj) {
        return false;
    }

    public void setProgress(Object obj, float progress) {
    }

    public void setEpicenterCallback(Object transition,
                                     DelayedAction callback) {
    }

}
