package com.studio.unionp2br.ui.fragments.movies;

import app.channel.list.MovieListPresenter;
import app.channel.list.TextSanitizer;
import app.channel.list.VodRepository;

/**
 * Receives the VOD content response and hands it to the fragment.
 */
class RepositoryCallbackAdapter implements VodRepository.StringCallback {

    final MoviesFragment owner;

    public RepositoryCallbackAdapter(MoviesFragment owner) { this.owner = owner; }

    public static void bridgeError(RepositoryCallbackAdapter owner, String error) { owner.showErrorText(error); }

    private void showErrorText(String error) {
        owner.showError("Error loading content: " + error);
    }

    /**
     * May be called off the UI thread; the error is shown on the UI thread and dropped once
     * detached.
     */
    @Override public void onError(String errorMessage) {
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new DeferredTask(errorMessage, this, 1));
        }
    }

    @Override public void onSuccess(String vodJsonResponse) {
        // A grouped catalogue has its categories fetched; anything else is parsed as a flat
        // catalogue of titles (on this background thread).
        boolean isValid = TextSanitizer.isCatalogJson(vodJsonResponse);
        if (isValid) {
            MoviesFragment.setFavoritesReady(owner, true);
            // The fragment is passed as the listener, so the category results come back through
            // its onCategories and onItems.
            owner.getRepository().fetchCategories(vodJsonResponse, owner);
        } else {
            MoviesFragment.setFavoritesReady(owner, false);
            MovieListPresenter.relayParseContent(MoviesFragment.presenterOf(owner), vodJsonResponse);
        }
    }
}
