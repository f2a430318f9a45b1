/*
 * Shows the details of one asset, such as its name, driver name and phone, position and address,
 * read from the SessionManager map returned by getdetalisallpoint(). Most text passes through
 * Html.fromHtml, and the driver photo is loaded with Picasso. The general, driver and location
 * headers each show or hide their own section, and each header keeps its own 0/1 counter.
 */
package fendarex.evo.object;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fendarex.evo.evotrack.R;

import utility.SessionManager;

/**
 * The activity is its own click listener for the three section headers, and onClick tells them
 * apart by view id.
 */
public class InformationpageActivity extends Activity implements android.view.View.OnClickListener {
	TextView generalTv, driverTv, locationTv, devicenameTv, objectTv,
			plateTv, modelTv, nameTv, phoneTv, postionTv, addressTv;
	/**
	 * counter, infcount and locationcoun are 0 while their section is hidden and 1 while it is
	 * shown, for the general, driver and location sections.
	 */
	int counter = 0;
	int infcount = 0;
	int locationcoun = 0;

	LinearLayout mainlayout, location;
	RelativeLayout informationlay;
	SessionManager session;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.informationpage);
		session = new SessionManager(getApplicationContext());
		findview();
		// findview must run first, because the text views are only assigned there.
		objectTv.setText(Html.fromHtml(session.getdetalisallpoint().get("allpointassetsid")));
		// Shows the same value as objectTv but as plain text, without HTML parsing.
		devicenameTv.setText((CharSequence) session.getdetalisallpoint().get("allpointassetsid"));
		nameTv.setText(Html.fromHtml(session.getdetalisallpoint().get("driverName")));
		phoneTv.setText(Html.fromHtml(session.getdetalisallpoint().get("driverMobile")));

		// The position joins latitude and longitude with degree signs; for example, 12.5 and 77.1
		// give "12.5°,77.1°".
		postionTv.setText(Html.fromHtml(session.getdetalisallpoint().get("allpointLATI") + "°," + session.getdetalisallpoint().get("allpointlongi") + "°"));

		addressTv.setText(Html.fromHtml(session.getdetalisallpoint().get("allpointaddress")));

		ImageView driverImage = (ImageView) findViewById(R.id.driverImage);
		String imageUrl = session.getdetalisallpoint().get("driverImage");
		// A blank URL skips loading and leaves the view's default image; while Picasso loads, or
		// if it fails, ic_driver is shown.
		if (imageUrl.trim().length() > 0) {
			Picasso.with(this)
					.load(imageUrl)
					.placeholder(R.drawable.ic_driver)
					.error(R.drawable.ic_driver)
					.into(driverImage);
		}

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds the views and makes the activity the click handler of the three section headers.
	 */
	private void findview() {

		devicenameTv = (TextView) findViewById(R.id.devicenameTv);
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		informationlay = (RelativeLayout) findViewById(R.id.informationlay);
		location = (LinearLayout) findViewById(R.id.location);
		generalTv = (TextView) findViewById(R.id.generalTv);
		generalTv.setOnClickListener(this);

		driverTv = (TextView) findViewById(R.id.driverTv);
		driverTv.setOnClickListener(this);

		locationTv = (TextView) findViewById(R.id.locationTv);
		locationTv.setOnClickListener(this);

		postionTv = (TextView) findViewById(R.id.postionTv);

		addressTv = (TextView) findViewById(R.id.addressTv);

		modelTv = (TextView) findViewById(R.id.modelTv);

		objectTv = (TextView) findViewById(R.id.objectTv);

		plateTv = (TextView) findViewById(R.id.plateTv);

		nameTv = (TextView) findViewById(R.id.nameTv);

		phoneTv = (TextView) findViewById(R.id.phoneTv);

	}

	/**
	 * Each header flips only its own counter, shows or hides its section, and switches its icon to
	 * the up arrow when open or the down arrow when closed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.generalTv: {
				// The first tap, with the counter at 0, shows the section and sets the counter to
				// 1; the next tap hides it and sets the counter back to 0.
				if (counter == 0) {
					mainlayout.setVisibility(LinearLayout.VISIBLE);
					generalTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
					counter = 1;
				} else if (counter == 1) {
					mainlayout.setVisibility(LinearLayout.GONE);
					generalTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
					counter = 0;
				}
				break;
			}

			case R.id.driverTv: {

				if (infcount == 0) {
					informationlay.setVisibility(LinearLayout.VISIBLE);
					driverTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
					infcount = 1;
				} else if (infcount == 1) {
					informationlay.setVisibility(LinearLayout.GONE);
					driverTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
					infcount = 0;
				}
				break;
			}
			case R.id.locationTv: {

				if (locationcoun == 0) {
					location.setVisibility(LinearLayout.VISIBLE);
					locationTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
					locationcoun = 1;
				} else if (locationcoun == 1) {
					location.setVisibility(LinearLayout.GONE);
					locationTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
					locationcoun = 0;
				}
				break;
			}

		}
	}

}
