/*
 * Declares an abstract class with only a public no-argument constructor.
 */
package app.channel.list;

public abstract class AbstractBase {
    public AbstractBase() {
    }
}
