/*
 * Map screen for a single event. onCreate wires the back button, gets the map and installs an info
 * window adapter. It then adds one marker at the intent's "lat" and "lng" extras, centres the
 * camera on it and opens its window. The window's texts are read from APPPreference each time
 * getInfoWindow draws it; they are not kept on the marker. All map work sits in one try block, so
 * a failure at any step prints a stack trace and leaves the screen with whatever was done before
 * it.
 */
package fendarex.evo.events;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.APPPreference;

/**
 * Shows one event at the extras' lat/lng. Name, alert, date, speed and address come from what the
 * event row stored in APPPreference.
 */
public class EventMapActivity extends Activity {
	private GoogleMap googleMap;
	APPPreference appPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googlemap);
		// Must be set before the adapter is used, because getInfoWindow reads every text from it.
		appPreference = new APPPreference(this);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		try {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			// getMap returns null when the map can't be created; in that case a toast is shown and
			// no marker is added.
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
				return;
			}
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					View v = getLayoutInflater().inflate(R.layout.popup_mapmarker, null);
					// The from and to rows are hidden and the event rows are made visible
					// explicitly, so what shows does not depend on the layout's default
					// visibility.
					v.findViewById(R.id.layFrom).setVisibility(View.GONE);
					v.findViewById(R.id.layTo).setVisibility(View.GONE);
					v.findViewById(R.id.layStayDuration).setVisibility(View.VISIBLE);
					v.findViewById(R.id.layAddress).setVisibility(View.VISIBLE);
					v.findViewById(R.id.header).setVisibility(View.VISIBLE);
					v.findViewById(R.id.laySpeed).setVisibility(View.VISIBLE);
					v.findViewById(R.id.layTime).setVisibility(View.VISIBLE);

					((TextView) v.findViewById(R.id.devicenameTv)).setText(appPreference.getassetname());
					// The duration field is reused for the alert: a bold "Alert", then " : " and
					// the stored alert text.
					TextView alertTv = (TextView) v.findViewById(R.id.durationTv);
					alertTv.setText(Html.fromHtml("<b>Alert</b>"));
					alertTv.append(" : " + appPreference.getalert());
					((TextView) v.findViewById(R.id.timeTv)).setText(appPreference.getdate());
					((TextView) v.findViewById(R.id.speedTv)).setText(appPreference.getspeed() + " KPH");
					((TextView) v.findViewById(R.id.addressTv)).setText(appPreference.getaddr());
					v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return v;
				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			});

			// Both extras are parsed as doubles. A missing extra or non-numeric text throws here,
			// the catch swallows it, and the map stays without a marker.
			LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("lng")));
			Marker marker = googleMap.addMarker(new MarkerOptions().position(point).title(appPreference.getassetname()).snippet(appPreference.getalert()));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
			// Opens the window without a tap, which runs getInfoWindow at once.
			marker.showInfoWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
