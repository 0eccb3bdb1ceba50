package app.channel.list;

/**
 * A widget in a constraint layout: its parent, its horizontal and vertical runs, and the position
 * they resolve to.
 */
public class ConstraintWidget {
    public ConstraintWidget parent;
    public DimensionBehavior horizontalRun;
    public DimensionBehavior verticalRun;
    public int x;
    public int y;
}
