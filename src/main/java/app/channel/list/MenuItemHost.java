/*
 * Contract for an object that stores and returns a MenuItemImpl through a paired setter and
 * getter.
 */
package app.channel.list;

public interface MenuItemHost {
    MenuItemImpl getItemData();

    void setItemData(MenuItemImpl menuItemImpl);
}
