package app.channel.list;

/**
 * Link from a child job to the parent job it was attached to.
 */
public final class ParentLinkNode extends ParentLink {
    public final JobBase job;

    public ParentLinkNode(JobBase job) {
        this.job = job;
    }

    public final JobBase getJob() {
        return this.job;
    }
}
