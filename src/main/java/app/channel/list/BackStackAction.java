/*
 * A pending back-stack operation: execute carries it out for the given record and pop lists and
 * reports whether anything was done.
 */
package app.channel.list;

import java.util.ArrayList;

public interface BackStackAction {
    boolean execute(ArrayList records, ArrayList isPop);
}
