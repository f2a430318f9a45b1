/*
 * Chart marker that shows the y value of the highlighted entry: the TextView is looked up once in
 * the constructor, and refreshContent rewrites it on every highlight.
 */
package fendarex.evo.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import fendarex.evo.evotrack.R;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Concatenating with "" gives the float's decimal text, so an entry at y 12.5 shows
        // "12.5".
        tvContent.setText("" + e.getY());
    }
}
