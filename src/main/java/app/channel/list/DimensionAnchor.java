/*
 * Positions a guideline widget in a constraint dependency graph through its single start node.
 * apply links that node to the parent's start or end anchor, using the horizontal run when
 * orientation is 1 and the vertical run otherwise, with an offset from relativeBegin or
 * relativeEnd. If neither is set, apply marks the node delegated so that update can place it by
 * percent. applyToWidget then copies the resolved value into the widget's x or y.
 */
package app.channel.list;

public final class DimensionAnchor extends DimensionBehavior {
    @Override
    public final void update(ResolutionState resolutionState) {
        DependencyNode dependencyNode = this.start;
        // Nothing is computed until the node is ready, and an already resolved node is left alone.
        if (dependencyNode.ready) {
            if (!dependencyNode.resolved) {
                ConstraintWidget constraintWidget = this.widget;
                GuidelineWidget guideline = (GuidelineWidget) constraintWidget;
                float percent = guideline.relativePercent;
                DependencyNode firstTarget = (DependencyNode) dependencyNode.targets.get(0);
                // The percent is applied to the value of the first target, which apply sets to the
                // parent's end anchor. Example: an end value of 333 at 0.5 gives 166.5 + 0.5,
                // truncated to 167.
                dependencyNode.resolve((int) ((firstTarget.value * percent) + 0.5f));
            }
        }
    }

    @Override
    public final void apply() {
        ConstraintWidget constraintWidget = this.widget;
        GuidelineWidget guideline = (GuidelineWidget) constraintWidget;
        int begin = guideline.relativeBegin;
        int end = guideline.relativeEnd;
        int orientation = guideline.orientation;
        DependencyNode dependencyNode = this.start;
        if (orientation == 1) {
            // -1 means unset, and relativeBegin wins over relativeEnd when both are set.
            if (begin != -1) {
                dependencyNode.targets.add(constraintWidget.parent.horizontalRun.start);
                this.widget.parent.horizontalRun.start.dependents.add(dependencyNode);
                dependencyNode.offset = begin;
            } else if (end != -1) {
                dependencyNode.targets.add(constraintWidget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(dependencyNode);
                // Negated so the guideline sits before the parent end: relativeEnd 20 gives offset
                // -20.
                dependencyNode.offset = -end;
            } else {
                dependencyNode.delegated = true;
                dependencyNode.targets.add(constraintWidget.parent.horizontalRun.end);
                this.widget.parent.horizontalRun.end.dependents.add(dependencyNode);
            }
            // The guideline's own start and end both follow this single node, so the guideline has
            // zero extent.
            addDependency(this.widget.horizontalRun.start);
            addDependency(this.widget.horizontalRun.end);
            return;
        }
        if (begin != -1) {
            dependencyNode.targets.add(constraintWidget.parent.verticalRun.start);
            this.widget.parent.verticalRun.start.dependents.add(dependencyNode);
            dependencyNode.offset = begin;
        } else if (end != -1) {
            dependencyNode.targets.add(constraintWidget.parent.verticalRun.end);
            this.widget.parent.verticalRun.end.dependents.add(dependencyNode);
            dependencyNode.offset = -end;
        } else {
            dependencyNode.delegated = true;
            dependencyNode.targets.add(constraintWidget.parent.verticalRun.end);
            this.widget.parent.verticalRun.end.dependents.add(dependencyNode);
        }
        addDependency(this.widget.verticalRun.start);
        addDependency(this.widget.verticalRun.end);
    }

    @Override
    public final void applyToWidget() {
        ConstraintWidget constraintWidget = this.widget;
        int orientation = ((GuidelineWidget) constraintWidget).orientation;
        DependencyNode dependencyNode = this.start;
        if (orientation == 1) {
            // Orientation 1 places the guideline on x, matching the horizontal run used in apply.
            constraintWidget.x = dependencyNode.value;
        } else {
            constraintWidget.y = dependencyNode.value;
        }
    }

    @Override
    public final void clear() {
        // Only the start node is cleared, since it is the only node this run uses.
        this.start.clear();
    }

    @Override
    public final boolean supportsWrapComputation() {
        // Reports that this run cannot take part in wrap computation.
        return false;
    }

    /**
     * Makes a two-way link: this start lists the node as a dependent, and the node lists this
     * start as a target.
     */
    public final void addDependency(DependencyNode dependencyNode) {
        this.start.dependents.add(dependencyNode);
        dependencyNode.targets.add(this.start);
    }

    public DimensionAnchor(ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }
}
