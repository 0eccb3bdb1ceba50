/*
 * Subtype of Function that declares no members of its own.
 */
package app.channel.list;

import kotlin.Function;

public interface LayoutListener extends Function {
}
