package app.channel.list;

/**
 * A guideline: a line placed at relativeBegin from the parent's start, at relativeEnd from its end,
 * or at relativePercent of its size; -1 marks an unset distance. Orientation 1 places it along x.
 */
public class GuidelineWidget extends ConstraintWidget {
    public float relativePercent = -1;
    public int relativeBegin = -1;
    public int relativeEnd = -1;
    public int orientation;
}
