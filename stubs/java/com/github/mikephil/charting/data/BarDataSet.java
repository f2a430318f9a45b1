// Stand-in for MPAndroidChart 3.0.0-beta1's BarDataSet: keeps its entries and label, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class BarDataSet {

    private List<BarEntry> values;

    /**
     * The label is dropped and the setters below ignore their values, unlike the real BarDataSet.
     */
    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    public void setColor(int color) {
    }

    public void setBarBorderColor(int color) {
    }

    public void setBarBorderWidth(float width) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
