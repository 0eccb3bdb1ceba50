/*
 * Reports whether an implementer is active and exposes its source reference.
 */
package app.channel.list;

public interface ActiveHolder {
   boolean isActive();

   ActiveSelfReference getSource();
}
