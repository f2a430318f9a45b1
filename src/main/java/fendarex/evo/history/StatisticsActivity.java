/*
 * Shows a zoomable bar chart of speed over time for the points cached in the session. onCreate
 * sets up the chart and then calls setData, which parses the stored JSON. Each point becomes a bar
 * at x equal to its index, with a date label at the same index in labels, and the speed ceiling is
 * read into maxSpeed. The x-axis formatter later maps bar indexes back to those labels, and the
 * left axis is capped at maxSpeed, so setData must run before both are configured. A back button
 * finishes the activity.
 */
package fendarex.evo.history;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import fendarex.evo.custom.MyMarkerView;
import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ExceptionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class StatisticsActivity extends Activity implements OnChartGestureListener, OnChartValueSelectedListener {

	private BarChart mChart;
	/**
	 * Filled by setData alongside the bars, so the label at index i belongs to the bar at x = i.
	 */
	private ArrayList<String> labels = new ArrayList<String>();
	/**
	 * Upper bound of the left axis. It stays 100 unless the cached JSON supplies max_speed.
	 */
	private int maxSpeed = 100;
	private TextView header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sends uncaught exceptions from any thread without its own handler to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.statistic_activity);

		header = (TextView) findViewById(R.id.heading);
		header.setText("Speed(kph) Vs. Time  ");

		mChart = (BarChart) findViewById(R.id.chart1);


		mChart.setBackgroundColor(Color.WHITE);
		mChart.setGridBackgroundColor(Color.WHITE);
		mChart.setDrawGridBackground(true);
		mChart.setDrawMarkerViews(true);
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		mChart.setMarkerView(mv);


		// enable touch gestures
		mChart.setTouchEnabled(true);

		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(true);


		LimitLine llXAxis = new LimitLine(10f, "Index 10");
		llXAxis.setLineWidth(4f);
		llXAxis.enableDashedLine(10f, 10f, 0f);
		llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
		llXAxis.setTextSize(10f);

		// add data
		setData(45, 100);


		XAxis xAxis = mChart.getXAxis();
		xAxis.setDrawLabels(true);
		xAxis.setTextColor(Color.parseColor("#C0C0C0"));
		xAxis.setTextSize(11f);
		xAxis.setAxisLineColor(Color.BLACK);
		xAxis.setAxisLineWidth(2f);
		xAxis.setLabelRotationAngle(90f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setValueFormatter(new AxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				String string = "";
				// Truncates the axis value to a list index, so 3.7 becomes 3. An index outside
				// labels throws, is caught, and yields an empty label.
				int v = (int) value;
				try {
					string = labels.get(v);
					Log.d("StatsChart", v + " --> " + string + " ==> " + labels.get(v));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return string;
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}

		});

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

		// Uses a fixed range from 0 to maxSpeed instead of scaling to the largest bar.
		leftAxis.setAxisMaxValue(maxSpeed);
		leftAxis.setAxisMinValue(0f);
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		leftAxis.setGridColor(Color.parseColor("#E6E6E6"));
		leftAxis.setDrawGridLines(true);
		leftAxis.setAxisLineColor(Color.BLACK);
		leftAxis.setAxisLineWidth(2f);
		leftAxis.setTextSize(11f);
		leftAxis.setTextColor(Color.parseColor("#C7C7C7"));
		leftAxis.setDrawZeroLine(false);
		mChart.getAxisRight().setEnabled(false);
		// Reveals the bars along x over 2.5 seconds.
		mChart.animateX(2500);

		Legend l = mChart.getLegend();
		l.setForm(Legend.LegendForm.SQUARE);

		// Bar Chart Width
		mChart.setFitBars(true);

		// Zooms twentyfold on x around the origin, so only about a twentieth of the bars is
		// visible at first. The rest are reached by dragging.
		mChart.zoom(20, 0, 0, 0);

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Builds bar entries and labels from the session's cached "jsonallpoint" JSON. A JSON error
	 * stops parsing at that point and keeps the bars collected so far. A speed that does not parse
	 * becomes a bar of height 0.
	 */
	private void setData(int count, float range) {

		SessionManager session = new SessionManager(this);

		ArrayList<BarEntry> values = new ArrayList<BarEntry>();

		try {
			JSONObject json1 = new JSONObject(session.getjsonallpoint().get("jsonallpoint"));
			JSONArray jsonMainNode = json1.optJSONArray("all_points");
			int lengthJsonArr = jsonMainNode.length();
			String markerName = "";
			for (int i = 0; i < lengthJsonArr; i++) {
				JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
				String speed = jsonChildNode.optString("speed");
				float sp = 0;
				try {
					sp = Float.parseFloat(speed);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				values.add(new BarEntry(i, sp));

				markerName = jsonChildNode.getString("assets_id");

				String strCurrentDate = jsonChildNode.optString("date");
				try {
					// Converts the stored 12-hour time with AM/PM into a 24-hour label without the
					// year, so 2:15:30 PM becomes 14:15:30. A date that does not parse is used
					// unchanged as the label, which keeps one label per bar.
					SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss a", Locale.ENGLISH);
					Date newDate = format.parse(strCurrentDate);
					String date = new SimpleDateFormat("dd.MM HH:mm:ss").format(newDate);
					labels.add(date);
					Log.d("StatsChart", date + "===>" + markerName);

				} catch (ParseException e) {
					e.printStackTrace();
					labels.add(strCurrentDate);
				}
			}

			// Only the last point's assets_id reaches the header, and an empty array appends an
			// empty string.
			header.append(markerName);
			// Falls back to 100 when max_speed is missing or not numeric.
			maxSpeed = json1.optInt("max_speed", 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reuses the first data set only when the chart already holds data. The first call from
		// onCreate takes the other branch and builds a new set.
		if (mChart.getData() != null &&
				((BarData) mChart.getData()).getDataSetCount() > 0) {
			BarDataSet set1 = (BarDataSet) ((BarData) mChart.getData()).getDataSetByIndex(0);
			set1.setValues(values);
			((BarData) mChart.getData()).notifyDataChanged();
			mChart.notifyDataSetChanged();
		} else {
			BarDataSet set1 = new BarDataSet(values, "DataSet 1");
			set1.setColor(Color.parseColor("#B3B3B3"));
			set1.setBarBorderColor(Color.parseColor("#292929"));
			set1.setBarBorderWidth(1);
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setDrawValues(true);
			BarData data = new BarData(set1);
			// Applies to every set in data and overrides the per-set setting above, so no values
			// are printed on the bars.
			data.setDrawValues(false);
			mChart.setData(data);
		}
	}

	@Override
	public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
	}

	@Override
	public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
	}

	@Override
	public void onChartLongPressed(MotionEvent me) {
	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {
	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {
	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
	}

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
	}

	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {}

	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}
}
