// Stand-in for MPAndroidChart 3.0.0-beta1's XAxis (called members only).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    /**
     * These setters ignore their values; the real XAxis stores them.
     */
    public void setDrawLabels(boolean enabled) {
    }

    public void setLabelRotationAngle(float angle) {
    }

    public void setPosition(XAxisPosition pos) {
    }
}
