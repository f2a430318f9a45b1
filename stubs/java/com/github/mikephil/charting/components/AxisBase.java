// Stand-in for MPAndroidChart 3.0.0-beta1's AxisBase: keeps the value formatter, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public abstract class AxisBase {

    private AxisValueFormatter valueFormatter;

    public AxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(AxisValueFormatter f) {
        valueFormatter = f;
    }

    /**
     * Ignored, like the setters after it; the library stores each value for its renderer.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setGridColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void removeAllLimitLines() {
    }
}
