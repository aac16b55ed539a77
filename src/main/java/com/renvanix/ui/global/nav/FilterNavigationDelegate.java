/*
 * Callbacks for picking a filter item, closing filters and refreshing the list.
 */
package com.renvanix.ui.global.nav;

public interface FilterNavigationDelegate {
    void onFilterItemSelected(FilterItem item);

    void onFilterClosed();

    void updateFilterList();
}
