package app.channel.list;

import android.view.MenuItem;

/**
 * Callbacks for menu actions; both receive the menu model that raised the event.
 */
public interface MenuActionListener {

  void onMenuAction(MenuModel menuBuilder, MenuItemModel item);

  void onMenuItemSelected(MenuModel menuBuilder, MenuItem item);
}
