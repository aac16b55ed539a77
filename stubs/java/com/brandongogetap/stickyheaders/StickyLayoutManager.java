// Stand-in for com.brandongogetap:stickyheaders: not served by the registry. The layout manager lays
// the list out as a LinearLayoutManager; header rows scroll with the list instead of pinning.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

public class StickyLayoutManager extends LinearLayoutManager {
    /**
     * Stored but never read, so the handler's header items are laid out as plain rows.
     */
    private final StickyHeaderHandler headerHandler;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context, VERTICAL, false);
        this.headerHandler = headerHandler;
    }
}
