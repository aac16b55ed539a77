/*
 * Single callback reporting which menu navigation item was chosen.
 */
package com.renvanix.ui.global.nav;

public interface MenuItemSelectedListener {
    void onMenuItemSelected(MenuNavItem selectedItem);
}
