/*
 * Contract for a component holding filter items, tracking one selection or a multi-select list.
 */
package com.renvanix.ui.global.nav;

import java.util.List;

public interface FilterDelegate {
      void setFilterItems(List<FilterItem> items, FilterItem selected);

      void setSelectedItem(FilterItem item);

      FilterItem selectedItem();

      void setMultiSelectFilterItems(List<FilterItem> items);
}
