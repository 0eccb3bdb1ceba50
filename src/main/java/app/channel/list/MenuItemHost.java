/*
 * Contract for an object that stores and returns a MenuItemImpl through a paired setter and
 * getter.
 */
package app.channel.list;

import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuItemHost {
    MenuItemImpl getItemData();

    void setItemData(MenuItemImpl menuItemImpl);
}
