/*
 * Holds one summary entry as mutable bean fields: a text, two optional star counts, and a line
 * type and scope kept as plain strings.
 */
package com.renvanix.model;

public class IntelSummary {
    private String text;
    /**
     * Integer rather than int, so an unset count stays null; callers must check before unboxing.
     */
    private Integer homeOrOverStars;
    private Integer awayOrUnderStars;
    private String lineType;
    private String lineScope;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Integer getHomeOrOverStars() { return homeOrOverStars; }
    public void setHomeOrOverStars(Integer homeOrOverStars) { this.homeOrOverStars = homeOrOverStars; }
    public Integer getAwayOrUnderStars() { return awayOrUnderStars; }
    public void setAwayOrUnderStars(Integer awayOrUnderStars) { this.awayOrUnderStars = awayOrUnderStars; }
    public String getLineType() { return lineType; }
    public void setLineType(String lineType) { this.lineType = lineType; }
    public String getLineScope() { return lineScope; }
    public void setLineScope(String lineScope) { this.lineScope = lineScope; }
}
