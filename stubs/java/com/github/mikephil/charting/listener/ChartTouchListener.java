// Stand-in for MPAndroidChart 3.0.0-beta1's ChartTouchListener (only its ChartGesture type is named).
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    /**
     * No gestures exist here, unlike the real enum.
     */
    public enum ChartGesture { }
}
