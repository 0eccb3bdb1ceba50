/*
 * Passes target, owner class, name, signature and flags unchanged to PropertyReference0Impl,
 * adding nothing else.
 */
package app.channel.list;

import kotlin.jvm.internal.PropertyReference0Impl;

public final class ReflectedField extends PropertyReference0Impl {
    public ReflectedField(Object target, Class ownerClass, String name, String signature, int flags) {
        super(target, ownerClass, name, signature, flags);
    }
}
