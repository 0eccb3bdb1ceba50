package app.channel.list;

import java.util.ArrayList;
import java.util.List;

/**
 * A position in a constraint dependency graph. It is ready once every target is resolved; it then
 * resolves to its single target's value plus offset, or lets its owning run place it when
 * delegated. A resolved node tells its dependents.
 */
public final class DependencyNode implements ResolutionState {
    public final DimensionBehavior owner;
    public final List targets = new ArrayList();
    public final List dependents = new ArrayList();
    public boolean ready;
    public boolean resolved;
    public boolean delegated;
    public int value;
    public int offset;

    public DependencyNode(DimensionBehavior owner) {
        this.owner = owner;
    }

    @Override
    public void update(ResolutionState changed) {
        for (Object target : this.targets) {
            if (!((DependencyNode) target).resolved) {
                return;
            }
        }
        this.ready = true;
        if (this.delegated) {
            this.owner.update(this);
        } else if (this.targets.size() == 1) {
            resolve(((DependencyNode) this.targets.get(0)).value + this.offset);
        }
    }

    public void resolve(int value) {
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        for (Object dependent : this.dependents) {
            ((ResolutionState) dependent).update(this);
        }
    }

    public void clear() {
        this.targets.clear();
        this.dependents.clear();
        this.ready = false;
        this.resolved = false;
        this.delegated = false;
        this.value = 0;
        this.offset = 0;
    }
}
