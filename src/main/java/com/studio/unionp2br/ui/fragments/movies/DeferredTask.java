package com.studio.unionp2br.ui.fragments.movies;

import android.text.Editable;

/**
 * Posted work of the movies fragment's helpers, chosen by kind: 0 runs SearchTextWatcher's
 * debounced search on the text, 1 shows RepositoryCallbackAdapter's load error.
 */
final class DeferredTask implements Runnable {
    final Object arg;
    final Object owner;
    final int kind;

    DeferredTask(Object arg, Object owner, int kind) {
        this.arg = arg;
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: SearchTextWatcher.bridgeSearchText((SearchTextWatcher) owner, (Editable) arg); break;
            case 1: RepositoryCallbackAdapter.bridgeError((RepositoryCallbackAdapter) owner, (String) arg); break;
        }
    }
}
