/*
 * Read-only record of how one game's line moved: the opening and current Line for a given scope
 * and type.
 */
package com.renvanix.model;

import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineType;

public class LineMove {

    private LineScope scope;
    private LineType type;
    private String gameId;
    private Line open;
    private Line current;

    public String getGameId() { return gameId; }
    public LineScope getScope() { return scope; }
    public LineType getType() { return type; }
    public Line getOpen() { return open; }
    public Line getCurrent() { return current; }
}
