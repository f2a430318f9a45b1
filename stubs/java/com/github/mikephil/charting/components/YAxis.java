// Stand-in for MPAndroidChart 3.0.0-beta1's YAxis (called members only).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    /**
     * Range settings are dropped here; the real YAxis stores them.
     */
    public void setAxisMaxValue(float max) {
    }

    public void setAxisMinValue(float min) {
    }

    public void setDrawZeroLine(boolean enabled) {
    }
}
