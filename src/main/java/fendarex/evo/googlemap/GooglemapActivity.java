/*
 * Shows each tracked asset's last reported position on a Google map and reloads the positions on a
 * countdown. onCreate binds the map, creates the request queue and wires the buttons and the
 * search dialog. assetslist then posts the user id to the server, replaces markerHelpers with one
 * entry per returned point, and draws each one through drawMarker, setMarker and
 * createDrawableFromView. The autoRefresh runnable is posted in onResume and removed in onPause;
 * it ticks once a second and calls assetslist again each time its countdown runs out. The shared
 * counter is 0 until the first parsed response and 1 after it, and it decides the progress bar,
 * the timer and whether the camera refits.
 */
package fendarex.evo.googlemap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.intuit.sdp.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fendarex.evo.evotrack.HomeActivity;
import fendarex.evo.helper.APPPreference;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.helper.ExceptionHandler;
import fendarex.evo.helper.MarkerHelper;
import fendarex.evo.helper.ObjectStatusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class GooglemapActivity extends Activity implements LocationListener {

    /**
     * Created in onCreate with this screen as its context; only onLocationChanged reads from it.
     */
    GPSTracker gps;
    private GoogleMap googleMap;
    /**
     * Overwritten by every entry parsed in onResponse, so after a load these hold the last entry's
     * coordinates.
     */
    double latitude, longitude;
    String address, add_date, speed;
    /**
     * Reassigned each time an info window is built, so they always point into the most recently
     * inflated popup view.
     */
    TextView devicename, addressTv;
    SessionManager session;
    ProgressBar progressbar;
    /**
     * 0 until a response has been parsed and 1 from then on, including when the list is empty.
     * While it is 0 the progress bar is shown and hidden, each refresh tick sends a request, and
     * the camera always fits the markers.
     */
    int counter = 0;
    /**
     * autoZoom is switched by autoZoomBtn and makes every reload refit the camera; drawMarker sets
     * image_load to true.
     */
    boolean image_load = false, autoZoom = false, panic = false;
    /**
     * Holds the array entry that the response loop is currently reading.
     */
    JSONObject jsonChildNode;
    private Handler handler;
    /**
     * Sent as the "search" parameter only when it holds non-blank text.
     */
    private String key = "";
    /**
     * Seconds left before the next reload, shown in timerTv; a full cycle starts at 10.
     */
    private int leftTime = 10;
    private int index = 0;
    APPPreference appPreference;
    RequestQueue requestQueue;

    TextView timerTv;
    /**
     * Read from the launching intent's "from_notification" extra and posted as "true" or "false".
     */
    private boolean fromNotification = false;

    // Ticks every second; reloads the asset positions when the countdown reaches zero
    private Runnable autoRefresh = new Runnable() {
        @Override
        public void run() {
            // Countdown trace once counter is 1: ticks one to ten take leftTime from 10 down to 0
            // and show 9 to 0. Tick eleven finds 0, resets it to 10 and reloads, so reloads come
            // about every 11 seconds.
            if (counter == 1) {
                if (leftTime == 0) {
                    new MarkerHelper().panic = "2";
                    leftTime = 10;
                    assetslist();
                } else {
                    leftTime--;
                }
                timerTv.setText(leftTime + "");
            } else {
                // Before the first response arrives (counter 0), every one-second tick sends
                // another request and keeps the timer at 10.
                leftTime = 10;
                assetslist();
            }
            // Reposting itself keeps the loop alive until onPause removes it or
            // removeCallbacksAndMessages(null) clears the handler in the empty-list or error
            // paths.
            handler.postDelayed(this, 1000);
        }
    };
    ImageView imgView;
    /**
     * Replaced by a new list on every parsed response, and kept in the same order as the markers,
     * so the snippet index of a marker is its position here.
     */
    private ArrayList<MarkerHelper> markerHelpers;

    /**
     * Fits the bitmap inside a square of maxImageSize while keeping its aspect ratio, scaling up
     * as well as down. For example, a 200 by 100 image with size 50 gives ratio min(0.25, 0.5) =
     * 0.25 and a 50 by 25 result. A 20 by 10 image gives ratio 2.5 and also becomes 50 by 25.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage,
                width, height, filter);
        return newBitmap;
    }

    /**
     * Renders a freshly inflated marker view, which has no measured height yet, into a square
     * bitmap and lays the view out to fill that square. If drawing throws, or if the view has
     * already been measured, the exception is logged and getBitmapFromView builds the bitmap
     * instead.
     */
    public static Bitmap createDrawableFromView(View view, MarkerHelper helper, Context context) {
        Bitmap bitmap;
        if (view.getMeasuredHeight() <= 0) {
            try {
                view.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The side of the square bitmap comes from the _35sdp dimension, so the marker
                // icon's size depends on screen density.
                int size = (int) context.getResources().getDimension(R.dimen._35sdp);
                bitmap = Bitmap.createBitmap(size,
                        size, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                view.layout(0, 0, size, size);
                view.draw(c);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.appendLog(e);
                ExceptionHandler.appendLog(new Exception("Used Second way to load Bitmap from View"));
                bitmap = getBitmapFromView(view, helper, context);
            }
        } else {
            ExceptionHandler.appendLog(new Exception("Used Second way to load Bitmap from View"));
            bitmap = getBitmapFromView(view, helper, context);
        }
        return bitmap;
    }

    /**
     * Produces a 100 by 100 bitmap that holds only the view's background drawable, or plain white
     * when there is none; the child views are not drawn.
     */
    public static Bitmap getBitmapFromView(View view, MarkerHelper helper, Context context) {
        Bitmap returnedBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        return returnedBitmap;
    }

    /**
     * Builds the screen. setContentView has to run before any findViewById call. The map has to be
     * bound before assetslist, because assetslist returns at once when googleMap is null. The
     * request queue must also exist before assetslist adds its first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for uncaught exceptions with one that is bound
        // to this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        handler = new Handler();

        markerHelpers = new ArrayList<>();

        setContentView(fendarex.evo.evotrack.R.layout.googlemap);

        session = new SessionManager(getApplicationContext());

        progressbar = (ProgressBar) findViewById(fendarex.evo.evotrack.R.id.progressbar);

        gps = new GPSTracker(GooglemapActivity.this);
        appPreference = new APPPreference(this);

        timerTv = (TextView) findViewById(fendarex.evo.evotrack.R.id.timer);

        requestQueue = Volley.newRequestQueue(this);

        // When the map could not be created, the first googleMap call throws a
        // NullPointerException and lands in the catch below, so the map type and UI settings are
        // skipped.
        try {
            initilizeMap();
            assetslist();

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            try {
                // This throws SecurityException when location permission is missing; swallowing it
                // lets the rest of the map setup go on.
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
            }
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        fromNotification = getIntent().getBooleanExtra("from_notification", false);

        findViewById(com.google.android.gms.R.id.satellite).setVisibility(View.VISIBLE);
        // The view's tag records the mode: a null tag means normal map, so a tap switches to
        // satellite and sets the tag. The next tap switches back and clears the tag.
        findViewById(com.google.android.gms.R.id.satellite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    ((ImageView) v).setImageResource(fendarex.evo.evotrack.R.drawable.mapicon1);
                    v.setTag("k");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    ((ImageView) v).setImageResource(fendarex.evo.evotrack.R.drawable.ic_earth);
                    v.setTag(null);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        // Without a map (see initilizeMap) only the toast is shown.
        if (googleMap != null) {
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {


                    // The snippet holds the marker's index as text, set in drawMarker. It matches
                    // markerHelpers because each reload clears the map and replaces the list
                    // together.
                    int position = Integer.parseInt(marker.getSnippet());
                    MarkerHelper markerHelper = markerHelpers.get(position);

                    View v = getLayoutInflater().inflate(fendarex.evo.evotrack.R.layout.popup_mapmarker, null);

                    // The shared popup layout also has stay-duration, from and to rows; here only
                    // the address, header, speed and time rows are shown.
                    v.findViewById(fendarex.evo.evotrack.R.id.layStayDuration).setVisibility(View.GONE);
                    v.findViewById(fendarex.evo.evotrack.R.id.layFrom).setVisibility(View.GONE);
                    v.findViewById(fendarex.evo.evotrack.R.id.layTo).setVisibility(View.GONE);
                    v.findViewById(fendarex.evo.evotrack.R.id.layAddress).setVisibility(View.VISIBLE);
                    v.findViewById(fendarex.evo.evotrack.R.id.header).setVisibility(View.VISIBLE);
                    v.findViewById(fendarex.evo.evotrack.R.id.laySpeed).setVisibility(View.VISIBLE);
                    v.findViewById(fendarex.evo.evotrack.R.id.layTime).setVisibility(View.VISIBLE);

                    addressTv = (TextView) v.findViewById(fendarex.evo.evotrack.R.id.addressTv);
                    TextView speedTv = (TextView) v.findViewById(fendarex.evo.evotrack.R.id.speedTv);
                    devicename = (TextView) v.findViewById(fendarex.evo.evotrack.R.id.devicenameTv);

                    // append adds the value after any text the layout already holds in these
                    // views.
                    addressTv.append(markerHelper.address);
                    devicename.setText(markerHelper.title);
                    speedTv.append(markerHelper.speed + " kph");

                    TextView timeTv = (TextView) v.findViewById(fendarex.evo.evotrack.R.id.timeTv);

                    timeTv.append(markerHelper.lastTime);
                    // The popup is given a width of 100 pixels and wraps its height.
                    RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(100, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    v.setLayoutParams(paramsLogo);
                    return v;
                }

                // The map calls this only when getInfoWindow returns null, which this adapter
                // never does.
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Tapping an open info window closes it.
                    if (marker.isInfoWindowShown())
                        marker.hideInfoWindow();
                }
            });

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    // Returning false lets the map also run its default marker handling after the
                    // window is shown.
                    return false;
                }
            });
        }


        findViewById(fendarex.evo.evotrack.R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the home screen and finishes this one; the hardware back key is
                // routed here through onKeyDown.
                startActivity(new Intent(GooglemapActivity.this,HomeActivity.class));
                GooglemapActivity.this.finish();
            }
        });


        findViewById(fendarex.evo.evotrack.R.id.zoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom in and out step one level at a time, with no animation.
                googleMap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });

        findViewById(fendarex.evo.evotrack.R.id.zoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleMap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });

        findViewById(fendarex.evo.evotrack.R.id.autoZoomBtn).setVisibility(View.VISIBLE);

        findViewById(fendarex.evo.evotrack.R.id.autoZoomBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag tracks the state: null means auto zoom is off. While autoZoom is true,
                // every reload in assetslist fits the camera to the markers again.
                if (v.getTag() == null) {
                    ((ImageView) v).setImageResource(fendarex.evo.evotrack.R.drawable.auto_zoom_enable);
                    v.setTag("2");
                    autoZoom = true;
                    Toast.makeText(GooglemapActivity.this, "Auto zoom enabled", Toast.LENGTH_SHORT).show();
                } else {
                    ((ImageView) v).setImageResource(fendarex.evo.evotrack.R.drawable.zoom_disable);
                    v.setTag(null);
                    autoZoom = false;
                    Toast.makeText(GooglemapActivity.this, "Auto zoom disabled", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(fendarex.evo.evotrack.R.id.search).setVisibility(View.VISIBLE);


        findViewById(fendarex.evo.evotrack.R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(GooglemapActivity.this);

                View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(fendarex.evo.evotrack.R.layout.map_serch_dialog, null);

                builder.setView(view);

                final ListView listView = (ListView) view.findViewById(fendarex.evo.evotrack.R.id.listView);
                // The adapter starts with the whole list as it stands when the dialog opens; later
                // reloads do not update this dialog.
                final AssetListAdapter assetListAdapter = new AssetListAdapter(GooglemapActivity.this);
                assetListAdapter.addItems(markerHelpers);
                listView.setAdapter(assetListAdapter);

                final EditText searchKey = (EditText) view.findViewById(fendarex.evo.evotrack.R.id.search);

                searchKey.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // This local key hides the field of the same name, so filtering happens
                        // only on the list in memory and does not change the request. A title
                        // matches when it starts with the typed text, ignoring case, so empty text
                        // keeps every asset. For example, "tr" matches "Truck 7" but not "My
                        // truck".
                        String key = searchKey.getText().toString().toLowerCase().trim();

                        ArrayList<MarkerHelper> keyset = new ArrayList<MarkerHelper>();

                        for (int i = 0; i < markerHelpers.size(); i++) {
                            if (markerHelpers.get(i).title.toLowerCase().startsWith(key)) {
                                keyset.add(markerHelpers.get(i));
                            }
                        }

                        // The adapter's items are swapped for the matching subset, and it is
                        // notified so the list redraws.
                        assetListAdapter.addItems(keyset);
                        assetListAdapter.notifyDataSetChanged();
                    }
                });

                // show() returns the dialog, which is kept so that picking a row can dismiss it.
                final Dialog dialog = builder.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reading from the adapter, not from markerHelpers, makes the row position
                        // map to the right asset while a filter is active.
                        MarkerHelper markerHelper = assetListAdapter.getItem(position);
                        LatLng latLng = new LatLng(markerHelper.lat, markerHelper.lng);
                        // The tapped row of the (filtered) list; zoom 18 closes in on it.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

                        dialog.dismiss();

                        // Only the chosen asset's window is left open, found by device id as a refresh
                        // may have replaced markerHelpers. Markers that were not drawn are skipped.
                        for (int i = 0; i < markerHelpers.size(); i++) {
                            if (markerHelpers.get(i).marker != null) {
                                if (markerHelpers.get(i).deviceId.equals(markerHelper.deviceId)) {
                                    markerHelpers.get(i).marker.showInfoWindow();
                                } else {
                                    markerHelpers.get(i).marker.hideInfoWindow();
                                }

                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Builds a marker view from a bitmap already in memory, and uses the default marker drawable
     * when the bitmap is null.
     */
    public View setMarker(String value, Bitmap bitmap) {

        View marker = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(fendarex.evo.evotrack.R.layout.marker_layout, null);

        ImageView imgView = (ImageView) marker.findViewById(fendarex.evo.evotrack.R.id.imgAssest);
        if (bitmap == null) {
            imgView.setImageResource(fendarex.evo.evotrack.R.drawable.apk_marker);
        } else {
            imgView.setImageBitmap(bitmap);
        }

        imgView.refreshDrawableState();
        return marker;
    }

    /**
     * Maps a status to its colour string, comparing against the statuses in ObjectStatusHelper one
     * by one. Any status not listed gets black, "#000000".
     */
    private String getColorCode(String status) {
        return status.equals(ObjectStatusHelper.Idle) ? ObjectStatusHelper.Idle_Color :
                status.equals(ObjectStatusHelper.OutOfNetwork) ? ObjectStatusHelper.OutOfNetwork_Color :
                        status.equals(ObjectStatusHelper.Panic) ? ObjectStatusHelper.Panic_Color :
                                status.equals(ObjectStatusHelper.Parked) ? ObjectStatusHelper.Parked_Color :
                                        status.equals(ObjectStatusHelper.Running) ? ObjectStatusHelper.Running_Color :
                                                status.equals(ObjectStatusHelper.Trolling) ? ObjectStatusHelper.Trolling_Color:"#000000";
    }

    /**
     * Builds the marker view for one asset: a status-coloured ring around its icon, with the icon
     * loaded by Picasso into this view's own imgView.
     */
    public View setMarker(String value, String imageUrl, MarkerHelper helper) {

        View marker = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(fendarex.evo.evotrack.R.layout.marker_layout, null);

        final ImageView imgView = (ImageView) marker.findViewById(fendarex.evo.evotrack.R.id.imgAssest);

        ImageView imgBackground = (ImageView) marker.findViewById(fendarex.evo.evotrack.R.id.imgBG);

        // The casts here and below require the imgBG and imgAssest backgrounds in marker_layout to
        // be shape drawables, or they throw ClassCastException.
        GradientDrawable bgShape = (GradientDrawable) imgBackground.getBackground();

        Log.d("Panvi", getColorCode(helper.status));

        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" forms, so every colour from
        // getColorCode must use one of them.
        bgShape.setColor(Color.parseColor(getColorCode(helper.status)));

        // A panic value of "1" fills the circle behind the icon with red; any other value,
        // including "2", fills it with white.
        if (helper.panic.equals("1")) {
            GradientDrawable bgImage = (GradientDrawable) imgView.getBackground();
            bgImage.setColor(Color.parseColor("#FF0000"));
        } else {
            GradientDrawable bgImage = (GradientDrawable) imgView.getBackground();
            bgImage.setColor(getResources().getColor(android.R.color.white));
        }

        // NetworkPolicy.OFFLINE lets Picasso serve the image only from its cache, and the blue
        // truck drawable stands in on a miss. drawMarker snapshots this view as soon as setMarker
        // returns, so the marker icon shows only the image imgView holds at that moment. A bitmap
        // delivered later does not change the marker that was already added.
        Picasso.with(this).load(imageUrl).
                networkPolicy(NetworkPolicy.OFFLINE).
                error(fendarex.evo.evotrack.R.drawable.blue_truck).
                placeholder(fendarex.evo.evotrack.R.drawable.blue_truck).
                into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            // The loaded bitmap is fitted to the marker_size dimension; if scaling
                            // throws, the unscaled bitmap is shown instead.
                            Bitmap newBitmap = scaleDown(bitmap, getResources().
                                    getDimension(fendarex.evo.evotrack.R.dimen.marker_size), true);
                            imgView.setImageBitmap(newBitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            imgView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        imgView.setScaleType(ImageView.ScaleType.CENTER);
                        imgView.setImageResource(fendarex.evo.evotrack.R.drawable.blue_truck);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        imgView.setScaleType(ImageView.ScaleType.CENTER);
                        imgView.setImageResource(fendarex.evo.evotrack.R.drawable.blue_truck);
                    }
                });
        marker.setDrawingCacheEnabled(true);
        return marker;
    }

    /**
     * Removing the tick stops reloads while the screen is hidden; leftTime keeps its value until
     * onResume posts the runnable again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(autoRefresh);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Getting latitude of the current location
        double latitude = gps.getLatitude();

        // Getting longitude of the current location
        double longitude = gps.getLongitude();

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

    /**
     * Forwards the resume to the map fragment, then posts autoRefresh, whose first tick runs on
     * the next pass of the main loop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MapFragment fragment = (MapFragment) getFragmentManager().
                findFragmentById(fendarex.evo.evotrack.R.id.map);
        fragment.onResume();

        if (handler != null) {
            handler.post(autoRefresh);
        }
    }

    /**
     * getMap returns the map at once and can give null when it is not ready; in that case only the
     * toast is shown and googleMap stays null.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                    fendarex.evo.evotrack.R.id.map)).getMap();
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Returns the point shifted by less than 0.001 degrees in each direction, because (random -
     * 0.5) / 500 lies in [-0.001, 0.001). A third value is returned in [145, 155).
     */
    private double[] createRandLocation(double latitude, double longitude) {
        return new double[]{latitude + ((Math.random() - 0.5) / 500),
                longitude + ((Math.random() - 0.5) / 500),
                150 + ((Math.random() - 0.5) * 10)};
    }


    /**
     * Posts one request for every asset position and, on success, redraws all markers and moves
     * the camera as needed. On a network failure it stops the refresh and offers a way back to the
     * home screen.
     */
    private void assetslist() {

        // Without a map there is nothing to draw the positions on.
        if (googleMap == null)
            return;

        // The progress bar is shown only for the first load; countdown reloads run with no
        // spinner.
        if (counter == 0)
            progressbar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, ApiHelper.FETCH_ALL_ASSETS_LOCATION, new Response.Listener<String>() {

            String result;

            @Override
            public void onResponse(String response) {
                Log.e("responseLogin1", response);
                if (counter == 0)
                    progressbar.setVisibility(View.GONE);
                try {
                    // A missing last_point_all key makes getJSONArray throw the JSONException caught below.
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("last_point_all");
                    int lengthJsonArr = jsonMainNode.length();

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    // Old markers are removed and markerHelpers is replaced before the loop, so
                    // snippet indexes always refer to the new list. An entry missing "status" or
                    // "panic" makes getString throw and ends the loop, leaving only the markers
                    // drawn so far.
                    googleMap.clear();

                    markerHelpers = new ArrayList<>();

                    for (int i = 0; i < lengthJsonArr; i++) {

                        MarkerHelper markerHelper = new MarkerHelper();

                        jsonChildNode = jsonMainNode.getJSONObject(i);
                        // Coordinates arrive as text and are parsed into doubles before they are
                        // stored on the helper and used for the marker.
                        latitude = Double.parseDouble(jsonChildNode.optString("lati"));
                        longitude = Double.parseDouble(jsonChildNode.optString("longi"));
                        speed = jsonChildNode.optString("speed");
                        String assets_name = jsonChildNode.optString("assets_name");
                        address = jsonChildNode.optString("address");

                        Log.e("latitude", latitude + " , " + longitude);

                        markerHelper.lat = latitude;
                        markerHelper.lng = longitude;
                        markerHelper.address = address;
                        markerHelper.status = jsonChildNode.getString("status");
                        markerHelper.panic = jsonChildNode.getString("panic");
                        markerHelper.lastTime = jsonChildNode.optString("add_date");
                        markerHelper.speed = speed;
                        markerHelper.photo = jsonChildNode.optString("list_icon");
                        markerHelper.title = assets_name;
                        markerHelper.deviceId = jsonChildNode.optString("device_id");

                        markerHelpers.add(markerHelper);

                        // Each point widens the bounds builder, which is used below to fit all the
                        // markers into view.
                        builder.include(new LatLng(latitude, longitude));
                        drawMarker(new LatLng(latitude, longitude), markerHelper, i);

                    }

                    Log.d("KKKKKK", autoZoom + " --- " + counter + " ==" + new LatLng(latitude, longitude));

                    // The camera moves on the first load or while auto zoom is on. With two or
                    // more assets it fits the bounds with 100 pixels of padding; with a single
                    // asset it centres on it at zoom 11.
                    if (markerHelpers.size() > 0) {
                        if (autoZoom || counter == 0) {
                            counter = 1;
                            try {
                                if (markerHelpers.size() >= 2) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                                } else {
                                    MarkerHelper markerHelper = markerHelpers.get(0);
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerHelper.lat, markerHelper.lng), 11));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                MarkerHelper markerHelper = markerHelpers.get(0);
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerHelper.lat, markerHelper.lng), 11));

                            }
                        }
                    } else {
                        // With no assets, the map, zoom controls, auto-zoom button and timer are
                        // hidden and the no-data text is shown. Clearing the handler stops the
                        // countdown for good.
                        counter = 1;
                        MapFragment fragment = (MapFragment) getFragmentManager().
                                findFragmentById(fendarex.evo.evotrack.R.id.map);
                        fragment.getView().setVisibility(View.GONE);
                        findViewById(fendarex.evo.evotrack.R.id.nodataTv).setVisibility(View.VISIBLE);
                        handler.removeCallbacksAndMessages(null);
                        findViewById(fendarex.evo.evotrack.R.id.layZoomControl).setVisibility(View.GONE);
                        findViewById(fendarex.evo.evotrack.R.id.autoZoomBtn).setVisibility(View.GONE);
                        timerTv.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Picks a message by error type. An error of any other type leaves message null,
                // so the dialog shows only its title.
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
                    message = "Connection TimeOut! Please check your internet connection.";
                }

                progressbar.setVisibility(View.GONE);
                // Stops the countdown so no more requests are sent while the dialog is open.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(GooglemapActivity.this).
                        setTitle("Information").
                        setMessage(message).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK closes this screen and opens the home screen in its place.
                                dialog.dismiss();
                                finish();
                                startActivity(new Intent(GooglemapActivity.this,HomeActivity.class));
                            }
                        });

                builder.create().show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParam = new HashMap<>();
                // The user id comes from the stored login session.
                postParam.put("user_id", session.getcreatelogin().get("userid"));
                postParam.put("all_assets", "true");
                postParam.put("from_notification", fromNotification + "");

                if (key.trim().length() > 0) {
                    postParam.put("search", key);
                }
                return postParam;
            }
        };

        // The screen's one request queue, stopped in onDestroy.
        requestQueue.add(stringRequest);
    }



    /**
     * Adds one marker for the helper, centred on its point, and stores it on helper.marker so the
     * search dialog can show or hide its window. The view from setMarker is turned into the marker
     * bitmap right away, and the snippet carries pos, the helper's index in markerHelpers.
     */
    private void drawMarker(LatLng point, MarkerHelper helper, int pos) {
        image_load = true;
        String photoUrl = helper.photo;
        View marker_view = setMarker(helper.title, photoUrl, helper);
        helper.marker = googleMap.addMarker(new MarkerOptions().
                position(point).
                title(helper.title).
                anchor(0.5f, 0.5f)
                .snippet(pos + "")
                .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(marker_view, helper, GooglemapActivity.this))));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the on-screen back button; returning false means the
        // key is not reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(fendarex.evo.evotrack.R.id.btnBack).performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps any pending requests in it from running after the screen is
        // gone.
        requestQueue.stop();
    }
}
