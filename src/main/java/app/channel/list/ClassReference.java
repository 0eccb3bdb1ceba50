/*
 * Wraps a Java Class object as a ClassHolder, with equality and hashing based only on the wrapped
 * class and a text form that appends a fixed note.
 */
package app.channel.list;

public final class ClassReference implements ClassHolder {
    public final Class<?> javaClass;

    public ClassReference(Class<?> jClass) {
        Checks.checkNotNull("jClass", jClass);
        this.javaClass = jClass;
    }

    @Override
    public Class<?> getJavaClass() {
        return this.javaClass;
    }

    @Override
    public boolean equals(Object other) {
        // Objects of any other ClassHolder type never equal a ClassReference, even when they hold
        // the same class.
        if (!(other instanceof ClassReference) || !Checks.areEqual(this.javaClass, ((ClassReference) other).javaClass)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.javaClass.hashCode();
    }

    @Override
    public String toString() {
        return this.javaClass + " (Kotlin reflection is not available)";
    }
}
