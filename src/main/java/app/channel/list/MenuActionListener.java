/*
 * Callback for menu events: both hooks receive the MenuBuilder and the item concerned, one as
 * MenuItemImpl, the other as a plain MenuItem.
 */
package app.channel.list;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuActionListener {

  void onMenuAction(MenuBuilder menuBuilder, MenuItemImpl item);

  void onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item);
}
