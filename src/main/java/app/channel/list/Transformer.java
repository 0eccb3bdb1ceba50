/*
 * Base for object-to-object transforms; toString joins the simple class name, "@" and
 * DebugStrings.hexAddress of the instance.
 */
package app.channel.list;

public abstract class Transformer {
    public abstract Object transform(Object obj);

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "@" + DebugStrings.hexAddress(this);
    }
}
