/*
 * Abstract class with no members, so subclasses inherit nothing from it.
 */
package app.channel.list;

public abstract class AbstractBaseType {}
