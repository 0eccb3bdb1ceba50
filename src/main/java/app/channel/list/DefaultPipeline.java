package app.channel.list;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/**
 * The transitions are added in this order: a fade out, a change of bounds, then a fade in. They
 * play one after another.
 */
public class DefaultPipeline extends TransitionSet {
    public DefaultPipeline() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT));
        addTransition(new ChangeBounds());
        addTransition(new Fade(Fade.IN));
    }
}
