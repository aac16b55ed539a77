// Stand-in for com.brandongogetap:stickyheaders: not served by the registry. The layout manager lays
// the list out as a LinearLayoutManager; header rows scroll with the list instead of pinning.
package com.brandongogetap.stickyheaders.exposed;

/** Marker for the adapter items that are headers. */
public interface StickyHeader {
}
