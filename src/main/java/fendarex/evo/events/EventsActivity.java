/*
 * Event log screen that lists the user's events and can clear them on the server. Both actions go
 * through postEvents, which POSTs the session's user id. The response handler rewrites the shared
 * eventlist in place and then notifies the adapter, so the activity and the adapter always work on
 * the same list object. The progress bar is shown before each request and hidden in both the
 * success and error callbacks. After every successful response, the no-data label follows whether
 * eventlist is empty.
 */
package fendarex.evo.events;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.helper.EventLogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class EventsActivity extends Activity {
    RecyclerView recyclerView;
    TextView nodataTv;
    ProgressBar progressBar;
    SessionManager session;
    /**
     * Created once and handed to the adapter. The adapter keeps this reference, so the list is
     * only cleared and refilled, never replaced.
     */
    ArrayList<EventLogHelper> eventlist;
    EventlogAdapter adapter;
    /**
     * Read from the launching intent, defaulting to false; it is sent only with the fetch request.
     */
    boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_activity);
        session = new SessionManager(getApplicationContext());
        fromNotification = getIntent().getBooleanExtra("from_notification", false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        nodataTv = (TextView) findViewById(R.id.nodataTv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        eventlist = new ArrayList<>();
        adapter = new EventlogAdapter(this, eventlist, session);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Yes button posts the clear request; No just closes the dialog.
                new AlertDialog.Builder(EventsActivity.this)
                        .setTitle("Information")
                        .setMessage("Clear all events?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                postEvents(ApiHelper.CLEAR_EVENTS);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // The list is fetched as soon as the screen is created. Until the answer arrives, the
        // adapter shows the empty list.
        postEvents(ApiHelper.FETCH_EVENTS);
    }

    /**
     * FETCH_EVENTS fills the list from "events"; CLEAR_EVENTS empties it when "result" is "true".
     */
    private void postEvents(final String url) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // The whole raw response is logged at error level under the tag EVENTS.
                    Log.e("EVENTS", response);
                    JSONObject jsonObj = new JSONObject(response);
                    // The request URL decides how the answer is read, by comparing it with equals
                    // against the two ApiHelper constants.
                    if (url.equals(ApiHelper.CLEAR_EVENTS)) {
                        // optString returns "" when "result" is absent, so the list is kept unless
                        // the value is exactly "true".
                        if (jsonObj.optString("result").equals("true")) {
                            eventlist.clear();
                        }
                    } else {
                        // Cleared before refilling, so repeated fetches don't duplicate rows.
                        eventlist.clear();
                        JSONArray jsonArray = jsonObj.optJSONArray("events");
                        // The null check covers a missing or non-array "events". That gives an
                        // empty list, and the no-data label is shown.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                            EventLogHelper helper = new EventLogHelper();
                            helper.lat = jsonChildNode.optString("lat");
                            helper.lng = jsonChildNode.optString("lng");
                            helper.did = jsonChildNode.optString("did");
                            helper.date = jsonChildNode.optString("date");
                            helper.msg = jsonChildNode.optString("msg");
                            helper.status = jsonChildNode.optString("status");
                            helper.spd = jsonChildNode.optString("spd");
                            // The key is read as "addresss", spelled the same as the field; every
                            // other missing key becomes "".
                            helper.addresss = jsonChildNode.optString("addresss");
                            helper.image = jsonChildNode.optString("image");
                            helper.assetName = jsonChildNode.optString("assetName");
                            helper.eid = jsonChildNode.optString("eid");
                            eventlist.add(helper);
                        }
                    }
                } catch (JSONException e) {
                    // When the response is not JSON, or an element is not an object, the exception
                    // lands here. By then the list may already be cleared and partly refilled, and
                    // the code below still runs with it.
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the RecyclerView always matches eventlist's
                // current contents.
                adapter.notifyDataSetChanged();
                nodataTv.setVisibility(eventlist.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // Stays null for any VolleyError type not listed, and the dialog then shows a
                // title with no message.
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
                AlertDialog.Builder builder = new AlertDialog.Builder(EventsActivity.this).setTitle("Information")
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
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from the session's login map under "userid" and is sent with
                // both requests.
                params.put("user_id", session.getcreatelogin().get("userid"));
                // Sent as the text "true" or "false", and only when fetching.
                if (url.equals(ApiHelper.FETCH_EVENTS)) {
                    params.put("from_notification", "" + fromNotification);
                }
                return params;
            }
        };

        // A new request queue is built for every call.
        Volley.newRequestQueue(getApplicationContext()).add(postRequest);
    }
}
