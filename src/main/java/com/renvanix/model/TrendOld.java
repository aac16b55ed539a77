/*
 * A plain data holder that exposes one legacy trend line through getters only.
 */
package com.renvanix.model;

import com.renvanix.model.betting.LineScope;

/**
 * One legacy tipsheet trend line for a game: its text, the line scope it belongs to and the team
 * it is about (0 when it is about neither team); fields are filled only by deserialization.
 */
public class TrendOld {

    private LineScope lineScope;
    /**
     * 0 means the trend is about neither team; it is also the value an int field keeps when
     * nothing sets it.
     */
    private int teamId;
    private String text;

    public LineScope getLineScope() { return lineScope; }
    public int getTeamId() { return teamId; }
    public String getText() { return text; }
}
