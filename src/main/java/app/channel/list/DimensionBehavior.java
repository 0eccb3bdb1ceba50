package app.channel.list;

/**
 * How one widget is placed along one axis: a run from its start node to its end node.
 */
public abstract class DimensionBehavior implements ResolutionState {
    public final ConstraintWidget widget;
    public final DependencyNode start = new DependencyNode(this);
    public final DependencyNode end = new DependencyNode(this);

    public DimensionBehavior(ConstraintWidget widget) {
        this.widget = widget;
    }

    /**
     * Links the run's nodes into the graph.
     */
    public abstract void apply();

    /**
     * Copies the resolved position into the widget.
     */
    public abstract void applyToWidget();

    public abstract void clear();

    public abstract boolean supportsWrapComputation();
}
