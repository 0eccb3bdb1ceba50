/*
 * Gives a RecyclerView D-pad focus handling: public entry points wrap private helpers that either
 * focus the first or last attached child or test a key press against the list edges. The key
 * dispatchers act only on ACTION_DOWN when a layout manager is present. At an edge they post a
 * DelayedGridFocus with a distinct code and return true to consume the key. Otherwise they return
 * false, so normal focus search moves between items. The enable methods make the list focusable
 * and install a FocusKeyListener built with code 0 or 1.
 */
package app.channel.list;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FocusUtils {

  public static void focusFirstChildSafely(RecyclerView rv) {
    focusFirstChildIgnoringErrors(rv);
  }

  public static boolean handleLinearKey(RecyclerView rv, View v, int keyCode, KeyEvent event) {
    return dispatchLinearKey(rv, v, keyCode, event);
  }

  public static void focusLastChildSafely(RecyclerView rv) {
    focusLastChild(rv);
  }

  public static boolean handleGridKey(RecyclerView rv, View v, int keyCode, KeyEvent event) {
    return dispatchGridKey(rv, v, keyCode, event);
  }

  public static void focusFirstChildDirectly(RecyclerView rv) {
    focusFirstChild(rv);
  }

  public static void focusFirstChildOnEdge(RecyclerView rv) {
    focusFirstChildAtStart(rv);
  }

  public static void focusLastChildQuietly(RecyclerView rv) {
    focusLastChildIgnoringErrors(rv);
  }

  public static void focusLastChildDirectly(RecyclerView rv) {
    focusLastChildAtEnd(rv);
  }

  /**
   * Returning true consumes a horizontal press at the edge instead of letting focus leave the
   * list, and a vertical LinearLayoutManager always yields false. The visibility lookups return -1
   * when nothing is fully visible, so an empty list counts as an edge both ways: -1 >= 0 - 1 and
   * -1 <= 0.
   */
  private static boolean isHorizontalEdgeReached(RecyclerView rv, RecyclerView.LayoutManager lm, boolean right) {
    // A GridLayoutManager is also a LinearLayoutManager, so grids are kept out of the first branch.
    if (lm instanceof LinearLayoutManager && !(lm instanceof GridLayoutManager)) {
      LinearLayoutManager llm = (LinearLayoutManager) lm;
      if (llm.getOrientation() == LinearLayoutManager.HORIZONTAL) {
        int count = llm.getItemCount();
        if (right) {
          if (llm.findLastCompletelyVisibleItemPosition() >= count - 1) {
            return true;
          }
        } else {
          if (llm.findFirstCompletelyVisibleItemPosition() <= 0) {
            return true;
          }
        }
      }
    } else if (lm instanceof GridLayoutManager) {
      // Edges come from the focused child's adapter position modulo the span count. With 4,
      // position 7 gives (7 + 1) % 4 == 0, a right edge, and position 4 gives 4 % 4 == 0, a left
      // edge. With no focused child the result is false.
      GridLayoutManager glm = (GridLayoutManager) lm;
      int span = glm.getSpanCount();
      View focused = rv.getFocusedChild();
      if (focused != null) {
        int pos = rv.getChildAdapterPosition(focused);
        if (right) {
          if ((pos + 1) % span == 0) {
            return true;
          }
        } else {
          if (pos % span == 0) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Down matches when the last item is fully or even partly visible, so a partly shown final item
   * still counts as the bottom, and up mirrors this for the first item. Posting defers the focus
   * change until after the current key event, and each case posts its own code, 8 to 11.
   */
  private static boolean postEdgeEvent(RecyclerView rv, RecyclerView.LayoutManager lm, boolean down) {
    if (lm instanceof LinearLayoutManager) {
      LinearLayoutManager llm = (LinearLayoutManager) lm;
      int count = llm.getItemCount();
      if (down) {
        int last = llm.findLastCompletelyVisibleItemPosition();
        int visible = llm.findLastVisibleItemPosition();
        if (last >= count - 1 || visible >= count - 1) {
          rv.post(new DelayedGridFocus(rv, 8));
          return true;
        }
      } else {
        int first = llm.findFirstCompletelyVisibleItemPosition();
        int visible = llm.findFirstVisibleItemPosition();
        if (first <= 0 || visible <= 0) {
          rv.post(new DelayedGridFocus(rv, 9));
          return true;
        }
      }
    } else if (lm instanceof GridLayoutManager) {
      GridLayoutManager glm = (GridLayoutManager) lm;
      int count = glm.getItemCount();
      int span = glm.getSpanCount();
      if (down) {
        int last = glm.findLastCompletelyVisibleItemPosition();
        int visible = glm.findLastVisibleItemPosition();
        // For example, with 10 items and a span count of 3, any fully visible position of 7 or higher
        // counts as the bottom.
        if (last >= count - span || visible >= count - 1) {
          rv.post(new DelayedGridFocus(rv, 10));
          return true;
        }
      } else {
        int first = glm.findFirstCompletelyVisibleItemPosition();
        int visible = glm.findFirstVisibleItemPosition();
        if (first < span || visible <= 0) {
          rv.post(new DelayedGridFocus(rv, 11));
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Stricter than postEdgeEvent: only a completely visible first or last item counts, compared
   * with ==. An empty adapter is skipped, so nothing is posted and the key is not consumed.
   */
  private static boolean postLinearEdgeEvent(RecyclerView rv, RecyclerView.LayoutManager lm, boolean down) {
    if (lm instanceof LinearLayoutManager) {
      LinearLayoutManager llm = (LinearLayoutManager) lm;
      int count = llm.getItemCount();
      if (count > 0) {
        if (down) {
          if (llm.findLastCompletelyVisibleItemPosition() == count - 1) {
            rv.post(new DelayedGridFocus(rv, 6));
            return true;
          }
        } else {
          if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
            rv.post(new DelayedGridFocus(rv, 7));
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * getChildAt returns null for an out-of-range index, so the index -1 with no children is
   * harmless. Children are only the currently laid-out views, so this is the last visible item,
   * not necessarily the last adapter item.
   */
  private static void focusLastChild(RecyclerView rv) {
    View child = rv.getChildAt(rv.getChildCount() - 1);
    if (child != null && child.isFocusable()) {
      child.requestFocus();
    }
  }

  private static void focusFirstChild(RecyclerView rv) {
    View child = rv.getChildAt(0);
    if (child != null && child.isFocusable()) {
      child.requestFocus();
    }
  }

  private static void focusLastChildAtEnd(RecyclerView rv) {
    View child = rv.getChildAt(rv.getChildCount() - 1);
    if (child != null && child.isFocusable()) {
      child.requestFocus();
    }
  }

  private static void focusFirstChildAtStart(RecyclerView rv) {
    View child = rv.getChildAt(0);
    if (child != null && child.isFocusable()) {
      child.requestFocus();
    }
  }

  /**
   * Any exception while reading or focusing the child is swallowed, and focus stays where it was.
   */
  private static void focusLastChildIgnoringErrors(RecyclerView rv) {
    try {
      View child = rv.getChildAt(rv.getChildCount() - 1);
      if (child != null && child.isFocusable()) {
        child.requestFocus();
      }
    } catch (Exception e) {
      // ignore
    }
  }

  private static void focusFirstChildIgnoringErrors(RecyclerView rv) {
    try {
      View child = rv.getChildAt(0);
      if (child != null && child.isFocusable()) {
        child.requestFocus();
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Only down, up and right are examined. Left and all other keys return false and go to the
   * default focus search.
   */
  private static boolean dispatchLinearKey(RecyclerView rv, View v, int keyCode, KeyEvent event) {
    if (event.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }
    RecyclerView.LayoutManager lm = rv.getLayoutManager();
    if (lm == null) {
      return false;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_DOWN:
        return postLinearEdgeEvent(rv, lm, true);
      case KeyEvent.KEYCODE_DPAD_UP:
        return postLinearEdgeEvent(rv, lm, false);
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        return isHorizontalEdgeReached(rv, lm, true);
      default:
        return false;
    }
  }

  /**
   * In the grid variant, up and down use the looser postEdgeEvent test, and both horizontal
   * directions are checked.
   */
  private static boolean dispatchGridKey(RecyclerView rv, View v, int keyCode, KeyEvent event) {
    if (event.getAction() != KeyEvent.ACTION_DOWN) {
      return false;
    }
    RecyclerView.LayoutManager lm = rv.getLayoutManager();
    if (lm == null) {
      return false;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_DOWN:
        return postEdgeEvent(rv, lm, true);
      case KeyEvent.KEYCODE_DPAD_UP:
        return postEdgeEvent(rv, lm, false);
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        return isHorizontalEdgeReached(rv, lm, true);
      case KeyEvent.KEYCODE_DPAD_LEFT:
        return isHorizontalEdgeReached(rv, lm, false);
      default:
        return false;
    }
  }

  /**
   * With FOCUS_AFTER_DESCENDANTS the RecyclerView takes focus itself only when no child accepts
   * it, so an empty list can still receive keys. A null view is ignored.
   */
  public static void enableFocusNavigation(RecyclerView rv) {
    if (rv == null) return;
    rv.setFocusable(true);
    rv.setFocusableInTouchMode(true);
    rv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    rv.setOnKeyListener(new FocusKeyListener(rv, 0));
  }

  public static void enableFocusNavigationWithId(RecyclerView rv) {
    if (rv == null) return;
    rv.setFocusable(true);
    rv.setFocusableInTouchMode(true);
    rv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    rv.setOnKeyListener(new FocusKeyListener(rv, 1));
    rv.getId();
  }
}
