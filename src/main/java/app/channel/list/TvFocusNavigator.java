/*
 * Installs D-pad key handling on category and channel lists, consuming up and down presses at a
 * list's ends and posting a runnable for that end. Grid lists get a lambda that calls
 * handleGridKey. Other lists get a ListKeyListener with a mode number. Each list gets its own
 * one-element arrays for the last key time and the repeat count, and every key-down reads and
 * updates them. Three fast repeats also post a delayed runnable. The guard methods post the same
 * runnables, but only when no attached child has focus.
 */
package app.channel.list;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TvFocusNavigator {

    /**
     * Scans only the attached children, so a focused row that has been detached is not seen.
     * hasFocus is true when the child or any of its descendants holds focus.
     */
    private static boolean hasFocusedRecyclerChild(final RecyclerView recyclerView) {
        for (int index = 0; index < recyclerView.getChildCount(); ++index) {
            final View child = recyclerView.getChildAt(index);
            if (child != null && child.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasFocusedRecyclerChild. A VerticalGridView is itself a RecyclerView, so both
     * give the same answer for a grid.
     */
    private static boolean hasFocusedGridChild(final VerticalGridView gridView) {
        for (int index = 0; index < gridView.getChildCount(); ++index) {
            final View child = gridView.getChildAt(index);
            if (child != null && child.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Either argument may be null, because each setup method returns early on null, so one list
     * can be wired without the other.
     */
    public static void setupNavigation(final RecyclerView categoryList, final RecyclerView channelList) {
        setupCategories(categoryList);
        setupChannels(channelList);
    }

    /**
     * Leanback grids get the lambda listener and the alignment settings. Any other RecyclerView
     * gets FocusUtils setup, then the category listener. An exception thrown along the way is
     * swallowed, and the list keeps whatever steps ran before it.
     */
    public static void setupCategories(final RecyclerView categoryList) {
        if (categoryList == null) return;
        try {
            if (categoryList instanceof VerticalGridView) {
                setupGridKeyListener((VerticalGridView) categoryList, "CATEGORIAS");
            } else {
                FocusUtils.enableFocusNavigation(categoryList);
                setupCategoryListener(categoryList);
            }
        } catch (final Exception ignored) {}
    }

    /**
     * Same split as setupCategories, with the grid labelled CANAIS and the other branch using
     * enableFocusNavigationWithId and the channel listener.
     */
    public static void setupChannels(final RecyclerView channelList) {
        if (channelList == null) return;
        try {
            if (channelList instanceof VerticalGridView) {
                setupGridKeyListener((VerticalGridView) channelList, "CANAIS");
            } else {
                FocusUtils.enableFocusNavigationWithId(channelList);
                setupChannelListener(channelList);
            }
        } catch (final Exception ignored) {}
    }

    /**
     * Focusable in touch mode too, unlike configureGridAlignment, which turns touch-mode focus
     * off.
     */
    private static void configureFocusable(final RecyclerView recyclerView) {
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);
        // Rows take focus first and the list only takes it when no row can.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * All item and window alignment offsets and percents are set to zero.
     */
    private static void configureGridAlignment(final VerticalGridView gridView) {
        gridView.setFocusable(true);
        gridView.setFocusableInTouchMode(false);
        gridView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        gridView.setItemAlignmentOffset(0);
        gridView.setItemAlignmentOffsetPercent(0.0f);
        gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
        gridView.setWindowAlignmentOffset(0);
        gridView.setWindowAlignmentOffsetPercent(0.0f);
    }

    private static void setupCategoryListener(final RecyclerView categoryList) {
        // One-element arrays act as mutable cells that the listener updates across calls while the
        // local references stay final. They are fresh per list, so presses on one list never count
        // toward another's repeat.
        final long[] lastKeyTime = { 0L };
        final int[] keyRepeatCount = { 0 };
        categoryList.setOnKeyListener(new ListKeyListener(categoryList, lastKeyTime, keyRepeatCount, 1));
        configureFocusable(categoryList);
    }

    /**
     * Same as setupCategoryListener but passes 0 instead of 1 to ListKeyListener.
     */
    private static void setupChannelListener(final RecyclerView channelList) {
        final long[] lastKeyTime = { 0L };
        final int[] keyRepeatCount = { 0 };
        channelList.setOnKeyListener(new ListKeyListener(channelList, lastKeyTime, keyRepeatCount, 0));
        configureFocusable(channelList);
    }

    /**
     * The lambda captures the arrays, so the count persists between key events. Calling this again
     * installs a new listener with fresh arrays, which resets the count.
     */
    private static void setupGridKeyListener(final VerticalGridView gridView, final String sectionName) {
        final long[] lastKeyTime = { 0L };
        final int[] keyRepeatCount = { 0 };
        gridView.setOnKeyListener((v, keyCode, event) ->
            handleGridKey(gridView, lastKeyTime, keyRepeatCount, sectionName, v, keyCode, event)
        );
        configureGridAlignment(gridView);
    }

    /**
     * Acts only on key-down events of a grid that has at least one item. Returning true consumes
     * the key, and false leaves it to the grid.
     */
    private static boolean handleGridKey(final VerticalGridView gridView, final long[] lastKeyTime, final int[] keyRepeatCount, final String sectionName, final View view, final int keyCode, final KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        final int itemCount = (gridView.getAdapter() != null) ? gridView.getAdapter().getItemCount() : 0;
        if (itemCount == 0) return false;

        // three or more vertical presses less than 100 ms apart count as a fast repeat
        boolean fastRepeat = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            final long now = System.currentTimeMillis();
            // Example: presses at 0, 60, 120 and 180 ms raise the count to 1, 2 and 3, so the
            // fourth press is the first fast repeat, and a gap of 100 ms or more resets the count
            // to 0. Because lastKeyTime starts at 0, the first press always resets.
            if (now - lastKeyTime[0] < 100L) {
                keyRepeatCount[0]++;
                if (keyRepeatCount[0] >= 3) fastRepeat = true;
            } else {
                keyRepeatCount[0] = 0;
            }
            lastKeyTime[0] = now;
        }

        // These are the adapter positions of the first and last attached children, not of fully
        // visible ones.
        final int firstVisible = gridView.getChildAdapterPosition(gridView.getChildAt(0));
        final int lastVisible = gridView.getChildAdapterPosition(gridView.getChildAt(gridView.getChildCount() - 1));

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Example: with 20 items, down is consumed once position 19 is attached. Before that,
            // the method falls through and returns false.
            if (lastVisible >= itemCount - 1) {
                postGridLast(gridView, sectionName);
                if (fastRepeat) {
                    // Sent only on a fast repeat, 100 ms after the immediate post and with a
                    // different mode number.
                    gridView.postDelayed(new DelayedGridPost(gridView, sectionName, 1), 100L);
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up is consumed only while position 0 is the first attached child. Otherwise the key
            // is not consumed.
            if (firstVisible > 0) return false;
            postGridFirst(gridView, sectionName);
            if (fastRepeat) {
                gridView.postDelayed(new DelayedGridPost(gridView, sectionName, 0), 100L);
            }
            return true;
        }
        return false;
    }

    /**
     * Requires a LinearLayoutManager or a subclass such as GridLayoutManager, since any other
     * layout manager fails the cast.
     */
    private static boolean handleLinearKey(final RecyclerView recyclerView, final long[] lastKeyTime, final int[] keyRepeatCount, final View view, final int keyCode, final KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return false;
        final int itemCount = (recyclerView.getAdapter() != null) ? recyclerView.getAdapter().getItemCount() : 0;
        if (itemCount == 0) return false;

        boolean fastRepeat = false;
        // Same repeat counting as handleGridKey.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            final long now = System.currentTimeMillis();
            if (now - lastKeyTime[0] < 100L) {
                keyRepeatCount[0]++;
                if (keyRepeatCount[0] >= 3) fastRepeat = true;
            } else {
                keyRepeatCount[0] = 0;
            }
            lastKeyTime[0] = now;
        }

        final int firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastComplete = layoutManager.findLastCompletelyVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down is consumed when either last position is the final item. Example: with 10
            // items, lastComplete 8 and lastVisible 9 consume it. NO_POSITION (-1) from both
            // finders returns false.
            if (lastComplete < itemCount - 1 && lastVisible < itemCount - 1) return false;
            postFocusLast(recyclerView, "Categorias");
            if (fastRepeat) recyclerView.postDelayed(new DelayedGridFocus(recyclerView, 2), 100L);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up is consumed when either first position is 0 or less, which includes NO_POSITION
            // (-1) when no item is fully visible.
            if (firstComplete > 0 && firstVisible > 0) return false;
            postFocusFirst(recyclerView, "Categorias");
            if (fastRepeat) recyclerView.postDelayed(new DelayedGridFocus(recyclerView, 1), 100L);
            return true;
        }
        return false;
    }

    /**
     * Called from handleRecyclerKey after the repeat count is updated. It consumes the key only at
     * the grid's ends.
     */
    private static boolean handleGridLayoutKey(final GridLayoutManager layoutManager, final RecyclerView recyclerView, final int keyCode, final int itemCount, final boolean fastRepeat) {
        final int firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastComplete = layoutManager.findLastCompletelyVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // With NO_POSITION (-1) from both finders this test fails, so an empty layout never
            // consumes down.
            if (lastComplete >= itemCount - 1 || lastVisible >= itemCount - 1) {
                postFocusLast(recyclerView, "VOD_LIST");
                if (fastRepeat) recyclerView.postDelayed(new DelayedGridFocus(recyclerView, 0), 100L);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // The span count is compared as a position, so up is trapped while the first visible
            // position is within the first row.
            if (firstComplete < layoutManager.getSpanCount() || firstVisible < layoutManager.getSpanCount()) {
                // Example: with 4 spans, a first visible position of 3 still traps up, while 4 for
                // both positions lets the key through. A NO_POSITION of -1 also traps it.
                postFocusFirst(recyclerView, "VOD_LIST");
                if (fastRepeat) recyclerView.postDelayed(new DelayedGridFocus(recyclerView, 5), 100L);
                return true;
            }
        }
        return false;
    }

    /**
     * Handles Leanback grids by reading the adapter positions of the first and last attached
     * children. It returns false when no child is attached.
     */
    private static boolean handleLeanbackKey(final RecyclerView.LayoutManager layoutManager, final RecyclerView recyclerView, final int keyCode, final int itemCount, final boolean fastRepeat, final String sectionName) {
        final View firstChild = recyclerView.getChildAt(0);
        final View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (firstChild == null || lastChild == null) return false;

        final int firstVisible = recyclerView.getChildAdapterPosition(firstChild);
        final int lastVisible = recyclerView.getChildAdapterPosition(lastChild);

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (lastVisible >= itemCount - 1) {
                postFocusLast(recyclerView, sectionName);
                if (fastRepeat) recyclerView.postDelayed(new DelayedListFocus(recyclerView, sectionName, 3), 100L);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (firstVisible > 0) return false;
            postFocusFirst(recyclerView, sectionName);
            if (fastRepeat) recyclerView.postDelayed(new DelayedListFocus(recyclerView, sectionName, 2), 100L);
            return true;
        }
        return false;
    }

    /**
     * Same end checks as handleLinearKey, labelled CANAIS, with the follow-up sent after 150 ms
     * instead of 100 ms.
     */
    private static boolean handleLinearLayoutKey(final LinearLayoutManager layoutManager, final RecyclerView recyclerView, final int keyCode, final int itemCount, final boolean fastRepeat) {
        final int firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastComplete = layoutManager.findLastCompletelyVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (lastComplete >= itemCount - 1 || lastVisible >= itemCount - 1) {
                postFocusLast(recyclerView, "CANAIS");
                if (fastRepeat) recyclerView.postDelayed(new DelayedGridFocus(recyclerView, 4), 150L);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (firstComplete > 0 && firstVisible > 0) return false;
            postFocusFirst(recyclerView, "CANAIS");
            if (fastRepeat) recyclerView.postDelayed(new DelayedGridFocus(recyclerView, 3), 150L);
            return true;
        }
        return false;
    }

    /**
     * Posting defers the runnable to a later turn of the UI message queue, after the current key
     * event has finished dispatching.
     */
    private static void postFocusFirst(final RecyclerView recyclerView, final String sectionName) {
        recyclerView.post(new DelayedListFocus(recyclerView, sectionName, 1));
    }

    private static void postFocusLast(final RecyclerView recyclerView, final String sectionName) {
        recyclerView.post(new DelayedListFocus(recyclerView, sectionName, 0));
    }

    /**
     * Grid counterparts of postFocusFirst and postFocusLast, passing mode 2 for first and 3 for
     * last.
     */
    private static void postGridFirst(final VerticalGridView gridView, final String sectionName) {
        gridView.post(new DelayedGridPost(gridView, sectionName, 2));
    }

    private static void postGridLast(final VerticalGridView gridView, final String sectionName) {
        gridView.post(new DelayedGridPost(gridView, sectionName, 3));
    }

    /**
     * Each guard posts only when no attached child has focus, so it does nothing while a row
     * already holds focus. The guards differ only in the label and in which end they post.
     */
    public static void guardFirstCategories(final RecyclerView categoryList) {
        if (!hasFocusedRecyclerChild(categoryList)) {
            postFocusFirst(categoryList, "Categorias");
        }
    }

    public static void guardLastCategories(final RecyclerView categoryList) {
        if (!hasFocusedRecyclerChild(categoryList)) {
            postFocusLast(categoryList, "Categorias");
        }
    }

    public static void guardFirstChannels(final RecyclerView channelList) {
        if (!hasFocusedRecyclerChild(channelList)) {
            postFocusFirst(channelList, "CANAIS");
        }
    }

    public static void guardFirstChannelsIfIdle(final RecyclerView channelList) {
        if (!hasFocusedRecyclerChild(channelList)) {
            postFocusFirst(channelList, "CANAIS");
        }
    }

    public static void guardFirstVodList(final RecyclerView recyclerView) {
        if (!hasFocusedRecyclerChild(recyclerView)) {
            postFocusFirst(recyclerView, "VOD_LIST");
        }
    }

    public static void guardLastVodList(final RecyclerView recyclerView) {
        if (!hasFocusedRecyclerChild(recyclerView)) {
            postFocusLast(recyclerView, "VOD_LIST");
        }
    }

    /**
     * Grid guards use the caller's label rather than a fixed one.
     */
    public static void guardGridTop(final VerticalGridView gridView, final String label) {
        if (!hasFocusedGridChild(gridView)) {
            postGridFirst(gridView, label);
        }
    }

    public static void guardGridBottom(final VerticalGridView gridView, final String label) {
        if (!hasFocusedGridChild(gridView)) {
            postGridLast(gridView, label);
        }
    }

    /**
     * Unlike the guards above, this requests focus at once without posting, and only on the first
     * attached child when it is focusable. With no children it does nothing.
     */
    public static void guardFirstChild(final RecyclerView recyclerView, final String sectionName) {
        if (recyclerView.getChildCount() > 0) {
            final View child = recyclerView.getChildAt(0);
            if (child != null && child.isFocusable()) {
                child.requestFocus();
            }
        }
    }

    /**
     * The last attached child need not be the last adapter item.
     */
    public static void guardLastChild(final RecyclerView recyclerView, final String sectionName) {
        if (recyclerView.getChildCount() > 0) {
            final View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (child != null && child.isFocusable()) {
                child.requestFocus();
            }
        }
    }

    /**
     * General form of the list guards, taking the label from the caller.
     */
    public static void guardFirstSection(final RecyclerView recyclerView, final String sectionName) {
        if (!hasFocusedRecyclerChild(recyclerView)) {
            postFocusFirst(recyclerView, sectionName);
        }
    }

    public static void guardLastSection(final RecyclerView recyclerView, final String sectionName) {
        if (!hasFocusedRecyclerChild(recyclerView)) {
            postFocusLast(recyclerView, sectionName);
        }
    }

    /**
     * Immediate-focus grid versions, with the same rules as guardFirstChild and guardLastChild.
     */
    public static void guardFirstGridChild(final VerticalGridView gridView, final String label) {
        if (gridView.getChildCount() > 0) {
            final View child = gridView.getChildAt(0);
            if (child != null && child.isFocusable()) {
                child.requestFocus();
            }
        }
    }

    public static void guardLastGridChild(final VerticalGridView gridView, final String label) {
        if (gridView.getChildCount() > 0) {
            final View child = gridView.getChildAt(gridView.getChildCount() - 1);
            if (child != null && child.isFocusable()) {
                child.requestFocus();
            }
        }
    }

    /**
     * Picks a handler by layout manager type. The caller owns the two arrays and must pass the
     * same pair on every call for repeat detection to work.
     */
    public static boolean dispatchRecyclerKey(final RecyclerView recyclerView, final long[] lastKeyTime, final int[] keyRepeatCount, final View view, final int keyCode, final KeyEvent event) {
        return handleRecyclerKey(recyclerView, lastKeyTime, keyRepeatCount, view, keyCode, event);
    }

    /**
     * GridLayoutManager is checked before LinearLayoutManager because it extends
     * LinearLayoutManager. Reversing the order would send grids to the linear handler.
     */
    private static boolean handleRecyclerKey(final RecyclerView recyclerView, final long[] lastKeyTime, final int[] keyRepeatCount, final View view, final int keyCode, final KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return false;
        final int itemCount = (recyclerView.getAdapter() != null) ? recyclerView.getAdapter().getItemCount() : 0;
        if (itemCount == 0) return false;

        boolean fastRepeat = false;
        // Only up and down touch the count, so left and right presses neither reset nor advance
        // it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            final long now = System.currentTimeMillis();
            if (now - lastKeyTime[0] < 100L) {
                keyRepeatCount[0]++;
                if (keyRepeatCount[0] >= 3) fastRepeat = true;
            } else {
                keyRepeatCount[0] = 0;
            }
            lastKeyTime[0] = now;
        }

        if (layoutManager instanceof GridLayoutManager) {
            return handleGridLayoutKey((GridLayoutManager) layoutManager, recyclerView, keyCode, itemCount, fastRepeat);
        } else if (layoutManager instanceof LinearLayoutManager) {
            return handleLinearLayoutKey((LinearLayoutManager) layoutManager, recyclerView, keyCode, itemCount, fastRepeat);
        } else if (recyclerView instanceof androidx.leanback.widget.BaseGridView) {
            // Leanback's own GridLayoutManager is not public; its grids are told by their class.
            return handleLeanbackKey(layoutManager, recyclerView, keyCode, itemCount, fastRepeat, "VOD_LIST");
        }
        // The key is left unhandled for a layout manager that is neither linear nor grid on a list
        // that is not a Leanback grid.
        return false;
    }

    public static boolean dispatchLinearKey(final RecyclerView recyclerView, final long[] lastKeyTime, final int[] keyRepeatCount, final View view, final int keyCode, final KeyEvent event) {
        return handleLinearKey(recyclerView, lastKeyTime, keyRepeatCount, view, keyCode, event);
    }
}
