/*
 * Handles D-pad keys for a movies and series screen with a search input, two tab buttons, a
 * category grid and a VOD grid, moving focus between them. On television, holding a direction on
 * the VOD grid starts a scroll that repeats on a main-looper handler and speeds up over time. The
 * select key tells a short press, which opens the item, from a long press, which toggles it as a
 * favorite. All state is shared through fields touched only on the main thread. Call
 * setupListeners once the fragment's views exist and releaseHandlers when the screen goes away.
 */
package app.channel.list;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;

import com.studio.unionp2br.managers.FavoritesManager;
import com.studio.unionp2br.ui.activities.MainActivity;
import com.studio.unionp2br.ui.fragments.movies.MoviesFragment;

public class ActionHost {
    /**
     * Views are read through the fragment on every call, not cached, so handlers always see the
     * views the fragment holds at that moment.
     */
    private final MoviesFragment moviesFragment;
    
    // Sistema de scroll contínuo
    private Handler mainHandler;
    /**
     * The repeating tick for the current scroll; it is replaced on each start, and stopScroll
     * needs this exact reference to remove it.
     */
    private Runnable scrollRunnable;
    /**
     * True from startContinuousScroll until stopScroll; the tick re-posts itself only while this
     * is set.
     */
    private boolean scrolling = false;
    private long scrollStartTime = 0;
    /**
     * Current tick interval, shared with the running tick; it is overwritten with
     * initialScrollDelay at every start and shrinks toward minScrollDelay as ticks run.
     */
    private int scrollDelay = 200; // Delay inicial em ms
    /**
     * Floor for the interval once more than 100 ticks have run; at 300 ms the fastest rate is
     * about three moves per second.
     */
    private final int minScrollDelay = 300; // Delay mínimo em ms (velocidade máxima)
    /**
     * The first repeat waits this long after the immediate first move, so a short tap moves
     * exactly one step.
     */
    private final int initialScrollDelay = 2000; // Delay inicial em ms
    /**
     * Direction code from keyToDirection, or 0 when idle; lets repeated key-downs in the same
     * direction be ignored.
     */
    private int scrollDirection = 0;
    
    // Long press para favoritar
    private Handler longPressHandler;
    /**
     * Pending long-press action; while it is non-null a select key-down is still waiting, and
     * handleSelectKeyUp reads that as a short press.
     */
    private Runnable longPressRunnable;
    /**
     * Set while a favorite toggle runs; scheduleLongPress returns early during it.
     */
    private boolean togglingFavorite = false;
    private final long longPressDelay = 1000; // 1 segundo
    
    public ActionHost(MoviesFragment moviesFragment) {
        this.moviesFragment = moviesFragment;
        initHandlers();
    }
    
    private void initHandlers() {
        // Both handlers use the main looper, so every scroll and long-press runnable runs on the
        // UI thread with the key callbacks and shares their fields without locking.
        mainHandler = new Handler(Looper.getMainLooper());
        longPressHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Drops every pending runnable and message on both handlers, so no queued scroll tick or long
     * press runs afterwards.
     */
    public void releaseHandlers() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (longPressHandler != null) {
            longPressHandler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Attaches nothing unless both the category grid and the search input exist; calling it again
     * replaces each listener, because setOnKeyListener keeps only one.
     */
    public void setupListeners() {
        if (moviesFragment.getCategoryGrid() != null && moviesFragment.getSearchInput() != null) {
            attachTopKeyListener();
            attachSideListeners();
            attachRowListener();
            updateGridListener();
        }
    }
    
    private void attachTopKeyListener() {
        moviesFragment.getSearchInput().setOnKeyListener(new KeyListenerWrapper(this, 0));
    }
    
    /**
     * Consumes D-pad up only when the category grid's selection is at 0. Focus goes to the current
     * tab's button, then to whichever button exists. It returns true even when no button exists,
     * so focus never leaves the grid upward.
     */
    private boolean onFirstRowUp(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (moviesFragment.getCategoryGrid().getSelectedPosition() == 0) {
                if (moviesFragment.isMoviesTabSelected() && moviesFragment.getMoviesButton() != null) {
                    moviesFragment.getMoviesButton().requestFocus();
                } else if (!moviesFragment.isMoviesTabSelected() && moviesFragment.getSeriesButton() != null) {
                    moviesFragment.getSeriesButton().requestFocus();
                } else if (moviesFragment.getMoviesButton() != null) {
                    moviesFragment.getMoviesButton().requestFocus();
                } else if (moviesFragment.getSeriesButton() != null) {
                    moviesFragment.getSeriesButton().requestFocus();
                }
                return true;
            }
        }
        return false;
    }
    
    private void attachSideListeners() {
        if (moviesFragment.getMoviesButton() != null) {
            moviesFragment.getMoviesButton().setOnKeyListener(new KeyListenerWrapper(this, 3));
        }
        if (moviesFragment.getSeriesButton() != null) {
            moviesFragment.getSeriesButton().setOnKeyListener(new KeyListenerWrapper(this, 4));
        }
    }
    
    /**
     * Key-down handling for the left panel. Right defers an action to the series button's queue,
     * down defers focus to the category grid and up goes to the search input. Key-ups return
     * false.
     */
    private boolean onLeftPanelKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (moviesFragment.getSeriesButton() != null) {
                        // Posted rather than run, so it runs after the current key event has
                        // finished dispatching.
                        moviesFragment.getSeriesButton().post(new ActionRunnable(this, 2));
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    focusMainGrid();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (moviesFragment.getSearchInput() != null) {
                        moviesFragment.getSearchInput().requestFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Returning true consumes the key, so the framework does not move focus out to
                    // the left.
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Mirrors onLeftPanelKey with left and right swapped; here right is the key that gets
     * consumed.
     */
    private boolean onRightPanelKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (moviesFragment.getMoviesButton() != null) {
                        moviesFragment.getMoviesButton().post(new ActionRunnable(this, 1));
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    focusMainGrid();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (moviesFragment.getSearchInput() != null) {
                        moviesFragment.getSearchInput().requestFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return true;
            }
        }
        return false;
    }
    
    private void attachRowListener() {
        // The rows hold the focus, so the grid sees their keys through its intercept listener.
        KeyListenerWrapper rowUp = new KeyListenerWrapper(this, 1);
        moviesFragment.getCategoryGrid().setOnKeyInterceptListener(e -> rowUp.onKey(moviesFragment.getCategoryGrid(), e.getKeyCode(), e));
    }
    
    private void updateGridListener() {
        // Television mode uses the Leanback VOD grid; otherwise the recycler path is taken.
        if (moviesFragment.isTelevision() && moviesFragment.getVodGrid() != null) {
            attachGridKeyListener();
        } else if (!moviesFragment.isTelevision() && moviesFragment.getVodRecycler() != null) {
            attachRecyclerKeyListener();
        }
    }
    
    private void attachGridKeyListener() {
        moviesFragment.getVodGrid().setOnKeyListener(new KeyListenerWrapper(this, 2));
    }
    
    private void attachRecyclerKeyListener() {
    }
    
    /**
     * The edge checks run before the action test, so at the first or last item both key-down and
     * key-up are consumed and no scroll starts. For example, with 10 items and position 9,
     * DPAD_RIGHT returns true at once.
     */
    private boolean onGridKey(View v, int keyCode, KeyEvent event) {
        // Detectar borda direita (DPAD_RIGHT no último item)
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int pos = moviesFragment.getVodGrid().getSelectedPosition();
            // With no continue adapter the count is 0, and the right edge is never detected.
            int count = moviesFragment.getContinueAdapter() != null ? 
                       moviesFragment.getContinueAdapter().size() : 0;
            if (count > 0 && pos >= count - 1) {
                return true;
            }
        }
        
        // DPAD_LEFT no primeiro item
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && moviesFragment.getVodGrid().getSelectedPosition() <= 0) {
            return true;
        }
        
        // Sistema de scroll contínuo
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // A held key sends repeated key-downs, which startContinuousScroll ignores while
                // that direction is active. Any pending long press is cancelled first, so moving
                // never toggles a favorite.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancelLongPress();
                    int direction = keyToDirection(keyCode);
                    startContinuousScroll(direction, moviesFragment.getVodGrid());
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Releasing any arrow stops the scroll, even one started in another direction.
                    stopScroll();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The first key-down arms the long-press timer and the repeats of a held key leave
                // it running; the item is opened later, on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) scheduleLongPress();
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    return handleSelectKeyUp();
                }
                break;
        }
        return false;
    }
    
    /**
     * Codes ±2 move a whole row and ±1 move one item. 0 covers other keys: scrollGridBy finds no
     * move for it and stops.
     */
    private int keyToDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return -2;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 2;
            case KeyEvent.KEYCODE_DPAD_LEFT: return -1;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 1;
            default: return 0;
        }
    }
    
    /**
     * Moves once straight away, then posts a tick that re-posts itself. The first repeat waits
     * 2000 ms. The interval then drops by 25 ms per tick above 1500 for ticks 1–19 (2000 → 1525),
     * and by 15 ms above 1000 for ticks 20–49 (→ 1075). Next it drops by 10 ms above 600 for ticks
     * 50–99, stopping at 595. Finally it drops 3 ms per tick down to the 300 ms floor.
     */
    private void startContinuousScroll(int direction, VerticalGridView grid) {
        if (!moviesFragment.isTelevision()) {
            return;
        }
        // A repeated key-down in the active direction leaves the running tick alone; a new
        // direction stops the old tick and starts over.
        if (scrolling && scrollDirection == direction) {
            return;
        }
        stopScroll();
        scrolling = true;
        scrollDirection = direction;
        scrollDelay = initialScrollDelay;
        scrollStartTime = System.currentTimeMillis();
        
        scrollRunnable = new Runnable() {
            // The counter lives in this runnable, so each new scroll starts its speed-up from the
            // beginning.
            int tickCount = 0;
            @Override
            public void run() {
                if (scrolling) {
                    scrollGridBy(direction, grid);
                    tickCount++;
                    
                    // Acelera o scroll aos poucos até o delay mínimo
                    if (tickCount < 20) {
                        if (scrollDelay > 1500) {
                            scrollDelay -= 25;
                        }
                    } else if (tickCount < 50) {
                        if (scrollDelay > 1000) {
                            scrollDelay -= 15;
                        }
                    } else if (tickCount < 100) {
                        if (scrollDelay > 600) {
                            scrollDelay -= 10;
                        }
                    } else {
                        if (scrollDelay > minScrollDelay) {
                            scrollDelay -= 3;
                            if (scrollDelay < minScrollDelay) {
                                scrollDelay = minScrollDelay;
                            }
                        }
                    }
                    // scrollGridBy may call stopScroll at an edge, so the flag is checked again
                    // before re-posting.
                    if (scrolling) {
                        mainHandler.postDelayed(this, scrollDelay);
                    }
                }
            }
        };
        // If the key is released before this delay ends, stopScroll removes the tick and the press
        // moves exactly one step.
        scrollGridBy(direction, grid);
        mainHandler.postDelayed(scrollRunnable, scrollDelay);
    }
    
    /**
     * Acts only while scrolling, and removes the runnable by reference, so it must be the same
     * object that was posted.
     */
    private void stopScroll() {
        if (scrolling) {
            scrolling = false;
            scrollDirection = 0;
            if (mainHandler != null && scrollRunnable != null) {
                mainHandler.removeCallbacks(scrollRunnable);
            }
        }
    }
    
    /**
     * Works out a target from the current selection and the direction code, then selects it or
     * stops when no move is possible. With 12 items and 5 columns: up from 3 clamps to 0 and up
     * from 0 stops. Down from 9 clamps to 11 and down from 11 stops. Left from 0 stops.
     */
    private void scrollGridBy(int drow, VerticalGridView grid) {
        if (!moviesFragment.isTelevision()) {
            return;
        }
        try {
            int currentPosition = grid.getSelectedPosition();
            int itemCount = moviesFragment.getContinueAdapter() != null ? 
                           moviesFragment.getContinueAdapter().size() : 0;
            // An empty or missing adapter leaves nothing to select, so the scroll ends.
            if (itemCount == 0) {
                stopScroll();
                return;
            }
            
            int newPosition = currentPosition;
            
            switch (drow) {
                case -2: // UP
                    newPosition = currentPosition - moviesFragment.getColumnCount();
                    if (newPosition < 0) {
                        if (currentPosition == 0) {
                            stopScroll();
                            return;
                        }
                        newPosition = 0;
                    }
                    break;
                case 2: // DOWN
                    newPosition = currentPosition + moviesFragment.getColumnCount();
                    if (newPosition >= itemCount) {
                        newPosition = itemCount - 1;
                        if (newPosition == currentPosition) {
                            stopScroll();
                            return;
                        }
                    }
                    break;
                case -1: // LEFT
                    newPosition = currentPosition - 1;
                    if (newPosition < 0) {
                        stopScroll();
                        return;
                    }
                    break;
                case 1: // RIGHT
                    newPosition = currentPosition + 1;
                    if (newPosition >= itemCount) {
                        stopScroll();
                        return;
                    }
                    break;
            }
            
            // This final range guard also covers direction 0, which leaves the position unchanged
            // and stops the scroll.
            if (newPosition != currentPosition && newPosition >= 0 && newPosition < itemCount) {
                grid.setSelectedPosition(newPosition);
            } else {
                stopScroll();
            }
            
        } catch (Exception e) {
            stopScroll();
        }
    }
    
    /**
     * Arms only in television mode and never during a toggle. Re-arming first removes any earlier
     * runnable, so only one is queued, and it fires after longPressDelay (1000 ms).
     */
    private void scheduleLongPress() {
        if (!moviesFragment.isTelevision() || togglingFavorite) {
            return;
        }
        cancelLongPress();
        longPressRunnable = new ActionRunnable(this, 3);
        longPressHandler.postDelayed(longPressRunnable, longPressDelay);
    }
    
    /**
     * Nulling the field marks that no long press is pending, which handleSelectKeyUp relies on.
     */
    private void cancelLongPress() {
        if (longPressHandler != null && longPressRunnable != null) {
            longPressHandler.removeCallbacks(longPressRunnable);
            longPressRunnable = null;
        }
    }
    
    /**
     * A key-up while a long press is still pending counts as a short press: the timer is cancelled
     * and the selected item is opened through openItem, if it lies within the continue
     * adapter. Without a pending runnable the key-up is just consumed. Outside television mode it
     * returns false, so default handling runs.
     */
    private boolean handleSelectKeyUp() {
        if (!moviesFragment.isTelevision()) {
            return false;
        }
        if (longPressRunnable != null) {
            cancelLongPress();
            if (moviesFragment.getVodGrid() != null) {
                int p = moviesFragment.getVodGrid().getSelectedPosition();
                if (p >= 0 && moviesFragment.getContinueAdapter() != null && p < moviesFragment.getContinueAdapter().size()) {
                    ContentItem item = (ContentItem) moviesFragment.getContinueAdapter().get(p);
                    moviesFragment.openItem(item);
                }
            }
        }
        return true;
    }
    
    /**
     * Reads the selection when the long press fires; a position outside the continue adapter's
     * range toggles nothing.
     */
    private void toggleFavoriteSelected() {
        // The press is no longer pending, so its key-up does not also open the item.
        longPressRunnable = null;
        togglingFavorite = true;
        if (moviesFragment.getVodGrid() != null) {
            int p = moviesFragment.getVodGrid().getSelectedPosition();
            if (p >= 0 && moviesFragment.getContinueAdapter() != null && p < moviesFragment.getContinueAdapter().size()) {
                ContentItem item = (ContentItem) moviesFragment.getContinueAdapter().get(p);
                toggleFavoriteItem(item);
            }
        }
        togglingFavorite = false;
    }
    
    /**
     * Flips the favorite state keyed by stream id. An existing favorite is removed; otherwise the
     * item is stored with its name, icon, category id and type. Any exception shows the error
     * toast instead of propagating.
     */
    private void toggleFavoriteItem(ContentItem item) {
        try {
            FavoritesManager favoritesManager = FavoritesManager.getInstance(moviesFragment.requireContext());
            String streamId = item.getStreamId();
            
            if (favoritesManager.isFavorite(streamId)) {
                favoritesManager.removeFavorite(streamId);
                showFavoriteToast("\u274c Removed from favorites: " + item.getName(), false);
            } else {
                favoritesManager.addFavorite(streamId, item.getName(), item.getStreamIcon(), item.getCategoryId(), item.getType());
                showFavoriteToast("\u2764\ufe0f Added to favorites: " + item.getName(), true);
            }
            
        } catch (Exception e) {
            showFavoriteToast("\u274c Error adding to favorites", false);
        }
    }
    
    /**
     * Runs through runOnUiThread on the fragment's activity; when the fragment has no activity,
     * nothing is shown.
     */
    private void showFavoriteToast(String message, boolean isAdding) {
        if (moviesFragment.getActivity() != null) {
            moviesFragment.getActivity().runOnUiThread(new ErrorRunnable(3, this, message));
        }
    }
    
    private void showToast(String message) {
        // Uses the fragment's activity as the toast context.
        Toast.makeText(moviesFragment.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * On key-down, down tries the tab buttons, falls back to the category grid and always consumes
     * the key. Left asks MainActivity to focus its VOD button, ignores any failure, and is
     * consumed even when the activity is another type.
     */
    private boolean onNavKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return focusAnyOrFallback();
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    try {
                        if (moviesFragment.getActivity() instanceof MainActivity) {
                            ((MainActivity) moviesFragment.getActivity()).focusVodButton();
                        }
                    } catch (Exception e) {
                        // Handle exception silently
                    }
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Focuses the current tab's button; returns false when that button is missing or refuses
     * focus.
     */
    private boolean requestPrimaryFocus() {
        if (moviesFragment.isMoviesTabSelected() && moviesFragment.getMoviesButton() != null) {
            return moviesFragment.getMoviesButton().requestFocus();
        } else if (!moviesFragment.isMoviesTabSelected() && moviesFragment.getSeriesButton() != null) {
            return moviesFragment.getSeriesButton().requestFocus();
        }
        return false;
    }
    
    /**
     * Tries the movies button first, then series, whichever tab is current.
     */
    private boolean requestSecondaryFocus() {
        if (moviesFragment.getMoviesButton() != null && moviesFragment.getMoviesButton().requestFocus()) return true;
        if (moviesFragment.getSeriesButton() != null && moviesFragment.getSeriesButton().requestFocus()) return true;
        return false;
    }
    
    /**
     * Always returns true: if neither button takes focus, focus is deferred to the category grid.
     */
    private boolean focusAnyOrFallback() {
        if (requestPrimaryFocus()) return true;
        if (requestSecondaryFocus()) return true;
        focusMainGrid();
        return true;
    }
    
    private void focusSeriesButton() {
        // Marks the series button selected only when it actually took focus.
        if (moviesFragment.getSeriesButton().requestFocus()) {
            moviesFragment.getSeriesButton().setSelected(true);
        }
    }
    
    private void focusMoviesButton() {
        if (moviesFragment.getMoviesButton().requestFocus()) {
            moviesFragment.getMoviesButton().setSelected(true);
        }
    }
    
    /**
     * Deferred with post so it runs after the current key event; does nothing without a category
     * grid.
     */
    private void focusMainGrid() {
        if (moviesFragment.getCategoryGrid() != null) {
            moviesFragment.getCategoryGrid().post(new ActionRunnable(this, 0));
        }
    }
    
    /**
     * Resets the selection to 0 only when the grid accepted focus and the movie adapter has items.
     */
    private void focusGridFirstItem() {
        if (moviesFragment.getCategoryGrid().requestFocus() && 
            moviesFragment.getMovieAdapter() != null && 
            moviesFragment.getMovieAdapter().size() > 0) {
            moviesFragment.getCategoryGrid().setSelectedPosition(0);
        }
    }
    
    // Função para mostrar toast
    public static void callShowToast(ActionHost actionHost, String message) {
        // The static call methods let code outside this class reach private members, with the host
        // passed as the first argument.
        actionHost.showToast(message);
    }
    
    // Função para focar painel esquerdo
    public static void callFocusSeriesButton(ActionHost actionHost) {
        actionHost.focusSeriesButton();
    }
    
    // Função para verificar primeira fila para cima
    public static boolean callOnFirstRowUp(ActionHost actionHost, View v, int keyCode, KeyEvent event) {
        return actionHost.onFirstRowUp(v, keyCode, event);
    }
    
    // Função para teclas do painel esquerdo
    public static boolean callOnLeftPanelKey(ActionHost actionHost, View v, int keyCode, KeyEvent event) {
        return actionHost.onLeftPanelKey(v, keyCode, event);
    }
    
    // Função para focar painel direito
    public static void callFocusMoviesButton(ActionHost actionHost) {
        actionHost.focusMoviesButton();
    }
    
    // Função para focar primeiro item do grid
    public static void callFocusGridFirstItem(ActionHost actionHost) {
        actionHost.focusGridFirstItem();
    }
    
    // Função para scroll do grid por
    public static void callScrollGridBy(ActionHost actionHost, int drow, VerticalGridView grid) {
        actionHost.scrollGridBy(drow, grid);
    }
    
    // Função para acessar scrolling
    public static boolean isScrolling(ActionHost actionHost) {
        return actionHost.scrolling;
    }
    
    // Função para acessar mainHandler
    public static Handler getMainHandler(ActionHost actionHost) {
        return actionHost.mainHandler;
    }
    
    // Função para acessar scrollDelay
    public static int getScrollDelay(ActionHost actionHost) {
        return actionHost.scrollDelay;
    }
    
    public static void setScrollDelay(ActionHost actionHost, int delay) {
        // Writes the shared interval directly: the running tick uses it at its next re-post, and
        // the next start resets it to initialScrollDelay.
        actionHost.scrollDelay = delay;
    }
    
    // Função para onGridKey
    public static boolean callOnGridKey(ActionHost actionHost, View v, int keyCode, KeyEvent event) {
        return actionHost.onGridKey(v, keyCode, event);
    }
    
    // Função para onRightPanelKey
    public static boolean callOnRightPanelKey(ActionHost actionHost, View v, int keyCode, KeyEvent event) {
        return actionHost.onRightPanelKey(v, keyCode, event);
    }
    
    // Função para toggleFavoriteSelected
    public static void callToggleFavoriteSelected(ActionHost actionHost) {
        actionHost.toggleFavoriteSelected();
    }
    
    // Função para onNavKey
    public static boolean callOnNavKey(ActionHost actionHost, View v, int keyCode, KeyEvent event) {
        return actionHost.onNavKey(v, keyCode, event);
    }
}
