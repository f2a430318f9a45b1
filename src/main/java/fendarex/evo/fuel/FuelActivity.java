/*
 * Lets the user pick one of their tracked assets and a from/to date-time range, loading the asset
 * list from the server page by page and requesting location history for the chosen range. onCreate
 * binds the views, starts the paged asset fetch in gethomeproduct, fills both date fields with
 * today at 00:00 and 23:59, and wires up the spinner, date pickers and buttons. gethomeproduct
 * calls itself once per page and appends each asset to objectlist, which DeviceAdapter shows in
 * the spinner and the spinner listener reads to set deviceid. getallpoints posts deviceid and the
 * text of both date fields to the history endpoint, and on success stores the raw response in the
 * session before opening HistorylogActivity. Both requests share one Volley queue, which onDestroy
 * stops.
 */
package fendarex.evo.fuel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.history.HistorylogActivity;
import fendarex.evo.mofeldto.ObjectDTO;
import fendarex.evo.support.SupportActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

@SuppressLint("SimpleDateFormat")
public class FuelActivity extends FragmentActivity {
    Button backBtn;
    TextView nodataTv;
    LinearLayout linearLayout2;
    ProgressBar progressBar2;
    Button searchBtn;
    EditText todateEt, fromdateEt;
    Spinner devicespin;
    /**
     * Hold the group node and asset node that gethomeproduct is parsing; each loop pass overwrites
     * them.
     */
    JSONObject jsonChildNode, jsonChildNode2;
    ArrayList<ObjectDTO> objectlist;
    /**
     * Working values for the asset being parsed; after loading they hold the last asset of the
     * last page, while the spinner reads objectlist instead.
     */
    String device_id,assets_name,status,color,last_date,address,list_icon,lati,longi;
    SessionManager session;
    /**
     * curentpage is the page number sent with the next asset request and starts at 1; total is the
     * total_pages value from the latest response and decides when paging stops.
     */
    int total, curentpage = 1;
    /**
     * The touch listeners set this before a picker opens so the shared listener knows which field
     * to fill: 0 for the from field, 1 for the to field.
     */
    int counter;
    DeviceAdapter adapter;
    RequestQueue requestQueue;
    /**
     * deviceid is the device_id of the asset selected in the spinner and is what getallpoints
     * sends; it stays null until the spinner reports a selection.
     */
    String deviceid, dayOfTheWeek;


    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    /**
     * One listener serves both pickers. It stores the chosen Date in the field's tag, which
     * becomes that picker's starting date next time, and writes the formatted text that
     * getallpoints sends.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            // Value 2 writes the same formatted date into both fields and leaves both tags
            // unchanged.
            if (counter == 2) {
                fromdateEt.setText(mFormatter.format(date));
                todateEt.setText(mFormatter.format(date));
            } else if (counter == 0) {
                fromdateEt.setTag(date);
                fromdateEt.setText(mFormatter.format(date));
            } else if (counter == 1) {
                todateEt.setTag(date);
                todateEt.setText(mFormatter.format(date));
            }
        }


        @Override
        public void onDateTimeCancel() {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fuel);
        session = new SessionManager(FuelActivity.this);
        objectlist = new ArrayList<>();
        adapter = new DeviceAdapter();
        // findview must run before gethomeproduct, because gethomeproduct shows progressBar2
        // straight away.
        findview();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The response arrives later on the main thread, so the adapter set on the next line is in
        // place before notifyDataSetChanged runs.
        gethomeproduct();
        devicespin.setAdapter(adapter);

        // c starts at the current time; its hour and minute are changed below, but its seconds and
        // milliseconds keep their current values.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        c.set(Calendar.MINUTE, 00);
        c.set(Calendar.HOUR_OF_DAY, 00);
        fromdateEt.setText(formattedDate + " 00:00");
        // getTime returns a new Date, so the midnight value stored here does not change when c is
        // moved to 23:59 below.
        fromdateEt.setTag(c.getTime());

        // The to field covers the rest of the same day; its tag holds a Date at 23:59 as the
        // picker's starting point.
        todateEt.setText(formattedDate + " 23:59");
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.HOUR_OF_DAY, 23);
        todateEt.setTag(c.getTime());


        devicespin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match objectlist indices because DeviceAdapter draws row n
                // from objectlist.get(n).
                ObjectDTO objecticon = objectlist.get(position);
                deviceid = objecticon.getDevice_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        fromdateEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event opens the picker and returning true consumes it; other
                // events return false so normal touch handling goes on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    counter = 0;
                    // The picker starts at the Date kept in the field's tag, set either by
                    // onCreate or by an earlier pick.
                    new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener).setInitialDate((Date) fromdateEt.getTag()).setIs24HourTime(true).setIndicatorColor(Color.parseColor("#ee2337")).build().show();
                    return true;
                }
                return false;
            }
        });

        todateEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Same flow as the from field, but counter 1 makes the listener fill the to
                    // field and its tag.
                    counter = 1;
                    new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener).setIs24HourTime(true).setInitialDate((Date) todateEt.getTag()).setIndicatorColor(Color.parseColor("#ee2337")).build().show();
                    return true;
                }

                return false;
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The search button shows a fixed no-data dialog, and confirming that dialog opens
        // SupportActivity; this handler does not call getallpoints.
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(FuelActivity.this)
                        .setTitle("Information")
                        .setMessage("No data found")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(FuelActivity.this, SupportActivity.class));
                            }
                        })
                        .create()
                        .show();
            }
        });
    }



    private void findview() {
        backBtn = (Button) findViewById(R.id.backBtn);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        nodataTv = (TextView) findViewById(R.id.nodataTv);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        todateEt = (EditText) findViewById(R.id.todateEt);
        fromdateEt = (EditText) findViewById(R.id.fromdateEt);
        devicespin = (Spinner) findViewById(R.id.devicespin);

    }


    /**
     * Posts the user id and current page number, appends that page's assets to objectlist and,
     * while pages remain, calls itself for the next page.
     */
    private void gethomeproduct() {
        progressBar2.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.FETCH_ASSETS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("HOME_PRODUCT_URL", response);
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj != null) {
                        // getInt throws if total_pages is missing, so such a response ends up in
                        // the catch block: no further page is requested and the progress bar stays
                        // visible.
                        total = jsonObj.getInt("total_pages");
                        if (jsonObj.has("groups")) {
                            JSONArray jsonArray = jsonObj.getJSONArray("groups");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonChildNode = jsonArray.getJSONObject(i);
                                // getJSONObject and getString throw on a missing key, so one asset
                                // lacking any of these fields ends parsing of the page; assets
                                // already added stay in objectlist.
                                JSONObject jsonAssetsList = jsonChildNode.getJSONObject("assets_list");
                                jsonChildNode.getString("Group_name");
                                JSONArray jsonAssets = jsonAssetsList.getJSONArray("assets");
                                for (int j = 0; j < jsonAssets.length(); j++) {
                                    jsonChildNode2 = jsonAssets.getJSONObject(j);
                                    assets_name = jsonChildNode2.getString("assets_name");
                                    device_id = jsonChildNode2.getString("device_id");
                                    status = jsonChildNode2.getString("status");
                                    String id = jsonChildNode2.getString("id");
                                    String isChecked = jsonChildNode2.getString("checked");
                                    color = jsonChildNode2.getString("color");
                                    last_date = jsonChildNode2.getString("last_date");
                                    list_icon = jsonChildNode2.getString("list_icon");
                                    lati = jsonChildNode2.getString("lati");
                                    longi = jsonChildNode2.getString("longi");
                                    address = jsonChildNode2.getString("address");
                                    String speed = jsonChildNode2.getString("speed");
                                    String driver_name = jsonChildNode2.getString("driver_name");
                                    String driver_image = jsonChildNode2.getString("driver_image");
                                    String driver_mobile = jsonChildNode2.getString("driver_mobile");



                                    Log.e("HOMEPRODUCTNAME", "" + assets_name);
                                    objectlist.add(new ObjectDTO(device_id, assets_name, status, color,last_date,list_icon,lati,longi,address,speed,driver_name,driver_image,driver_mobile,id,isChecked,""));

                                }
                            }
                            // Refreshes the spinner after each page, so assets appear as their
                            // pages arrive rather than only after the last page.
                            adapter.notifyDataSetChanged();
                        }

                        // Keep requesting the next page until the last one has been loaded
                        total = jsonObj.getInt("total_pages");
                        // Example: with total_pages 3, pages 1, 2 and 3 are requested one after
                        // another and the bar is hidden after page 3; with total_pages 0 or 1,
                        // only page 1 is fetched.
                        if (curentpage >= total) {
                            progressBar2.setVisibility(View.GONE);
                        } else {
                            curentpage++;
                            gethomeproduct();
                        }

                    } else {
                        progressBar2.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Only the stack trace is printed here; the user sees no message and paging
                    // stops at this page.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar2.setVisibility(View.GONE);
                String error_msg = null;
                // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so
                // the first branch matches it. Any other error type leaves error_msg null, and the
                // dialog then shows only its title.
                if (error instanceof NetworkError) {
                    error_msg = "Please check your internet connection";
                } else if (error instanceof ServerError) {
                    error_msg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    error_msg = "Please check your internet connection";
                } else if (error instanceof ParseError) {
                    error_msg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    error_msg = "Please check your internet connection";
                } else if (error instanceof TimeoutError) {
                    error_msg = "Connection Timeout! Please check your internet connection.";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(FuelActivity.this).setTitle("Information")
                        .setMessage(error_msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Parameter Sent in request
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from the session's login map under the key userid. Volley
                // calls getParams when it builds the body, so page carries curentpage for this
                // request; the next request is created only after the increment.
                params.put("user_id",session.getcreatelogin().get("userid"));
                params.put("page", "" + curentpage);
                return params;
            }

        };

        requestQueue.add(postRequest);
        // The policy is set on the same request object after it is queued. It gives a 50000 ms
        // timeout, and its retry rethrows the error, so the first failure goes straight to the
        // error listener.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

    }


    /**
     * Spinner adapter over objectlist; each row is inflated fresh from history_device_row and
     * shows only the asset name.
     */
    class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return objectlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ObjectDTO ShowBeanObj = objectlist.get(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vc = inflater.inflate(R.layout.history_device_row, null);
            TextView devicenameTv = (TextView) vc.findViewById(R.id.devicenameTv);
            devicenameTv.setText(ShowBeanObj.getAssets_name());
            return vc;
        }
    }



    /**
     * Requests the selected device's points between the two field values, showing the progress bar
     * until either listener hides it.
     */
    protected void getallpoints(){
        progressBar2.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.FETCH_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the bar disappears even when the JSON cannot be read.
                progressBar2.setVisibility(View.GONE);
                try {
                    Log.e("HISTORY",response);
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj!=null){
                        if (jsonObj.has("all_points")){
                            // The whole response text is kept in the session rather than passed in
                            // the Intent, and HistorylogActivity is then opened with
                            // FLAG_ACTIVITY_CLEAR_TOP.
                            session.setjsonresponse(response);
                            startActivity(new Intent(getApplicationContext(), HistorylogActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }else {
                            // Without all_points, the screen shows nodataTv and hides
                            // linearLayout2 in place of opening the history screen.
                            nodataTv.setVisibility(View.VISIBLE);
                            linearLayout2.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"No data found",Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                String error_msg = null;
                if (error instanceof NetworkError) {
                    error_msg = "Please check your internet connection";
                } else if (error instanceof ServerError) {
                    error_msg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    error_msg = "Please check your internet connection";
                } else if (error instanceof ParseError) {
                    error_msg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    error_msg = "Please check your internet connection";
                } else if (error instanceof TimeoutError) {
                    error_msg = "Connection Timeout! Please check your internet connection.";
                }
                progressBar2.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(FuelActivity.this).setTitle("Information")
                        .setMessage(error_msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //Parameter Sent in request
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",session.getcreatelogin().get("userid"));
                params.put("device_id",deviceid);
                // The dates are sent as the fields' text in dd-MM-yyyy HH:mm form, not as the Date
                // objects held in the tags.
                params.put("sdate",fromdateEt.getText().toString().toString());
                params.put("edate",todateEt.getText().toString().toString());
                Log.e("params",""+params);
                return params;
            }

        };


        requestQueue.add(postRequest);
        // Same policy as the asset request: a 50000 ms timeout, and the first failure is reported
        // without a retry.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so queued requests are no longer processed once the
        // activity is gone.
        requestQueue.stop();
    }
}
