/*
 * Shows a settings screen for one tracked asset. It fills the header, the name field and the IMEI
 * field from the asset id and device id that SessionManager last stored, and lets the user expand
 * or collapse three sections. On creation it also posts to ApiHelper.FETCH_ICONS through a Volley
 * queue that belongs to this activity. Each returned row becomes an IconDTO in a list that
 * Addiconadapter wraps, and the icons show in a three-column grid. Because the adapter holds that
 * same list, every batch of rows added must be followed by notifyDataSetChanged.
 */
package fendarex.evo.object;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.mofeldto.IconDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class SettingpageActivity extends Activity implements View.OnClickListener {
    TextView newdeviceTv,MainTv,IconTv,AdvancedTv;
    EditText nameEt,imei;
    LinearLayout mainlayout,iconlayout,advancedlayout;
    RecyclerView iconrecycler;
    /**
     * Each section counter is 0 while its section is collapsed and 1 while it is expanded; onClick
     * only acts on these two values, so any other value would make taps on that header do nothing.
     */
    int maincounter=0;
    int iconcounter=0;
    int adavcounter=0;
    /**
     * Holds the row currently being parsed by the response loop and is overwritten on each pass.
     */
    JSONObject jsonChildNode;
    /**
     * This exact list instance is given to the adapter in onCreate, so it must be changed in place
     * and never reassigned.
     */
    ArrayList<IconDTO> arraylist;
    Addiconadapter adapter;
    ProgressBar progressBar;
    ScrollView scrollView;
    SessionManager session;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingpage);
        session=new SessionManager(getApplicationContext());
        arraylist=new ArrayList<>();
        adapter=new Addiconadapter(this,arraylist);
        findview();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The request uses progressBar, scrollView and requestQueue, so findview and queue
        // creation must run first. Volley delivers the response on the main thread after onCreate
        // returns, so attaching the adapter on the next line still happens before any
        // notifyDataSetChanged.
        gethomeproduct();
        iconrecycler.setAdapter(adapter);
        // Each getdetalisallpoint call builds a fresh map from preferences; the title and the name
        // field both show the stored asset id.
        newdeviceTv.setText(session.getdetalisallpoint().get(SessionManager.KEY_ALLPOINT_ASSETDID));
        nameEt.setText(session.getdetalisallpoint().get(SessionManager.KEY_ALLPOINT_ASSETDID));
        imei.setText(session.getdetalisallpoint().get(SessionManager.KEY_ALLPOINT_DEVICEID));
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Looks up the views, gives the icon grid three columns, and registers this activity as the
     * click listener of the three section headers so that onClick can tell them apart by view id.
     */
    private void findview(){
        newdeviceTv=(TextView)findViewById(R.id.newdeviceTv);
        nameEt=(EditText)findViewById(R.id.nameEt);
        imei=(EditText)findViewById(R.id.imei);
        iconrecycler=(RecyclerView)findViewById(R.id.iconrecycler);
        iconrecycler.setLayoutManager(new GridLayoutManager(this,3));
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        mainlayout=(LinearLayout)findViewById(R.id.mainlayout);
        iconlayout=(LinearLayout)findViewById(R.id.iconlayout);
        advancedlayout=(LinearLayout) findViewById(R.id.advancedlayout);
        MainTv=(TextView)findViewById(R.id.MainTv);
        MainTv.setOnClickListener(SettingpageActivity.this);
        IconTv=(TextView)findViewById(R.id.IconTv);
        IconTv.setOnClickListener(SettingpageActivity.this);
        AdvancedTv=(TextView)findViewById(R.id.AdvancedTv);
        AdvancedTv.setOnClickListener(SettingpageActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Each header toggles its own section. For example, the first tap on MainTv with
        // maincounter 0 shows mainlayout, sets the up-arrow drawable and stores 1. The next tap
        // hides the section, restores the down arrow and stores 0.
        switch (v.getId()){
            case R.id.MainTv:
                if(maincounter==0) {
                    MainTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.upper_icon, 0);
                    mainlayout.setVisibility(View.VISIBLE);
                    maincounter=1;
                }
                else if(maincounter==1){
                    MainTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.arraw_down_icon, 0);
                    mainlayout.setVisibility(View.GONE);
                    maincounter=0;
                }
                break;
            case R.id.IconTv:
                if(iconcounter==0) {
                    IconTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
                    iconlayout.setVisibility(View.VISIBLE);
                    iconcounter=1;
                }
                else if(iconcounter==1) {
                    IconTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
                    iconlayout.setVisibility(View.GONE);
                    iconcounter=0;
                }
                break;
            case R.id.AdvancedTv:
                if(adavcounter==0) {
                    AdvancedTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
                    advancedlayout.setVisibility(View.VISIBLE);
                    adavcounter=1;
                }
                else if(adavcounter==1) {
                    AdvancedTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
                    advancedlayout.setVisibility(View.GONE);
                    adavcounter=0;
                }
                break;
        }
    }
    /**
     * Shows the progress bar until one of the two listeners runs, and both of them hide it. Only
     * the success path reveals the scroll view.
     */
    private void gethomeproduct() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.FETCH_ICONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            Log.e("HOME_PRODUCT_URL", response);
                            JSONObject jsonObj = new JSONObject(response);
                            scrollView.setVisibility(View.VISIBLE);
                            // A response without "rows" still reveals the scroll view but adds
                            // nothing, so the grid stays as it was.
                            if (jsonObj.has("rows")) {
                                JSONArray jsonArray = jsonObj.getJSONArray("rows");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonChildNode = jsonArray.getJSONObject(i);
                                    // getString throws when a row lacks either field. That stops
                                    // the loop, and the rows already added stay in the list.
                                    String assets_cat_name = jsonChildNode.getString("assets_cat_name");
                                    String assets_cat_image = jsonChildNode.getString("assets_cat_image");
                                    Log.e("assets_cat_image", assets_cat_image);
                                    // The third IconDTO value is always an empty string here.
                                    arraylist.add(new IconDTO(assets_cat_image, assets_cat_name,""));
                                }
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Refreshes the grid even on a parse failure, so rows added before the
                            // failing row are still shown.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // message stays null for any error type not listed below, and the dialog
                        // then opens with a title and no message text.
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
                        progressBar.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingpageActivity.this)
                                .setTitle("Information").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // The error can arrive after the user has left this screen. Showing a
                        // dialog for a finishing activity can fail, so the dialog is skipped in
                        // that case.
                        if (!isFinishing()) {
                            builder.create().show();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        requestQueue.add(postRequest);
        // Each attempt waits up to 50000 ms. retry rethrows the error, so a failed attempt is not
        // repeated and goes straight to onErrorResponse.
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
        // Stops the dispatchers of the queue created in onCreate; this queue is used only by this
        // activity.
        requestQueue.stop();
    }
}
