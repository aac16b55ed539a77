// Stand-in for com.brandongogetap:stickyheaders: not served by the registry. The layout manager lays
// the list out as a LinearLayoutManager; header rows scroll with the list instead of pinning.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
