/*
 * ThreadSource that returns the Thread given to its constructor from getThread.
 */
package app.channel.list;

public final class ThreadWrapper extends ThreadSource {
    public final Thread thread;

    public ThreadWrapper(Thread thread) {
        this.thread = thread;
    }

    @Override
    public final Thread getThread() {
        return this.thread;
    }
}
