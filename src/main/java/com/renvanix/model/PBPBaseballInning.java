/*
 * Per-inning scores and the sections that PBPBaseball flattens.
 */
package com.renvanix.model;

import java.util.List;

public class PBPBaseballInning {
    public int inningNbr;
    public int homeScore;
    public int awayScore;
    public List<PBPBaseballSection> sections;
}
