/*
 * Kind 7 casts both items to JSONObject, so sorting other element types with it throws
 * ClassCastException.
 */
package app.channel.list;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * Sort orders chosen by kind: 7 puts continue-watching entries newest first.
 */
public final class ProgramComparator implements Comparator<Object> {
    public final int kind;

    public ProgramComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 7: return MovieListPresenter.relayLastWatchedDescending((JSONObject) a, (JSONObject) b);
        }
        // Other kinds call every pair equal, so a stable sort keeps the input order.
        return 0;
    }
}
