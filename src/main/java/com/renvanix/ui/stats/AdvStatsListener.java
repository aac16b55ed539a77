/*
 * A single callback, statsUpdated, called with no arguments passed.
 */
package com.renvanix.ui.stats;

public interface AdvStatsListener {

    void statsUpdated();
}
