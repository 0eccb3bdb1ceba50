/*
 * Attaches to a parent job and, once during construction, records whether any ancestor reports
 * isCompleted. isCompleted then always returns that fixed answer, and isCancellable always returns
 * true.
 */
package app.channel.list;

public class SettledJob extends JobBase {
    public final boolean completed;

    public SettledJob(Job job) {
        super(true);
        attachParent(job);
        // The walk stops at the first completed ancestor, or when a link is not a ParentLinkNode.
        // Example: parent not completed, grandparent completed gives true; a chain that ends with
        // no completed job gives false.
        ParentLink link = PARENT_LINK.get(this);
        ParentLinkNode node = link instanceof ParentLinkNode ? (ParentLinkNode) link : null;
        boolean found = false;
        if (node != null) {
            JobBase parent = node.getJob();
            // Sobe pela cadeia de pais até achar um que retorne verdadeiro
            while (true) {
                if (parent.isCompleted()) {
                    found = true;
                    break;
                }
                ParentLink parentLink = PARENT_LINK.get(parent);
                node = parentLink instanceof ParentLinkNode ? (ParentLinkNode) parentLink : null;
                if (node == null) {
                    break;
                }
                parent = node.getJob();
            }
        }
        this.completed = found;
    }

    @Override
    public final boolean isCompleted() {
        return this.completed;
    }

    @Override
    public final boolean isCancellable() {
        return true;
    }
}
