package app.channel.list;

/**
 * A part of a constraint dependency graph that is told when something it depends on changed.
 */
public interface ResolutionState {
    void update(ResolutionState changed);
}
