// Stand-in for MPAndroidChart 3.0.0-beta1's BarChart: keeps its data and axes, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends View {

    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Only invalidates the view; the library's call also recalculates axis ranges and offsets from
     * the data.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    public void setMarkerView(MarkerView v) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateX(int durationMillis) {
    }

    public void setFitBars(boolean enabled) {
    }

    /**
     * Does nothing here; the library scales the chart's viewport about the point (x, y).
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
    }
}
