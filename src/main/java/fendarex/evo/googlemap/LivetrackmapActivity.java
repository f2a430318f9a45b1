/*
 * Shows the latest position of one tracked asset on a Google map and keeps it live. A one-second
 * handler tick drives assetslist, which polls a backend. The first answer places the markers and
 * centres the camera. A later fix that is more than a metre away requests a driving route from the
 * Directions service. callDirectionAPI appends the route points to one shared point list, which
 * moveMarker and animateMarkerWithoutLine walk one leg at a time using MOVE_INDEX as the cursor.
 * The refresh loop is posted in onResume and removed in onPause, and it also stops after a "no
 * data" answer or a failed poll until the next onResume.
 */
package fendarex.evo.googlemap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.helper.ExceptionHandler;
import fendarex.evo.helper.MarkerHelper;
import fendarex.evo.helper.ObjectStatusHelper;
import fendarex.evo.helper.PathJSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class LivetrackmapActivity extends Activity implements LocationListener {
	private GoogleMap googleMap;
	MarkerOptions markeroption;
	double latitude;
	double longitude;
	String speed;
	String address;
	String time;
	String device;
	JSONObject jsonChildNode;
	ProgressBar progressbar;
	GPSTracker gps;
	TextView addressTv;
	/**
	 * counter switches autoRefresh from fetching on every tick to the countdown once the first
	 * response is handled, whether or not it found data. counterprog switches with it, so the
	 * progress bar only appears for the first load.
	 */
	int counter = 0, counterprog = 0;
	/**
	 * Seconds left before the next fetch, shown in timerTv; it is reset to 10 whenever a fetch is
	 * issued.
	 */
	private int leftTime = 10;
	private Handler handler;
	SessionManager session;
	TextView timerTv;
	/**
	 * Index into the points of options for the next animation target. It only grows, so points
	 * already walked stay in the list but are never revisited. Starting at 1 means the point at
	 * index 0 is never a target.
	 */
	private int MOVE_INDEX = 1;
	/**
	 * The visible, centre-anchored marker that is animated along the route; its current position
	 * is also the origin of each directions request.
	 */
	private Marker marker = null;
	/**
	 * A hidden twin that holds the last fetched fix. New fixes are compared against it rather than
	 * the animated marker, so a mid-animation position never counts as movement.
	 */
	private Marker moveMarker = null;
	/**
	 * Only used as a growing list of route points gathered from every directions response; it is
	 * never drawn as a polygon.
	 */
	private PolygonOptions options = new PolygonOptions();
	RequestQueue requestQueue;

	private Runnable autoRefresh = new Runnable() {

		@Override
		public void run() {
			// Once counter is 1, the timer counts 10 down to 0 and fetches on the tick after
			// reaching 0, so a fetch goes out every 11 ticks. For example, leftTime 1 becomes 0
			// and is shown, then the next tick resets it to 10 and fetches.
			if (counter == 1) {
				if (leftTime == 0) {
					leftTime = 10;
					assetslist();
				} else {
					leftTime = leftTime - 1;
				}
				timerTv.setText("" + leftTime);
			} else
			{
				// Until the first response sets counter, every tick resets the timer and issues a
				// new request, so several may be in flight before that happens.
				leftTime = 10;
				assetslist();
			}

			// Reposting unconditionally keeps the loop alive. Only removeCallbacks in onPause, or
			// removeCallbacksAndMessages after a failure or a no-data answer, ends it.
			handler.postDelayed(this, 1000);

		}
	};

	/**
	 * Renders a marker view into a bitmap for a marker icon. A view with no measured height is
	 * laid out at 105 by 105 pixels and drawn into a 150 by 150 ARGB bitmap, leaving the rest
	 * transparent. If that throws, or the view already has a measured height,
	 * GooglemapActivity.getBitmapFromView is used instead, and the choice is logged through
	 * ExceptionHandler.
	 */
	public static Bitmap createDrawableFromView(View view,MarkerHelper markerHelper,Context context) {
		Bitmap bitmap;
		if (view.getMeasuredHeight() <= 0) {
			try {
				view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				bitmap = Bitmap.createBitmap(150, 150,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				view.layout(0, 0, 105,
						105);
				view.draw(c);
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.appendLog(e);
				ExceptionHandler.appendLog(new Exception("Used Second way to load Bitmap from View"));
				bitmap = GooglemapActivity.getBitmapFromView(view, markerHelper,context);
			}
		} else {
			ExceptionHandler.appendLog(new Exception("Used Second way to load Bitmap from View"));
			bitmap = GooglemapActivity.getBitmapFromView(view, markerHelper, context);
		}
		return bitmap;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sends uncaught exceptions from every thread to ExceptionHandler, built with this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				LivetrackmapActivity.this));
		setContentView(R.layout.googlemap);

		session = new SessionManager(getApplicationContext());
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		gps = new GPSTracker(this);
		markeroption = new MarkerOptions();
		timerTv = (TextView) findViewById(R.id.timer);
		handler = new Handler();
		requestQueue = Volley.newRequestQueue(this);

		// The session's stored point details seed the info-window fields before any response
		// arrives. device is never reassigned afterwards, so the popup title keeps the session
		// value.
		HashMap<String, String> detailspoint = session.getdetalisallpoint();
		address = detailspoint.get("allpointaddress");
		speed = detailspoint.get("allpointspeed");
		time = detailspoint.get("allpointdate");
		device = detailspoint.get("allpointassetsid");

		// If initilizeMap leaves googleMap null, the first call below throws a
		// NullPointerException that this catch swallows. The map settings are then skipped, but
		// the rest of onCreate still runs.
		try {
			initilizeMap();

			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			try {
				// The my-location layer needs location permission; without it SecurityException is
				// thrown and ignored, and the layer stays off.
				googleMap.setMyLocationEnabled(true);
			} catch (SecurityException se) {

			}
			googleMap.getUiSettings().setZoomControlsEnabled(false);

			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// The satellite toggle keeps its state in the view's tag: null means normal map, "k" means
		// satellite. Each click swaps the icon, the tag and the map type together.
		findViewById(com.google.android.gms.R.id.satellite).setVisibility(View.VISIBLE);
		findViewById(com.google.android.gms.R.id.satellite).setOnClickListener(
				new View.OnClickListener() {


					@Override
					public void onClick(View v) {

						if (v.getTag() == null) {
							ImageView imageView = (ImageView) v;
							imageView.setImageResource(R.drawable.mapicon1);
							imageView.setTag("k");

							googleMap
									.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						} else {
							ImageView imageView = (ImageView) v;
							imageView.setImageResource(R.drawable.ic_earth);
							imageView.setTag(null);
							googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}

					}
				});

		// Without a map (see initilizeMap) only the toast is shown.
		if (googleMap != null) {
			// A new popup view is inflated each time a window opens. It is filled from the
			// activity's address, speed, time and device fields rather than from the clicked
			// marker, so both markers show the same data.
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					View v = getLayoutInflater().inflate(R.layout.popup_mapmarker, null);
					v.findViewById(R.id.layStayDuration).setVisibility(View.GONE);
					v.findViewById(R.id.layFrom).setVisibility(View.GONE);
					v.findViewById(R.id.layTo).setVisibility(View.GONE);

					v.findViewById(R.id.layAddress).setVisibility(View.VISIBLE);
					v.findViewById(R.id.header).setVisibility(View.VISIBLE);
					v.findViewById(R.id.laySpeed).setVisibility(View.VISIBLE);
					v.findViewById(R.id.layTime).setVisibility(View.VISIBLE);

					addressTv = (TextView) v.findViewById(R.id.addressTv);
					// append keeps any text the layout already holds in front of the value.
					addressTv.append(address);
					TextView speedTv = (TextView) v.findViewById(R.id.speedTv);
					speedTv.append(speed + " KPH");
					String name = device;
					TextView timeTv = (TextView) v.findViewById(R.id.timeTv);
					timeTv.append(time);
					TextView devicenameTv = (TextView) v.findViewById(R.id.devicenameTv);
					// device must not be null. The name is cut before the first "(", so "Truck
					// 7(KA01)" shows "Truck 7"; without a bracket the whole string is shown.
					int iend = device.indexOf("(");
					if (iend != -1) {
						name = device.substring(0, iend);

					}
					devicenameTv.setText(name);
					v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return v;
				}

				@Override
				public View getInfoContents(Marker marker) {
					// While getInfoWindow returns a view, this result is not used, because that
					// view replaces the whole window frame.
					return null;
				}
			});
			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					// Clicking an open window closes it.
					if (marker.isInfoWindowShown()) {
						marker.hideInfoWindow();
					}

				}
			});
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker clickedMarker) {
					clickedMarker.showInfoWindow();
					// Returning false lets the map's default marker handling run as well, which
					// also moves the camera to the marker.
					return false;
				}
			});
		}
		// Both zoom buttons change the zoom by one level at once, without animation.
		findViewById(R.id.zoomIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleMap.moveCamera(CameraUpdateFactory.zoomIn());
			}
		});
		findViewById(R.id.zoomOut).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleMap.moveCamera(CameraUpdateFactory.zoomOut());
			}
		});


	}
	@Override
	protected void onPause() {
		super.onPause();

		// This pairs with the post in onResume, so only one refresh loop runs at a time. Marker
		// animations use their own Handler and are not stopped here.
		if (handler != null)
			handler.removeCallbacks(autoRefresh);
	}

	@Override
	public void onLocationChanged(Location location) {
		gps.getLatitude();
		gps.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MapFragment f = (MapFragment) getFragmentManager().findFragmentById(
				R.id.map);
		// Forwards the resume to the map fragment.
		f.onResume();
		// Posting without delay runs a tick at once. Before the first response that tick fetches
		// immediately; afterwards the countdown continues from where onPause left it.
		if (handler != null)
			handler.post(autoRefresh);
	}

	/**
	 * Looks the map up only once. getMap may return null, in which case a toast is shown and every
	 * map-dependent step is skipped or fails.
	 */
	private void initilizeMap() {
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Returns a point within 0.001 degrees of the given one on each axis, plus a third value
	 * between 145 and 155. For example, a random draw of 0.75 shifts the latitude by 0.25 / 500 =
	 * 0.0005.
	 */
	private double[] createRandLocation(double latitude, double longitude) {

		return new double[]{latitude + ((Math.random() - 0.5) / 500),
				longitude + ((Math.random() - 0.5) / 500),
				150 + ((Math.random() - 0.5) * 10)};
	}

	/**
	 * Maps an asset status to the colour of its marker background.
	 */
	private String getColorCode(String s) {

		// s must not be null. Any status that matches none of the ObjectStatusHelper values gives
		// black.
		if (s.equals(ObjectStatusHelper.Idle)) {
			return ObjectStatusHelper.Idle_Color;
		} else if (s.equals(ObjectStatusHelper.OutOfNetwork)) {
			return ObjectStatusHelper.OutOfNetwork_Color;
		} else if (s.equals(ObjectStatusHelper.Panic)) {
			return ObjectStatusHelper.Panic_Color;
		} else if (s.equals(ObjectStatusHelper.Parked)) {
			return ObjectStatusHelper.Parked_Color;
		} else if (s.equals(ObjectStatusHelper.Running)) {
			return ObjectStatusHelper.Running_Color;
		} else if (s.equals(ObjectStatusHelper.Trolling)) {
			return ObjectStatusHelper.Trolling_Color;
		} else {
			return "#000000";
		}

	}

	/**
	 * POSTs the user id and device id to FETCH_ASSET_LAST_POINT, and the answer leads to a first
	 * draw, a move, or the no-data screen. Without a map it returns at once, so the loop keeps
	 * ticking but never sends anything.
	 */
	private void assetslist() {

		// Without a map there is nothing to draw the positions on.
		if (googleMap == null)
			return;

		// Only the first load shows progress, because counterprog becomes 1 once the first
		// response is handled.
		if (counterprog == 0)
			progressbar.setVisibility(View.VISIBLE);

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				ApiHelper.FETCH_ASSET_LAST_POINT,
				new Response.Listener<String>() {
					String result;

					@Override
					public void onResponse(String response) {

						Log.e("responseLogin", response);
						if (counterprog == 0)
							progressbar.setVisibility(View.GONE);

						try {

							JSONObject json = new JSONObject(response);
							result = json.getString("result");
							Log.e("status", result);
							// Any result other than the string "true" is treated as no data.
							if (result.equals("true")) {


								MarkerHelper markerHelper = new MarkerHelper();
								// lati and longi arrive as strings and are parsed with
								// Double.parseDouble. A missing key throws JSONException, which
								// skips the rest of this update.
								latitude = Double.parseDouble(json
										.getString("lati"));
								longitude = Double.parseDouble(json
										.getString("longi"));
								speed = json.getString("speed");
								address = json.getString("address");
								markerHelper.lat = latitude;
								markerHelper.lng = longitude;
								markerHelper.address = address;
								markerHelper.status=json.getString("status");
								markerHelper.panic=json.getString("panic");

								// optString returns a default instead of throwing when add_date or
								// the icon and name keys are missing.
								time = json.optString("add_date");

								markerHelper.speed = speed;
								markerHelper.photo = json.optString("list_icon");
								markerHelper.title = json.optString("assets_name");

								// On the first fix, both markers are placed and the camera centres
								// at zoom 11. counter and counterprog then switch, so later
								// refreshes follow the countdown.
								if (marker == null) {
									drawMarker(new LatLng(latitude, longitude), markerHelper);
									googleMap.moveCamera(CameraUpdateFactory
											.newLatLngZoom(new LatLng(latitude,
													longitude), 11));

									if (counter == 0) {
										counterprog = 1;
										counter = 1;
									}
								} else {

									// On later fixes only the animated marker's snippet changes
									// here.
									marker.setSnippet(markerHelper.address);
									float distance = getDistance(moveMarker.getPosition(), new LatLng(latitude, longitude));
									// A fix within 1 metre of the last one is ignored. A farther
									// fix moves the hidden marker there at once and asks for a
									// route starting from the animated marker's current position,
									// which may still be short of the previous fix.
									if (distance > 1) {
										moveMarker.setPosition(new LatLng(latitude, longitude));
										callDirectionAPI(new LatLng(latitude, longitude));
									} else {
										Log.d("K", "same location");
									}
								}
							} else {

								// A no-data answer hides the map and every control, shows
								// nodataTv, and clears all callbacks on handler, which ends the
								// refresh loop.
								if (counter == 0) {
									counterprog = 1;
									counter = 1;
								}
								MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
								fragment.getView().setVisibility(View.GONE);
								findViewById(R.id.nodataTv).setVisibility(View.VISIBLE);
								handler.removeCallbacksAndMessages(null);
								findViewById(R.id.layZoomControl).setVisibility(View.GONE);
								findViewById(R.id.autoZoomBtn).setVisibility(View.GONE);
								findViewById(com.google.android.gms.R.id.satellite).setVisibility(View.GONE);
								timerTv.setVisibility(View.GONE);

							}
							Log.e("value", result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Chooses a message by Volley error subclass. An unlisted type leaves
						// message null, so the dialog shows only its title.
						String message = null;
						if (error instanceof NetworkError) {
							message = "Please check your internet connection";
						} else if (error instanceof ServerError) {
							message = "The server could not be found. Please try again after some time!!";
						} else if (error instanceof AuthFailureError) {
							message = "Please check your internet connection";
						} else if (error instanceof ParseError) {
							message = "Parsing error! Please try again after some time!!";
						} else if (error instanceof NoConnectionError) {
							message = "Please check your internet connection";
						} else if (error instanceof TimeoutError) {
							message = "Connection Timeout! Please check your internet connection.";
						}
						progressbar.setVisibility(View.GONE);
						// A failed poll also ends the refresh loop; only a later onResume starts
						// it again.
						if (handler != null)
							handler.removeCallbacksAndMessages(null);
						// Exceptions while building or showing the dialog are printed and dropped.
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(LivetrackmapActivity.this)
									.setTitle("Information")
									.setMessage(message)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							AlertDialog alertmessage = builder.create();
							alertmessage.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this when it builds the request body, so both ids are read from the
				// session at that moment.
				Map<String, String> postParam = new HashMap<String, String>();

				postParam.put("user_id", session.getcreatelogin().get("userid"));
				postParam.put("device_id", session.getdetalisallpoint().get("allpointdeviceid"));
				return postParam;
			}

		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Returns the distance in metres between two points using Location.distanceTo. "GPS" only
	 * labels the two Location objects.
	 */
	private float getDistance(LatLng mylatiLng, LatLng otherlatiLngNew) {
		Location locationOld = new Location("GPS");
		locationOld.setLatitude(mylatiLng.latitude);
		locationOld.setLongitude(mylatiLng.longitude);

		Location locationNew = new Location("GPS");
		locationNew.setLatitude(otherlatiLngNew.latitude);
		locationNew.setLongitude(otherlatiLngNew.longitude);
		return locationOld.distanceTo(locationNew);
	}

	/**
	 * Start (12.5, 77.6) and destination (12.51, 77.61) give the base URL followed by
	 * "json?origin=12.5,77.6&destination=12.51,77.61&sensor=false&mode=driving".
	 */
	private String getMapsApiDirectionsUrl(LatLng startLatLang,
	                                       LatLng destinationLatLang) {

		String str_origin = "origin=" + startLatLang.latitude + ","
				+ startLatLang.longitude;
		String str_desti = "destination=" + destinationLatLang.latitude + ","
				+ destinationLatLang.longitude;
		final String sensor = "sensor=false";

		final String mode = "mode=driving";

		final String parameters = str_origin + "&" + str_desti + "&" + sensor
				+ "&" + mode;

		final String output = "json";

		// The base URL can be replaced through the evotrack.directions system property; otherwise
		// the default Directions endpoint is used.
		final String url = System.getProperty("evotrack.directions", "https://maps.googleapis.com/maps/api/directions/")
				+ output + "?" + parameters;

		return url;
	}


	/**
	 * Asks for a driving route from the animated marker's position to newPosition, draws it, and
	 * feeds its points to the marker animation.
	 */
	private void callDirectionAPI(final LatLng newPosition) {
		String url = getMapsApiDirectionsUrl(marker.getPosition(), newPosition);
		Log.d("KK", "In ShowPath ()" + url);
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {
					String result;

					@Override
					public void onResponse(String response) {

						Log.e("path", response);

						try {

							JSONObject json = new JSONObject(response);
							PathJSONParser parser = new PathJSONParser();
							List<List<HashMap<String, String>>> routes = parser
									.parse(json);
							ArrayList<LatLng> points = new ArrayList<LatLng>();
							// A walk still under way goes on into the points added below; a second
							// one would move the same marker and index.
							boolean walking = MOVE_INDEX < options.getPoints().size();
							PolylineOptions polyLineOptions = null;
							for (int i = 0; i < routes.size(); i++) {
								polyLineOptions = new PolylineOptions();
								List<HashMap<String, String>> path = routes.get(i);
								for (int j = 0; j < path.size(); j++) {
									HashMap<String, String> point = path.get(j);

									double lat = Double.parseDouble(point.get("lat"));
									double lng = Double.parseDouble(point.get("lng"));
									LatLng position = new LatLng(lat, lng);
									points.add(position);
									// Each point is also appended to options, which extends the
									// path that the animation walks.
									options.add(position);


								}

								polyLineOptions.addAll(points);
								polyLineOptions.width(3f);
								polyLineOptions.color(Color.BLUE);
								polyLineOptions.geodesic(true);
								// Each route is drawn as a 3-pixel blue geodesic line. Lines from
								// earlier responses stay on the map.
								googleMap.addPolyline(polyLineOptions);
								// Drawing polyline in the Google Map for the i-th route

							}
							if (!walking)
								moveMarker();

						} catch (JSONException e1) {
							e1.printStackTrace();
						}


					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Uses the same message mapping as the poll. Unlike the poll's handler,
						// this one leaves the refresh loop running and does not guard the dialog.
						String message = null;
						if (error instanceof NetworkError) {
							message = "Please check your internet connection";
						} else if (error instanceof ServerError) {
							message = "The server could not be found. Please try again after some time!!";
						} else if (error instanceof AuthFailureError) {
							message = "Please check your internet connection";
						} else if (error instanceof ParseError) {
							message = "Parsing error! Please try again after some time!!";
						} else if (error instanceof NoConnectionError) {
							message = "Please check your internet connection";
						} else if (error instanceof TimeoutError) {
							message = "Connection Timeout! Please check your internet connection.";
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(LivetrackmapActivity.this)
								.setTitle("Information")
								.setMessage(message)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alertmessage = builder.create();
						alertmessage.show();
					}
				});
		requestQueue.add(stringRequest);
	}

	private void moveMarker() {
		// When the cursor reaches the end, the chain stops here; the next directions response
		// starts it again.
		if (MOVE_INDEX <options.getPoints().size()) {
			animateMarkerWithoutLine(marker, options.getPoints().get(MOVE_INDEX), false);
		}
	}

	/**
	 * Moves the marker in a straight line from its current position to newPosition over 500 ms, in
	 * steps posted every 4 ms on its own Handler. It then advances MOVE_INDEX and calls
	 * moveMarker, which starts the next leg.
	 */
	private void animateMarkerWithoutLine(final Marker animatedMarker, final LatLng newPosition, final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = googleMap.getProjection();
		// Converting to an integer screen point and back snaps the start position to the nearest
		// screen pixel.
		Point startPoint = proj.toScreenLocation(animatedMarker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;

		final Interpolator interpolator = new LinearInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// For example, 250 ms elapsed gives t = 0.5, which puts the marker halfway along
				// the leg.
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * newPosition.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * newPosition.latitude + (1 - t)
						* startLatLng.latitude;
				animatedMarker.setPosition(new LatLng(lat, lng));

				if (t < 1.0) {
					// Post again 4ms later.
					handler.postDelayed(this, 4);
				} else {
					// Every call in this class passes false, so the marker ends each leg visible.
					if (hideMarker) {
						animatedMarker.setVisible(false);
					} else {
						animatedMarker.setVisible(true);
					}
					// The cursor moves only after a leg finishes, so callDirectionAPI sees the
					// chain as active until the last point is reached.
					MOVE_INDEX++;

					moveMarker();
				}
			}
		});
	}

	/**
	 * Each marker gets its own inflated view and bitmap. The animated one is anchored at its
	 * centre; the twin keeps the default anchor and is hidden.
	 */
	private void drawMarker(LatLng location, MarkerHelper markerHelper) {
		String currentAssetImage = markerHelper.photo;
		View marker = setMarker(markerHelper.title, currentAssetImage, markerHelper);
		this.marker = googleMap.addMarker(new MarkerOptions().
				position(location).
				title(markerHelper.title).
				anchor(0.5f, 0.5f).snippet(markerHelper.address).
				icon(BitmapDescriptorFactory.
						fromBitmap(createDrawableFromView(marker,markerHelper,this))));

		View movemarker = setMarker(markerHelper.title, currentAssetImage, markerHelper);

		this.moveMarker = googleMap.addMarker(new MarkerOptions().
				position(location).
				title(markerHelper.title)
				.snippet(markerHelper.address).
						icon(BitmapDescriptorFactory.
								fromBitmap(createDrawableFromView(movemarker, markerHelper, this))));

		this.moveMarker.setVisible(false);
	}

	/**
	 * Inflates marker_layout and shows the given bitmap in the asset image.
	 */
	public View setMarker(String name, Bitmap bm) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View markerView = mInflater.inflate(R.layout.marker_layout, null);
		ImageView imgView = (ImageView) markerView.findViewById(R.id.imgAssest);
		imgView.setImageBitmap(bm);
		imgView.refreshDrawableState();

		return markerView;
	}

	/**
	 * Colours the outer background by status, and the inner background red when panic is "1" or
	 * white otherwise; status and panic must not be null. Both backgrounds must be
	 * GradientDrawable instances, or the casts throw.
	 */
	public View setMarker(String name, String url,MarkerHelper markerHelper) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View markerView = mInflater.inflate(R.layout.marker_layout, null);
		final ImageView imgView = (ImageView) markerView.findViewById(R.id.imgAssest);
		final ImageView imgBG=(ImageView) markerView.findViewById(R.id.imgBG);

		GradientDrawable bgShape = (GradientDrawable)imgBG.getBackground();

		Log.d("Orlan",getColorCode(markerHelper.status));
		bgShape.setColor(Color.parseColor(getColorCode(markerHelper.status)));

		if(markerHelper.panic.equals("1"))
		{
			GradientDrawable bgImage = (GradientDrawable)imgView.getBackground();
			bgImage.setColor(Color.parseColor("#FF0000"));

		}
		else
		{
			GradientDrawable bgImage = (GradientDrawable)imgView.getBackground();
			bgImage.setColor(Color.WHITE);
		}


		// NetworkPolicy.OFFLINE makes Picasso skip the network, so an image that is not already
		// cached ends with the blue_truck drawable.
		Picasso.with(this).load(url).
				networkPolicy(NetworkPolicy.OFFLINE)
				.error(R.drawable.blue_truck)
				.placeholder(R.drawable.blue_truck)
				.into(new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						try{
							// The image is scaled with GooglemapActivity.scaleDown using 40; if
							// scaling throws, the full bitmap is shown instead.
							Bitmap shortBitmap = GooglemapActivity.scaleDown(bitmap, 40, true);
							imgView.setImageBitmap(shortBitmap);
						}catch(Exception e){
							e.printStackTrace();
							imgView.setImageBitmap(bitmap);

						}

					}
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						imgView.setImageResource(R.drawable.blue_truck);
					}
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						imgView.setImageResource(R.drawable.blue_truck);

					}
				});

		// drawMarker draws this view into a bitmap right after it returns, so an image delivered
		// later does not change the marker icon.
		imgView.refreshDrawableState();

		return markerView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so requests still queued are not sent.
		requestQueue.stop();
	}
}
