package app.channel.list;

/**
 * One entry of the Live tab's category list: the id channels are filtered by ("favorites",
 * "history" or the feed's category id) and the name shown.
 */
public class CategoryTab {
    private final String id;
    private final String name;

    public CategoryTab(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
