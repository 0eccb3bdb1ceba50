/*
 * Casts each item to EpgProgram and returns EpgAdapter.isSelectable for it; any other item type
 * throws ClassCastException.
 */
package app.channel.list;

import java.util.function.Predicate;

public final class ItemFilter implements Predicate {
    public final boolean test(Object program) {
        return EpgAdapter.isSelectable((EpgProgram) program);
    }
}
