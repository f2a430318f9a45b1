/*
 * Loads a stored list of tracked positions from the session, draws them on a Google map and, in
 * route mode, plays a moving arrow marker along them. When the intent extras carry
 * "allpointdeviceid" the activity instead shows one selected point, matched by latitude, joined by
 * a line to the point after it. In route mode, onCreate parses the JSON into parallel lists
 * (markers for positions, markerHelpers for details), draws start, end and stop markers plus a
 * green polyline, and starts the Animator. The Animator is a Runnable posted on mHandler about
 * every 20 ms; it moves the marker between markers[currentIndex] and markers[currentIndex + 1] and
 * updates the date, distance, time and seek bar views at each point. currentIndex is shared by the
 * seek bar, the Animator, the info window adapter and the play/pause button.
 */
package fendarex.evo.googlemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ExceptionHandler;
import fendarex.evo.helper.MarkerHelper;
import fendarex.evo.history.StatisticsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class HistoryMapActivity extends Activity {

	/**
	 * Stays null until initilizeMap gets a map from the fragment; almost every other method
	 * dereferences it.
	 */
	private GoogleMap googleMap;
	/**
	 * Route positions in JSON order; in both modes each JSON point read adds one entry here and
	 * one to markerHelpers, so index i means the same point in both lists.
	 */
	private ArrayList<LatLng> markers = new ArrayList<LatLng>();
	/**
	 * Milliseconds each segment of the playback takes. Animator.run reads it on every frame, so a
	 * choice in the speed menu takes effect in the middle of a segment.
	 */
	public int ANIMATE_SPEEED = 2500;
	/**
	 * Index of the point where the current playback segment starts; written by the seek bar and
	 * the Animator and read by the info window adapter.
	 */
	private int currentIndex = 0;
	/**
	 * Marker of the selected point in single-point mode.
	 */
	private Marker marker;
	MarkerOptions markeroption;
	/**
	 * Last marker clicked, remembered so its info window can be closed when another marker is
	 * clicked.
	 */
	private Marker openMarker;
	/**
	 * Holds the JSON element being parsed in the onCreate loop.
	 */
	JSONObject jsonChildNode;
	ProgressBar progressbar;
	private TextView tvDate, tvTime, tvDistance;
	private SeekBar seekBar;
	/**
	 * Parsed details per point; each route marker's snippet is the decimal index into this list.
	 */
	private ArrayList<MarkerHelper> markerHelpers;
	/**
	 * The moving arrow; null before playback starts and after stop(), which is how the play button
	 * decides between resuming and restarting.
	 */
	private Marker trackingMarker;
	/**
	 * True when the intent extras contain "allpointdeviceid"; this selects single-point mode
	 * instead of route playback.
	 */
	private boolean OnePointShowing = false;
	/**
	 * Set by startAnimation and resumeAnimation, cleared by stopAnimation and pauseAnimation;
	 * moveMarker tests it so a running playback is not restarted.
	 */
	private boolean isAnimating = false;
	SessionManager session;

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; Animator
	 * frames are posted to it and removed from it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Index into markers for MyCancelableCallback; Animator.reset sets it back to 0.
	 */
	int currentPt;
	/**
	 * Camera chain: each finished camera move advances currentPt, turns trackingMarker toward the
	 * next point and animates the camera there over 2000 ms at the current zoom, passing itself as
	 * the callback, until the last point is reached.
	 */
	GoogleMap.CancelableCallback MyCancelableCallback = new GoogleMap.CancelableCallback() {

		@Override
		public void onFinish() {

			// Pre-increment: the first finish with currentPt 0 aims at point 1, and the chain ends
			// once currentPt reaches markers.size().
			if (++currentPt < markers.size()) {

				// The bearing is measured from the camera target, not from the marker's position.
				float bearing = bearingBetweenLatLngs(googleMap.getCameraPosition().target, markers.get(currentPt));
				LatLng target = markers.get(currentPt);
				System.out.println("currentPt  = " + currentPt);
				System.out.println("size  = " + markers.size());

				trackingMarker.setRotation(bearing);

				CameraPosition cameraPosition = new CameraPosition.Builder().target(target).zoom(googleMap.getCameraPosition().zoom).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, MyCancelableCallback);

				System.out.println("Animate to: " + markers.get(currentPt) + "\nBearing: " + bearing);
			}
		}

		@Override
		public void onCancel() {
			System.out.println("onCancelled called");
		}
	};

	/**
	 * Order matters: mode flag first, then view setup for that mode, then map creation, then JSON
	 * parsing and drawing, which may start playback, and last the buttons and marker listeners
	 * that use the map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes ExceptionHandler the default for uncaught exceptions on every thread that has no
		// handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		// Keeps the display on while the activity is visible, so playback is not cut off by the
		// screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.history_map);

		session = new SessionManager(getApplicationContext());

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		markeroption = new MarkerOptions();

		tvDate = (TextView) findViewById(R.id.date);
		tvDistance = (TextView) findViewById(R.id.distance);
		tvTime = (TextView) findViewById(R.id.time);

		findViewById(R.id.speed).setOnClickListener(speedClickListener);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Only onProgressChanged does anything: it copies the position into currentIndex, which
		// the Animator reads when the current segment ends.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: dragging to 5 while segment 2→3 plays lets that segment finish; run()
				// then raises currentIndex to 6 and the marker jumps to segment 6→7.
				// highLightMarker also calls setProgress, which passes through here with the same
				// index.
				currentIndex = progress;
			}
		});

		// Only whether the key is present counts, not its value; with no extras at all the
		// activity stays in route mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			if (bundle.get("allpointdeviceid") == null)
				OnePointShowing = false;
			else
				OnePointShowing = true;
		}
		markerHelpers = new ArrayList<MarkerHelper>();
		// Route mode shows the playback controls, speed menu and history/statistics buttons.
		if (!OnePointShowing) {
			findViewById(R.id.bottomlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.historyButtons).setVisibility(View.VISIBLE);
			findViewById(R.id.speed).setVisibility(View.VISIBLE);
			findViewById(R.id.HistoryBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			findViewById(R.id.staticlogBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(HistoryMapActivity.this, StatisticsActivity.class);
					startActivity(i);
				}
			});

			findViewById(R.id.laymarkerInfo).setVisibility(View.VISIBLE);
			findViewById(R.id.play_pause).setOnClickListener(play_pauseClickListener);
		} else {
			findViewById(R.id.bottomlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.speed).setVisibility(View.GONE);
			findViewById(R.id.historyButtons).setVisibility(View.GONE);
			findViewById(R.id.layviewdetail).setVisibility(View.VISIBLE);
			findViewById(R.id.viewdetails).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}

		// Any exception from map setup or parsing is printed and skipped, so onCreate still goes
		// on to wire the back and zoom buttons.
		try {

			initilizeMap();

			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			// Enabling the location layer throws SecurityException without location permission; it
			// is swallowed so the map still shows.
			try {
				googleMap.setMyLocationEnabled(true);
			} catch (SecurityException e) {

			}

			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);

			findViewById(R.id.satellite).setVisibility(View.VISIBLE);
			// The view's tag holds the toggle state: null means the normal map is shown, "k" means
			// satellite.
			findViewById(R.id.satellite).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() == null) {
						ImageView icon = (ImageView) v;
						icon.setImageResource(R.drawable.mapicon1);
						icon.setTag("k");
						googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					} else {
						ImageView icon = (ImageView) v;
						icon.setImageResource(R.drawable.ic_earth);
						icon.setTag(null);
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
			});

			try {
				// Expects a JSON object whose "all_points" array holds objects with date,
				// assets_id, lati, longi, marker_path, device_id, speed, address and status.
				HashMap<String, String> user = session.getjsonallpoint();
				String jsonString = user.get("jsonallpoint");
				JSONObject json;
				json = new JSONObject(jsonString);
				// optJSONArray yields null when "all_points" is missing or not an array; length()
				// below then throws and the outer catch takes it.
				JSONArray jsonMainNode = json.optJSONArray("all_points");

				// An empty object requests closing, but finish() does not return from onCreate, so
				// the lines below still run.
				if (json.length() == 0) {
					finish();
				}
				int lengthJsonArr = jsonMainNode.length();

				// Starting at -1 keeps i == startIndex false until a matching latitude sets it to
				// the index after the match.
				int startIndex = -1;

				// Ends up as the assets_id of the last point read, shown as the screen title.
				String title = "";

				LatLngBounds.Builder bc = new LatLngBounds.Builder();
				markers = new ArrayList<LatLng>();

				// Polyline for the whole route; its points are added after the loop, once markers
				// is complete.
				PolylineOptions rectOptions = new PolylineOptions().color(Color.parseColor("#00FF00")).width(7); // Green
				for (int i = 0; i < lengthJsonArr; i++) {
					/****** Get Object for each JSON node. ***********/
					jsonChildNode = jsonMainNode.getJSONObject(i);

					MarkerHelper helper = new MarkerHelper();
					helper.lastTime = jsonChildNode.optString("date");
					helper.title = jsonChildNode.optString("assets_id");
					title = helper.title;

					// A missing or non-numeric coordinate becomes 0 rather than skipping the
					// point, so list indices stay aligned with the JSON array.
					try {
						helper.lat = Double.parseDouble(jsonChildNode.optString("lati"));
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
						helper.lat = 0;
					}

					try {
						helper.lng = Double.parseDouble(jsonChildNode.optString("longi"));
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
						helper.lng = 0;
					}
					helper.photo = jsonChildNode.optString("marker_path");
					helper.deviceId = jsonChildNode.optString("device_id");
					helper.speed = jsonChildNode.optString("speed");
					helper.address = jsonChildNode.optString("address");
					helper.status = jsonChildNode.optString("status");

					LatLng point = new LatLng(helper.lat, helper.lng);

					Log.d("Point", "" + point);

					markerHelpers.add(helper);

					// Route mode: every point widens the camera bounds. Example with 4 points:
					// index 0 gets the start icon, index 3 the end icon, and 1 and 2 get a red
					// stop icon only if their status is "stopped" in any letter case.
					if (!OnePointShowing) {
						bc.include(point);
						markers.add(point);

						// The snippet carries the point's index as text; CustomInfoWindowAdapter
						// parses it to find the matching MarkerHelper.
						if (i == 0) {
							googleMap.addMarker(new MarkerOptions().position(markers.get(i)).snippet(i + "").icon(BitmapDescriptorFactory.fromResource(R.drawable.route_start_marker)));
						} else if (i == lengthJsonArr - 1) {
							googleMap.addMarker(new MarkerOptions().position(markers.get(i)).snippet(i + "").icon(BitmapDescriptorFactory.fromResource(R.drawable.route_end_marker)));
						} else {

							if (helper.status.toLowerCase().equals("stopped")) {
								googleMap.addMarker(new MarkerOptions().position(markers.get(i)).snippet(i + "").icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_marker_red)));
							}
						}
					} else {
						// Read again for every point; the comparison is exact double equality with
						// the stored latitude.
						Double lati = Double.parseDouble(session.getdetalisallpoint().get("allpointLATI"));
						markers.add(point);

						// Each point with exactly that latitude becomes the selected point; the
						// zoom-7 view is replaced by the two-point bounds once the next point is
						// read.
						if (point.latitude == lati) {
							startIndex = i + 1;
							marker = googleMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.testimage)));
							googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 7));
						}
						// the point following the selected one: join both with a line and fit them on screen
						if (i == startIndex) {

							PolylineOptions polyoption = new PolylineOptions().width(7).color(Color.parseColor("#00FF00")).geodesic(true);
							polyoption.add(point);

							if (marker != null) {
								bc.include(marker.getPosition());
								polyoption.add(marker.getPosition());
							}

							bc.include(point);

							googleMap.addPolyline(polyoption);

							try {
								googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 200, 200, 0));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// Reading stops here, so in single-point mode both lists end at the
							// point after the selected one; if the selection is the last point no
							// line is drawn.
							break;
						}

						((TextView) findViewById(R.id.title)).setText(title);

					}
				}
				// Route-mode finishing steps run once all points are parsed.
				if (!OnePointShowing) {
					((TextView) findViewById(R.id.title)).setText(title);
					// Maximum size - 1 makes seek bar progress equal a point index: 10 points give
					// 0 to 9.
					seekBar.setMax(markers.size() - 1);
					seekBar.setProgress(currentIndex);
					rectOptions.addAll(markers);
					googleMap.addPolyline(rectOptions);

					try {
						// The form with explicit width and height (200 × 200 px, padding 0) can be
						// used before the map view has its layout size.
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 200, 200, 0));
					} catch (Exception ex) {
						ex.printStackTrace();
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 5));
					}

					// The point count is used by calculateTime as a count of seconds.
					totalTime = markers.size();
					// Playback starts at once; startAnimation needs more than two points, so
					// shorter routes are only drawn.
					moveMarker();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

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

		// Without a map (see initilizeMap) only the toast is shown.
		if (!OnePointShowing && googleMap != null) {
			customInfoWindowAdapter = new CustomInfoWindowAdapter(this);
			googleMap.setInfoWindowAdapter(customInfoWindowAdapter);

			googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (marker.isInfoWindowShown())
						marker.hideInfoWindow();
				}
			});

			googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker clickedMarker) {
					// Only one info window is kept open. Returning false below keeps the map's
					// default click handling, which centers the marker and opens its window.
					if (openMarker != null)
						openMarker.hideInfoWindow();

					openMarker = clickedMarker;
					clickedMarker.showInfoWindow();
					return false;
				}
			});

		}
	}

	/**
	 * Gets the distance in meters
	 */
	private float getDistance(LatLng latLng1, LatLng latLng2) {
		Location l1 = new Location("GPS");

		l1.setLatitude(latLng1.latitude);
		l1.setLongitude(latLng1.longitude);

		Location l2 = new Location("GPS");
		l2.setLatitude(latLng2.latitude);
		l2.setLongitude(latLng2.longitude);

		return l1.distanceTo(l2);
	}

	/**
	 * The distance in km along the route's segments from the first point to the point at index.
	 */
	private double routeDistance(int index) {
		// Sums straight segment lengths in meters. Example: index 0 gives 0 km; index 2 adds
		// segments 0→1 and 1→2, say 400 m + 850 m = 1.25 km.
		double meters = 0;
		for (int i = 1; i <= index; i++)
			meters += getDistance(markers.get(i - 1), markers.get(i));
		return meters / 1000;
	}

	private void moveMarker() {
		// The flag keeps a second start from resetting a playback that is already running.
		if (!isAnimating) {
			animator.startAnimation(false);
		}
	}

	private Location convertLatLngToLocation(LatLng latLng) {
		Location location = new Location("someLoc");
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		return location;
	}

	/**
	 * Location.bearingTo gives the initial bearing in degrees east of true north; callers use it
	 * as marker rotation and camera bearing.
	 */
	private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
		Location beginL = convertLatLngToLocation(begin);
		Location endL = convertLatLngToLocation(end);

		return beginL.bearingTo(endL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the arrow and any pending frame so no Runnable stays queued after the activity
		// is destroyed.
		animator.stopAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing if the map already exists; otherwise tries again to get it from the
		// fragment.
		initilizeMap();
	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		if (googleMap == null) {
			// MapFragment.getMap can return null when the map is not ready, which leaves googleMap
			// null and shows the toast.
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Great-circle distance in kilometers by the spherical law of cosines; its result feeds the
	 * debug log in highLightMarker.
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		// Degrees of arc × 60 nautical miles × 1.1515 statute miles, then × 1.609344 km. Example:
		// two points one degree of latitude apart give 1° → 69.09 miles → about 111.19 km.
		dist = dist * 60 * 1.1515;
		dist = dist * 1.6093440055847168;
		return (dist);
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	private CustomInfoWindowAdapter customInfoWindowAdapter;

	/**
	 * Builds each marker's info window from markerHelpers, choosing the point by the marker's
	 * snippet or, without one, by currentIndex.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {
		private View view;
		private Context context;

		public CustomInfoWindowAdapter(Context context) {
			this.context = context;
			view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_mapmarker, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			// getInfoWindow below returns a view in every branch, so the map never asks for
			// contents here.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// A non-null return replaces the whole default info window frame.
			View display = null;
			// Route markers carry their index as snippet, and run() gives the tracking marker the
			// current index as its snippet.
			if (marker.getSnippet() != null) {
				int index = Integer.parseInt(marker.getSnippet());
				MarkerHelper helper = markerHelpers.get(index);
				display = getLayoutInflater().inflate(R.layout.popup_mapmarker, null);
				TextView tv = (TextView) display.findViewById(R.id.durationTv);
				tv.setText(Html.fromHtml("<b>Stay dura1tion</b>"));
				tv.append(" : 00:00:00");

				TextView fromDate = (TextView) display.findViewById(R.id.fdateTv);
				fromDate.setText(Html.fromHtml("<b>From</b>"));
				fromDate.append(" : " + helper.lastTime);

				TextView toDate = (TextView) display.findViewById(R.id.edateTv);
				toDate.setText(Html.fromHtml("<b>To</b>"));
				toDate.append(" : ");

				TextView speed = (TextView) display.findViewById(R.id.speedTv);
				speed.setText(helper.speed + " KPH");

				TextView devicename = (TextView) display.findViewById(R.id.devicenameTv);
				devicename.setText(helper.title);

				// Times must match day.month.year with a 12-hour clock and AM/PM marker; on a
				// ParseException the placeholder texts already set stay in place.
				SimpleDateFormat dFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss a", Locale.ENGLISH);

				try {
					Date date = dFormat.parse(helper.lastTime.toUpperCase());

					// The stay at a point lasts until the next point's time. Example: times
					// 330,000 ms apart show "05 minutes, 30 seconds".
					if (index < markerHelpers.size() - 1) {
						Date date2 = dFormat.parse(markerHelpers.get(index + 1).lastTime.toUpperCase());
						tv.setText(Html.fromHtml("<b>Stay duration</b>"));
						tv.append(" : " + printDifference(date, date2));

						toDate.setText(Html.fromHtml("<b>To</b>"));
						toDate.append(" : " + markerHelpers.get(index + 1).lastTime);
					} else {
						// The last point has no later point, so "To" repeats its own time and the
						// duration keeps its placeholder.
						toDate.append(helper.lastTime);
					}
					System.out.println(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				display.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			} else {
				// Without a snippet, the window shows the point at currentIndex, with a fixed
				// width of 400 px.
				if (currentIndex > 0) {
					MarkerHelper helper = markerHelpers.get(currentIndex);
					display = getLayoutInflater().inflate(R.layout.popup_mapmarker, null);
					TextView addressTv = (TextView) display.findViewById(R.id.addressTv);
					addressTv.setText(helper.address);

					TextView speed = (TextView) display.findViewById(R.id.speedTv);
					speed.setText(helper.speed + " KPH");

					TextView time = (TextView) display.findViewById(R.id.timeTv);
					time.setText(helper.lastTime);

					TextView devicename = (TextView) display.findViewById(R.id.devicenameTv);
					devicename.setText(helper.title);

					display.setLayoutParams(new RelativeLayout.LayoutParams(400, RelativeLayout.LayoutParams.WRAP_CONTENT));
				} else {
					// At index 0 an empty view is returned, so nothing readable is shown.
					display = new View(HistoryMapActivity.this);
				}

			}

			return display;

		}

	}

	/**
	 * Formats an interval as HH:MM:SS without wrapping hours at 24. Example: 3,725,000 ms →
	 * 01:02:05.
	 */
	public String printTimeDuration(Date startDate, Date endDate) {
		long different = endDate.getTime() - startDate.getTime();

		System.out.println("startDate : " + startDate);
		System.out.println("endDate : " + endDate);
		System.out.println("different : " + different);

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		return String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
	}

	/**
	 * Formats an interval in words. Example: 3,725,000 ms → "01 hours, 02 minutes, 05 seconds";
	 * 65,000 ms → "01 minutes, 05 seconds"; 5,000 ms → "00 minutes, 05 seconds".
	 */
	public String printDifference(Date startDate, Date endDate) {
		// milliseconds
		long different = endDate.getTime() - startDate.getTime();

		System.out.println("startDate : " + startDate);
		System.out.println("endDate : " + endDate);
		System.out.println("different : " + different);

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		String output;
		if (elapsedHours > 0)
			output = String.format("%02d hours, %02d minutes, %02d seconds", elapsedHours, elapsedMinutes, elapsedSeconds);
		else if (elapsedMinutes > 0)
			output = String.format("%02d minutes, %02d seconds", elapsedMinutes, elapsedSeconds);
		else
			output = String.format("%02d minutes, %02d seconds", elapsedMinutes, elapsedSeconds);

		return output;
	}

	/**
	 * Treats the number of points still ahead as seconds and formats it as a clock. Example: 125
	 * points at index 0 → 125 s → "00:02:05"; 3,700 → "01:01:40".
	 */
	public String calculateTime(int current) {
		long different = totalTime - current;

		System.out.println("Time different : " + different);

		// The base unit is 1, so the input is counted in seconds, not milliseconds.
		long secondsInMilli = 1;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		String result;
		if (elapsedHours > 0)
			result = String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
		else if (elapsedMinutes > 0)
			result = String.format("00:%02d:%02d", elapsedMinutes, elapsedSeconds);
		else
			result = String.format("00:00:%02d", elapsedSeconds);

		return result;
	}

	/**
	 * The single Animator instance; its methods refer to it through this field, and
	 * mHandler.removeCallbacks needs this same instance.
	 */
	private Animator animator = new Animator();
	/**
	 * Set to the route's point count in onCreate, before playback first reaches calculateTime.
	 */
	private long totalTime;
	/**
	 * Thread time of the previous highLightMarker call, used only for the timing log.
	 */
	private long time = 0;
	private OnClickListener speedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View anchor) {

			PopupMenu popupMenu = new PopupMenu(HistoryMapActivity.this, anchor);
			popupMenu.getMenuInflater().inflate(R.menu.speed_menu, popupMenu.getMenu());

			// Marks the menu entry that matches the current speed; any value outside the menu's
			// five falls back to "normal".
			int item = R.id.normal;
			if (ANIMATE_SPEEED == 3000) {
				item = R.id.slow;
			} else if (ANIMATE_SPEEED == 3500) {
				item = R.id.verySlow;
			} else if (ANIMATE_SPEEED == 2000) {
				item = R.id.Fast;
			} else if (ANIMATE_SPEEED == 1500) {
				item = R.id.Veryfast;
			}

			popupMenu.getMenu().findItem(item).setChecked(true);

			popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					switch (item.getItemId()) {
					case R.id.normal:
						ANIMATE_SPEEED = 2500;
						break;
					case R.id.verySlow:
						ANIMATE_SPEEED = 3500;
						break;
					case R.id.slow:
						ANIMATE_SPEEED = 3000;
						break;
					case R.id.Fast:
						ANIMATE_SPEEED = 2000;
						break;
					case R.id.Veryfast:
						ANIMATE_SPEEED = 1500;
						break;
					default:
						break;
					}

					item.setChecked(true);
					return false;
				}
			});

			popupMenu.show();
		};
	};

	private OnClickListener play_pauseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The view must carry a tag of "play" or "pause"; "pause" means playback is running
			// and the pause icon is shown.
			String tag = v.getTag().toString();
			ImageView img = (ImageView) v;

			if (tag.equals("pause")) {

				img.setImageResource(R.drawable.play_btn);
				animator.pauseAnimation();
				img.setTag("play");

			}

			else if (tag.equals("play")) {

				img.setImageResource(R.drawable.ic_pause1);

				Log.d("K", currentIndex + " 000 > " + markers.size());

				// Playback resumes unless the walk already reached the last segment or ended (its
				// marker removed, even if the seek bar was dragged back since). In that case the map
				// is rebuilt and the walk starts over from point 0.
				if (currentIndex < markers.size() - 2 && trackingMarker != null) {
					animator.resumeAnimation(false);
				} else {

					// Clearing removes all markers and lines, the tracking arrow too, so they are
					// drawn again with the same rules as in onCreate before playback restarts from
					// point 0.
					googleMap.clear();

					PolylineOptions rectOptions = new PolylineOptions().color(Color.parseColor("#00FF00")).width(7); // Green
					rectOptions.addAll(markers);

					try {
						for (int i = 0; i < markerHelpers.size(); i++) {
							MarkerHelper helper = markerHelpers.get(i);

							if (!OnePointShowing) {
								if (i == 0) {
									googleMap.addMarker(new MarkerOptions().position(markers.get(i)).snippet(i + "").icon(BitmapDescriptorFactory.fromResource(R.drawable.route_start_marker)));
								} else if (i == markerHelpers.size() - 1) {
									googleMap.addMarker(new MarkerOptions().position(markers.get(i)).snippet(i + "").icon(BitmapDescriptorFactory.fromResource(R.drawable.route_end_marker)));
								} else {

									if (helper.status.toLowerCase().equals("stopped")) {
										googleMap.addMarker(new MarkerOptions().position(markers.get(i)).snippet(i + "").icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_marker_red)));
									}
								}

							}

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					googleMap.addPolyline(rectOptions);
					// Restarts with reset(), so currentIndex and the seek bar go back to 0.
					animator.startAnimation(false);
				}
				img.setTag("pause");
			}
		}
	};

	/**
	 * Runnable that animates one segment per ANIMATE_SPEEED ms. startAnimation → initialize →
	 * camera callback → reset and first post, then each run() reposts itself until the last point.
	 * pause() and stop() remove pending posts.
	 */
	public class Animator implements Runnable {
		private static final int ANIMATE_SPEEED_TURN = 1;
		/**
		 * Degrees added to the computed bearing for the marker's rotation and the camera bearing.
		 */
		private static final int BEARING_OFFSET = 10;
		private final Interpolator interpolator = new LinearInterpolator();
		/**
		 * tilt, zoom and upward are changed only by adjustCameraPosition.
		 */
		float tilt = 90;
		float zoom = 18;
		boolean upward = true;
		/**
		 * Uptime in ms when the current segment began; run() measures progress from it.
		 */
		long start = SystemClock.uptimeMillis();
		/**
		 * Uptime when paused; resumeAnimation shifts start by the time since then.
		 */
		long pausedAt;
		LatLng endLatLng = null;
		LatLng beginLatLng = null;
		/**
		 * Every caller in this activity passes false, so the animator's own trail line is not
		 * drawn.
		 */
		boolean showPolyline = false;
		private Polyline polyLine;
		/**
		 * Trail points begin with markers[0] when initializePolyLine runs.
		 */
		private PolylineOptions rectOptions = new PolylineOptions().color(Color.parseColor("#00FF00")).width(7); // Green

		/**
		 * Resets playback to segment 0→1; needs at least two points.
		 */
		public void reset() {
			currentIndex = 0;
			currentPt = 0;
			start = SystemClock.uptimeMillis();
			endLatLng = getEndLatLng();
			beginLatLng = getBeginLatLng();

		}

		/**
		 * Setting trackingMarker to null is what the play button tests to decide to rebuild and
		 * restart.
		 */
		public void stop() {

			if (trackingMarker != null) {
				trackingMarker.remove();
				trackingMarker = null;
			}

			if (mHandler != null && animator != null) {
				mHandler.removeCallbacks(animator);
			}
		}

		/**
		 * Removing the queued Runnable freezes the marker where the last frame put it.
		 */
		public void pause() {

			pausedAt = SystemClock.uptimeMillis();
			if (mHandler != null && animator != null) {
				mHandler.removeCallbacks(animator);
			}
		}

		/**
		 * Needs at least two points, because the camera and first bearing use markers 0 and 1.
		 */
		public void initialize(boolean showPolyLine) {

			this.showPolyline = showPolyLine;

			highLightMarker(0);

			if (showPolyLine) {
				polyLine = initializePolyLine();
			}

			// We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
			LatLng markerPos = markers.get(0);
			LatLng secondPos = markers.get(1);

			setupCameraPositionForMovement(markerPos, secondPos);

		}

		private void setupCameraPositionForMovement(LatLng markerPos, LatLng secondPos) {

			float bearing = bearingBetweenLatLngs(markerPos, secondPos);

			// A flat marker turns with the map, and the rotation points it along the first
			// segment.
			trackingMarker = googleMap.addMarker(new MarkerOptions().position(markerPos).flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_navigation)).rotation(bearing));

			// Anchoring at the center makes rotation turn the arrow around its middle instead of
			// its bottom edge.
			trackingMarker.setAnchor(0.5f, 0.5f);
			// Zooms in to at least level 16 but keeps a closer zoom the user already has.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(markerPos)
					.zoom(googleMap.getCameraPosition().zoom >= 16 ? googleMap.getCameraPosition().zoom : 16).build();

			// Frames start only from this callback, once the camera has moved; onCancel only logs,
			// so a cancelled move posts no frame.
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1, new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
					System.out.println("finished camera");
					// Resets start so the first segment's timing begins after the camera has
					// finished.
					animator.reset();
					Handler handler = new Handler();
					handler.post(animator);
				}

				@Override
				public void onCancel() {
					System.out.println("cancelling camera");
				}
			});

		}

		/**
		 * Adds the first point to the animator's options and draws the line that updatePolyLine
		 * extends.
		 */
		private Polyline initializePolyLine() {

			rectOptions.add(markers.get(0));
			return googleMap.addPolyline(rectOptions);

		}

		/**
		 * Adds a point to the polyline.
		 */
		private void updatePolyLine(LatLng latLng) {
			List<LatLng> points = polyLine.getPoints();
			points.add(latLng);
			polyLine.setPoints(points);
		}

		/**
		 * Both this method and pauseAnimation work through the shared animator field, which holds
		 * this instance.
		 */
		public void stopAnimation() {
			animator.stop();
			isAnimating = false;
		}

		public void pauseAnimation() {
			animator.pause();
			isAnimating = false;
		}

		/**
		 * Requires trackingMarker to exist; the play button resumes only when it is not null.
		 */
		public void resumeAnimation(boolean showPolyLine) {

			// This keeps currentIndex and the begin/end points from before the pause, and moves start
			// on by the time paused, so playback continues the segment from where the marker stopped.
			if (markers.size() > 2) {
				isAnimating = true;
				// Example: paused at uptime 10,000 and resumed at 13,000 moves start on by 3,000
				// ms, so elapsed time is where it was at the pause.
				start += SystemClock.uptimeMillis() - pausedAt;
				this.showPolyline = showPolyLine;
				trackingMarker.setVisible(true);
				Handler handler = new Handler();
				handler.post(animator);

			}
		}

		/**
		 * With two points or fewer nothing happens and isAnimating stays false.
		 */
		public void startAnimation(boolean showPolyLine) {

			if (markers.size() > 2) {
				isAnimating = true;
				reset();
				animator.initialize(showPolyLine);
			}
		}

		@Override
		public void run() {
			// Progress is time based, so a late frame moves the marker further instead of slowing
			// the playback.
			long elapsed = SystemClock.uptimeMillis() - start;
			// LinearInterpolator returns its input unchanged. Example: 1,250 ms into a 2,500 ms
			// segment gives t = 0.5.
			double t = interpolator.getInterpolation((float) elapsed / ANIMATE_SPEEED);

			// Interpolates latitude and longitude directly, so t = 0.5 puts the marker at the
			// average of the two end coordinates.
			double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
			double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;

			LatLng newPosition = new LatLng(lat, lng);

			// Bearing from the marker's previous frame position, so the arrow faces its direction
			// of travel.
			float bearing = bearingBetweenLatLngs(trackingMarker.getPosition(), newPosition);

			trackingMarker.setRotation(BEARING_OFFSET + bearing);
			// The snippet ties the arrow's info window to the current point's index.
			trackingMarker.setSnippet("" + currentIndex);
			trackingMarker.setPosition(newPosition);
			// Calling showInfoWindow again redraws an open window so it follows the moving marker.
			if (trackingMarker.isInfoWindowShown())
				trackingMarker.showInfoWindow();
			LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

			// The camera moves only when the marker leaves the visible area, so user panning and
			// zoom stay in place otherwise.
			if (!bounds.contains(newPosition)) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(newPosition));
			}

			if (showPolyline) {
				updatePolyLine(newPosition);
			}

			// About 50 frames per second until the segment's time is used up.
			if (t < 1) {
				mHandler.postDelayed(this, 20L);
			} else {

				System.out.println("Move to next marker.... current = " + currentIndex + " and size = " + markers.size());
				// Advances while a segment remains. Example with 5 points: segments 0→1 to 3→4;
				// after 3→4, 3 < 3 is false and the summary branch runs.
				if (currentIndex < markers.size() - 2) {

					// The next segment starts at the point just reached, or one past the seek bar
					// position if it was dragged.
					currentIndex++;

					endLatLng = getEndLatLng();
					beginLatLng = getBeginLatLng();

					// Timing restarts for the new segment so t begins again at 0.
					start = SystemClock.uptimeMillis();

					LatLng begin = getBeginLatLng();
					LatLng end = getEndLatLng();

					float bearingL = bearingBetweenLatLngs(begin, end);

					highLightMarker(currentIndex);

					CameraPosition cameraPosition = new CameraPosition.Builder().target(end)
							.bearing(BEARING_OFFSET + bearingL)
							.zoom(googleMap.getCameraPosition().zoom).build();

					start = SystemClock.uptimeMillis();
					mHandler.postDelayed(animator, 20);
				}

				else {
					// Normally makes currentIndex equal to size - 1, the last point, whose details
					// are then shown.
					currentIndex++;

					// Guards against an index past the end when the seek bar was dragged to the
					// last point.
					if (currentIndex < markers.size())
						highLightMarker(currentIndex);

					// Mileage is the distance along the route's segments up to the last point.
					String milege = String.format("%.2f km", routeDistance(markers.size() - 1));

					// Uses markers.size() - 1 as an index into markerHelpers, which works because
					// both lists have the same length.
					String msg = String.format("Mileage: %s\nFrom : %s\nTo  : %s", milege, markerHelpers.get(0).lastTime, markerHelpers.get(markers.size() - 1).lastTime);

					findViewById(R.id.layDialog).setVisibility(View.VISIBLE);
					TextView tv = (TextView) findViewById(R.id.toastText);
					tv.setText(msg);
					findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.layDialog).setVisibility(View.GONE);
						}
					});

					// Resets the button to its play state, so the next press goes through the
					// rebuild branch because stopAnimation clears trackingMarker.
					ImageView img = (ImageView) findViewById(R.id.play_pause);
					img.setTag("play");
					img.setImageResource(R.drawable.play_btn);

					// Removes the arrow and clears isAnimating; the summary dialog stays until OK
					// is pressed.
					stopAnimation();
				}

			}
		}

		/**
		 * Shows one point's details: remaining time, date with speed, seek bar position and
		 * distance along the route; each failure is printed and the other views are still updated.
		 */
		private void highLightMarker(int index) {

			if (index == 0) {
				try {
					// Records thread time only on the first call, as the base for the next log
					// line.
					if (time == 0) {
						time = SystemClock.currentThreadTimeMillis();
					}

					if (index < markerHelpers.size()) {
						tvTime.setText(calculateTime(index));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// Logs thread time since the previous point and the great-circle distance from the
				// previous point.
				Log.d("Time", (SystemClock.currentThreadTimeMillis() - time) + " -->" + index + "Dis-?>"
						+ distance(markers.get(index - 1).latitude, markers.get(index - 1).longitude, markers.get(index).latitude, markers.get(index).longitude));
				time = SystemClock.currentThreadTimeMillis();

				try {
					if (index < markerHelpers.size()) {
						tvTime.setText(calculateTime(index));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// Throws for an index past the end of markerHelpers; the catch below then leaves
				// the views as they were.
				MarkerHelper helper = markerHelpers.get(index);
				tvDate.setText(helper.lastTime + " " + helper.speed + " km/h");
				// setProgress calls the seek bar listener, which writes the same index back into
				// currentIndex.
				seekBar.setProgress(index);

				// The distance shown is along the route from the first point to the current one.
				tvDistance.setText(String.format("%.2f KM", routeDistance(index)));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private LatLng getEndLatLng() {
			// This needs currentIndex + 1 < markers.size(). The check in run() keeps it within
			// that.
			return markers.get(currentIndex + 1);
		}

		/**
		 * Start of the current segment, the point at currentIndex.
		 */
		private LatLng getBeginLatLng() {
			return markers.get(currentIndex);
		}

		// Not used.
		@SuppressWarnings("unused")
		private void adjustCameraPosition() {
			// Tilt moves by 1 degree per call between 0 and 90 and turns direction at either end;
			// zoom changes by 0.01 against the tilt.
			if (upward) {

				if (tilt < 90) {
					tilt++;
					zoom -= 0.01f;
				} else {
					upward = false;
				}

			} else {
				if (tilt > 0) {
					tilt--;
					zoom += 0.01f;
				} else {
					upward = true;
				}
			}
		}
	}

}
