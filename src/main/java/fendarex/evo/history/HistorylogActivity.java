/*
 * Parses the stored history JSON once in onCreate into AllpointDTO objects and shows them through
 * HistrorylogAdapter. The map button opens HistoryMapActivity. The list is filled before the
 * RecyclerView is set up, so the adapter gets it complete.
 */
package fendarex.evo.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fendarex.evo.evotrack.R;
import fendarex.evo.googlemap.HistoryMapActivity;
import fendarex.evo.mofeldto.AllpointDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

/**
 * Lists the points of the "all_points" answer stored in the session by the history search.
 */
public class HistorylogActivity extends Activity {

	RecyclerView recyclerView;
	SessionManager session;
	ArrayList<AllpointDTO> pointlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylog_activity);
		session = new SessionManager(getApplicationContext());
		pointlist = new ArrayList<AllpointDTO>();

		try {
			// Stored text that is not a JSON object throws JSONException. The catch below handles
			// it, and the screen shows an empty list.
			JSONObject json = new JSONObject(session.getjsonallpoint().get("jsonallpoint"));
			JSONArray jsonArray = json.optJSONArray("all_points");
			// A missing or non-array "all_points" leaves the list empty without an exception.
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject jsonChildNode = jsonArray.getJSONObject(i);
				// The server keys "lati" and "longi" fill the lati and longi slots. All eight are
				// passed in the constructor's order, and any missing key becomes "".
				pointlist.add(new AllpointDTO(jsonChildNode.optString("date"), jsonChildNode.optString("assets_id"), jsonChildNode.optString("status"), jsonChildNode.optString("lati"), jsonChildNode.optString("longi"), jsonChildNode.optString("device_id"), jsonChildNode.optString("speed"), jsonChildNode.optString("address")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new HistrorylogAdapter(this, pointlist, session));

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.mapBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are passed along with this intent.
				startActivity(new Intent(HistorylogActivity.this, HistoryMapActivity.class));
			}
		});
	}
}
