package app.channel.list;

/**
 * Something that stands for a Java class.
 */
public interface ClassHolder {
    Class<?> getJavaClass();
}
