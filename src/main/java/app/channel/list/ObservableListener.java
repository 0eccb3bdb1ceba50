/*
 * Adds nothing beyond Function; it only gives the type a narrower name.
 */
package app.channel.list;

import kotlin.Function;

public interface ObservableListener extends Function {
}
