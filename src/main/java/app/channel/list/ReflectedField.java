/*
 * Passes target, owner class, name, signature and flags unchanged to ReflectedBase, adding nothing
 * else.
 */
package app.channel.list;

public final class ReflectedField extends ReflectedBase {
    public ReflectedField(Object target, Class ownerClass, String name, String signature, int flags) {
        super(target, ownerClass, name, signature, flags);
    }
}
