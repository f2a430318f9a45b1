// Stand-in for MPAndroidChart 3.0.0-beta1's Legend (called members only).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm { SQUARE }

    /**
     * The form is ignored here; the real Legend keeps it for drawing.
     */
    public void setForm(LegendForm form) {
    }
}
