/*
 * Declares one method returning another CallerFrame, so frames can be walked as a chain.
 */
package app.channel.list;

public interface CallerFrame {
    CallerFrame getCallerFrame();
}
