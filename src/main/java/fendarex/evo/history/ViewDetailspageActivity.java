/*
 * Shows the details of one history point that HistrorylogAdapter stored in the SessionManager, and
 * can open a map for its device. onCreate binds the views through findview and fills them from the
 * session's details map. It also wires a back button and a map button that passes allpointdeviceid
 * to HistoryMapActivity.
 */
package fendarex.evo.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fendarex.evo.evotrack.R;
import fendarex.evo.googlemap.HistoryMapActivity;

import utility.SessionManager;

public class ViewDetailspageActivity extends Activity {

	TextView typeEt, timeTv, latitudeEt, longitudeEt, addressEt, driverEt, topspeetEt, topaltitudeEt;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicedetailspage);
		session = new SessionManager(getApplicationContext());
		findview();
		// Each field re-reads the details map from the session. The type field shows the text the
		// tapped row displayed, so the route ends appear as "Route begin" or "Route end".
		timeTv.setText((CharSequence) session.getdetalisallpoint().get("allpointdate"));
		latitudeEt.setText((CharSequence) session.getdetalisallpoint().get("allpointLATI"));
		longitudeEt.setText((CharSequence) session.getdetalisallpoint().get("allpointlongi"));
		addressEt.setText((CharSequence) session.getdetalisallpoint().get("allpointaddress"));
		topspeetEt.setText((CharSequence) session.getdetalisallpoint().get("allpointspeed"));
		typeEt.setText((CharSequence) session.getdetalisallpoint().get("allpointstatus"));

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.viewmap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewDetailspageActivity.this, HistoryMapActivity.class);
				// Only the device id is forwarded, so the map screen receives nothing else from
				// this page.
				intent.putExtra("allpointdeviceid", session.getdetalisallpoint().get("allpointdeviceid"));
				startActivity(intent);
			}
		});

	}

	/**
	 * Must run after setContentView, because before that no layout is set and every lookup returns
	 * null.
	 */
	private void findview() {
		typeEt = (TextView) findViewById(R.id.typeEt);
		timeTv = (TextView) findViewById(R.id.timeTv);
		latitudeEt = (TextView) findViewById(R.id.latitudeEt);
		longitudeEt = (TextView) findViewById(R.id.longitudeEt);
		addressEt = (TextView) findViewById(R.id.addressEt);
		driverEt = (TextView) findViewById(R.id.driverEt);
		topspeetEt = (TextView) findViewById(R.id.topspeetEt);
		topaltitudeEt = (TextView) findViewById(R.id.topaltitudeEt);


	}


}
