/*
 * Task whose onStart and onStop call start and stop on the held service handle; the superclass
 * receives 0.
 */
package app.channel.list;

public final class StartStopAction extends AbstractTasks.AbstractTask {
    public final ServiceHandle service;

    public StartStopAction(ServiceHandle service) {
        super(0);
        this.service = service;
    }

    @Override
    public final void onStart() {
        this.service.start();
    }

    @Override
    public final void onStop() {
        this.service.stop();
    }
}
