// Stand-in for MPAndroidChart 3.0.0-beta1's LimitLine (called members only).
package com.github.mikephil.charting.components;

public class LimitLine {

    public enum LimitLabelPosition { RIGHT_BOTTOM }

    /**
     * Limit and label are dropped in this stub; the real LimitLine keeps both.
     */
    public LimitLine(float limit, String label) {
    }

    public void setLineWidth(float width) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setLabelPosition(LimitLabelPosition pos) {
    }

    public void setTextSize(float size) {
    }
}
