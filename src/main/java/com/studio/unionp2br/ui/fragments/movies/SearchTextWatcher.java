/*
 * Delays phone searches until typing pauses. Each edit removes the previously posted DeferredTask
 * from the fragment's main handler and posts a new one one second later. dispatchSearch, reached
 * through bridgeSearchText, trims the text and passes it to the presenter when one exists.
 */
package com.studio.unionp2br.ui.fragments.movies;

import android.text.Editable;
import android.text.TextWatcher;

// Debounced search: applies the query one second after typing stops
class SearchTextWatcher implements TextWatcher {

    final MoviesFragment owner;
    /**
     * Kept so the next edit can cancel it; typing "abc" quickly leaves only the last task posted.
     */
    private Runnable pendingSearch;

    public SearchTextWatcher(MoviesFragment owner) { this.owner = owner; }

    public static void bridgeSearchText(SearchTextWatcher listener, Editable content) { listener.dispatchSearch(content); }

    private void dispatchSearch(Editable targetContent) {
        MoviesFragment.relayTouchLists(owner);
        String cleanedQuery = targetContent.toString().trim();
        if(MoviesFragment.presenterOf(owner) != null) {
            MoviesFragment.presenterOf(owner).onSearchTextChanged(cleanedQuery);
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable targetContent) {
        String query = targetContent.toString();
        if (pendingSearch != null) {
            owner.getMainHandler().removeCallbacks(pendingSearch);
        }
        pendingSearch = new DeferredTask(targetContent, this, 0);
        owner.getMainHandler().postDelayed(pendingSearch, 1000);
    }
}
