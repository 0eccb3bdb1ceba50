/*
 * Mutable, serializable box for a single boolean whose string form is just that value.
 */
package app.channel.list;

import java.io.Serializable;

public final class BooleanHolder implements Serializable {
    public boolean value;

    @Override
    public final String toString() {
       return String.valueOf(this.value);
    }
}
