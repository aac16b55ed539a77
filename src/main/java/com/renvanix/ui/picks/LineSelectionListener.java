/*
 * Callbacks for a picker: report the chosen line, selection and option, or report that no lines
 * exist.
 */
package com.renvanix.ui.picks;

import com.renvanix.model.Line;
import com.renvanix.model.betting.LineSelection;

public interface LineSelectionListener {
    void onLineSelected(Line line, LineSelection selection, String option);

    void onNoLinesAvailable();
}
