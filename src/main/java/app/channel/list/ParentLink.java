package app.channel.list;

/**
 * A job's link to its parent; ParentLinkNode is the form that names the parent job.
 */
public class ParentLink {
}
