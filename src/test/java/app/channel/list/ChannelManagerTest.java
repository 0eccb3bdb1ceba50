/*
 * Checks ChannelManager against JSON feeds built as text. parseCategories gives two fixed tabs and
 * then one tab per category it finds, loadChannelsForCategory keeps the channels of the id set by
 * setCategoryId, and addToHistory keeps a capped, newest-first list in the "UserPrefs"
 * preferences.
 */
package app.channel.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the Live lists rest on: the feed formats the parser accepts, and the history. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    /**
     * The manager writes to these same preferences, so the history test can read back the raw
     * "history_channels" string it stores.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    private final ChannelManager manager = new ChannelManager(prefs);

    /**
     * The category is whatever JSON member the caller splices in, so the same two channels can be
     * tried under each category format.
     */
    private static String channel(String chid, String name, String category) {
        return "{\"chid\": \"" + chid + "\", \"name\": {\"init\": \"" + name + "\"}, \"sources\": [{\"address\": \"tvbus://"
                + chid + "\"}], " + category + "}";
    }

    /** The names listed under each category the feed names, in the tabs' order after the two fixed ones. */
    private List<String> listed(String feed) {
        List<String> out = new ArrayList<>();
        List<CategoryTab> tabs = manager.parseCategories(feed);
        assertEquals("Favoritos", tabs.get(0).getName());
        assertEquals("history", tabs.get(1).getId());
        // Tabs from index 2 on are the feed's categories. Each one is selected before loading, so
        // a line such as "Esportes: [Bola]" shows what that tab's filter keeps.
        for (CategoryTab tab : tabs.subList(2, tabs.size())) {
            manager.setCategoryId(tab.getId());
            List<String> names = new ArrayList<>();
            for (Channel c : manager.loadChannelsForCategory(feed)) names.add(c.getName());
            out.add(tab.getName() + ": " + names);
        }
        return out;
    }

    @Test
    public void eachCategoryFormatTheParserAcceptsAlsoFiltersTheChannels() {
        List<String> expected = Arrays.asList("Esportes: [Bola]", "Notícias: [Jornal]");
        String[][] formats = {
                {"\"tags\": [{\"id\": \"e\", \"name\": {\"init\": \"Esportes\"}}]", "\"tags\": [{\"id\": \"n\", \"name\": {\"init\": \"Notícias\"}}]"},
                {"\"tags\": [{\"_id\": \"5f2a\", \"name\": {\"init\": \"Esportes\"}}]", "\"tags\": [{\"_id\": \"5f2b\", \"name\": {\"init\": \"Notícias\"}}]"},
                {"\"tags\": [{\"name\": \"Esportes\"}]", "\"tags\": [{\"name\": \"Notícias\"}]"},
                {"\"category\": \"Esportes\"", "\"category\": \"Notícias\""},
                {"\"group\": {\"id\": \"e\", \"name\": \"Esportes\"}", "\"group\": {\"name\": \"Notícias\"}"},
                {"\"group\": \"Esportes\"", "\"group\": \"Notícias\""},
                {"\"genre\": \"Esportes\"", "\"genre\": \"Notícias\""},
        };
        // Every format must give the same two tabs with one channel each. The format text is the
        // failure message, so a failing case names itself.
        for (String[] format : formats) {
            String feed = "[" + channel("1", "Bola", format[0]) + ", " + channel("2", "Jornal", format[1]) + "]";
            assertEquals(format[0], expected, listed(feed));
        }
    }

    @Test
    public void aFeedWithNoCategoriesGivesTheTwoFixedTabs() {
        assertEquals(2, manager.parseCategories("[]").size());
        // A channel whose only extra member is unknown gives no category, and text that isn't JSON
        // counts as a feed with none rather than as an error.
        assertEquals(2, manager.parseCategories("[" + channel("1", "Bola", "\"x\": 1") + "]").size());
        assertEquals(2, manager.parseCategories("não é JSON").size());
    }

    @Test
    public void theHistoryKeepsTheLastFiftyChannelsNewestFirst() {
        // Fifty-one adds against a cap of 50 drop "1". Adding "30" again moves it to the front
        // instead of storing a second copy, so the list stays at 50 and "2" is still kept.
        for (int i = 1; i <= 51; i++) manager.addToHistory(String.valueOf(i));
        manager.addToHistory("30");
        List<String> history = Arrays.asList(prefs.getString("history_channels", "").split(","));
        assertEquals(50, history.size());
        assertEquals(Arrays.asList("30", "51", "50"), history.subList(0, 3));
        assertFalse(manager.isInHistory("1"));
        assertTrue(manager.isInHistory("2"));
    }
}
