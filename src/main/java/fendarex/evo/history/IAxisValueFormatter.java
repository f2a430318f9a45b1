package fendarex.evo.history;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Interface to be implemented for custom formatting of the axis labels and
 * values.
 */
public interface IAxisValueFormatter {

    /**
     * Called when a value from an axis is to be formatted
     * before being drawn. For performance reasons, avoid excessive calculations
     * and memory allocations inside this method.
     *
     * @param value the value to be formatted
     * @param axis  the axis the value belongs to
     * @return the formatted value
     */
    String getFormattedValue(float value, AxisBase axis);

    /**
     * @return the number of decimal digits to use
     */
    int getDecimalDigits();

}
