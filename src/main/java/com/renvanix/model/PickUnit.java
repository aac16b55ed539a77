/*
 * Mutable holder pairing a Pick with its confidence, line type, display text and free-pick flag.
 */
package com.renvanix.model;

public class PickUnit {

    private String confidence;
    private String lineType;
    /**
     * Primitive, so an unset flag reads as false rather than null.
     */
    private boolean freePick;
    private String pickText;
    private Pick pick;

    public String getConfidence() { return confidence; }
    public void setConfidence(String confidence) { this.confidence = confidence; }
    public String getLineType() { return lineType; }
    public void setLineType(String lineType) { this.lineType = lineType; }
    public boolean isFreePick() { return freePick; }
    public void setFreePick(boolean freePick) { this.freePick = freePick; }
    public String getPickText() {return pickText;}
    public void setPickText(String pickText) {this.pickText = pickText;}
    public Pick getPick() { return pick; }
    public void setPick(Pick pick) { this.pick = pick; }
}
