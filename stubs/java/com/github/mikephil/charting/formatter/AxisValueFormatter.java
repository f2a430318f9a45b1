// Stand-in for MPAndroidChart 3.0.0-beta1's AxisValueFormatter (same shape as the app's IAxisValueFormatter).
package com.github.mikephil.charting.formatter;

import fendarex.evo.history.IAxisValueFormatter;

public interface AxisValueFormatter extends IAxisValueFormatter {
}
