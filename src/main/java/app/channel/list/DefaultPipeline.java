package app.channel.list;

/**
 * The transitions are added in this order: a slide with 2, a fade, then a slide with 1.
 * playTogether is false.
 */
public class DefaultPipeline extends TransitionSet {
    public DefaultPipeline() {
        this.playTogether = false;
        addTransition(new SlideTransition(2));
        addTransition(new FadeTransition());
        addTransition(new SlideTransition(1));
    }
}
