/*
 * Shows a screen of collapsible sections and fills an icon grid from a server list fetched once
 * when the screen opens. onCreate builds the empty list and adapter, looks up the views, creates a
 * Volley queue and then starts the POST request, so findview and the queue must both be ready
 * before gethomeproduct runs. The response handler appends one IconDTO per returned row to the
 * same list the adapter holds, then notifies it; failures end in a toast or a dialog. Header
 * clicks toggle their sections through per-section 0/1 counters, and onDestroy stops the queue.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.helper.ExceptionHandler;
import fendarex.evo.mofeldto.IconDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddnewdeviceActivity extends Activity implements View.OnClickListener{
    Addiconadapter adapter;
    ArrayList<IconDTO> arraylist;
    RippleView reppleview,reppleview1;
    RecyclerView iconrecycler;
    JSONObject jsonChildNode;
    TextView MainTv,IconTv,AdvancedTv,accuracyTv,tailTv;
    LinearLayout mainlayout,iconlayout,advancedlayout,accuracylayout,taillayout;
    ScrollView scrollView;
    /**
     * Each counter is 0 when the next click should open its section and 1 when the next click
     * should close it.
     */
    int maincounter=0,iconcounter=0,adavcounter=0,accurcounter=0,tailcounter=0;
    ProgressBar progressBar;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnewdivce);
        // From here on, uncaught exceptions on any thread without a handler of its own go to
        // ExceptionHandler for the rest of the process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        arraylist=new ArrayList<>();
        // The adapter gets arraylist itself, so the rows the response handler adds to it are the
        // rows the grid shows.
        adapter=new Addiconadapter(this,arraylist);
        findview();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        gethomeproduct();
        // Setting the adapter after the request is queued still comes first, because Volley
        // delivers the response later on the main thread, after onCreate returns.
        iconrecycler.setAdapter(adapter);

    }
    private void findview() {
        reppleview1=findViewById(R.id.reppleview1);
        reppleview1.setOnClickListener(this);
        reppleview=findViewById(R.id.reppleview);
        reppleview.setOnClickListener(this);
        iconrecycler=findViewById(R.id.iconrecycler);
        // Lays the icons out three per row.
        iconrecycler.setLayoutManager(new GridLayoutManager(this, 3));
        scrollView=findViewById(android.support.design.R.id.scrollView);
        progressBar=findViewById(R.id.progressBar);
        MainTv=findViewById(R.id.MainTv);
        MainTv.setOnClickListener(this);
        IconTv=findViewById(R.id.IconTv);
        IconTv.setOnClickListener(this);
        AdvancedTv=findViewById(R.id.AdvancedTv);
        AdvancedTv.setOnClickListener(this);
        accuracyTv=findViewById(R.id.accuracyTv);
        accuracyTv.setOnClickListener(this);
        tailTv=findViewById(R.id.tailTv);
        tailTv.setOnClickListener(this);
        mainlayout=findViewById(R.id.mainlayout);
        iconlayout=findViewById(R.id.iconlayout);
        advancedlayout=findViewById(R.id.advancedlayout);
        accuracylayout=findViewById(R.id.accuracylayout);
        taillayout=findViewById(R.id.taillayout);
    }

    @Override
    public void onClick(View v) {
        // Each header toggles its section open or closed and flips its arrow icon
        switch (v.getId()){
            // The first two sections toggle on clicks on their ripple wrappers; the last three
            // toggle on clicks on their own text views.
            case  R.id.reppleview:
                // First click: maincounter is 0, so mainlayout is shown with the up arrow and the
                // counter becomes 1; the next click hides it, shows the down arrow and resets the
                // counter to 0.
                if(maincounter==0){
                    MainTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.upper_icon,0);
                    mainlayout.setVisibility(View.VISIBLE);
                    maincounter=1;
                } else if(maincounter==1){
                    MainTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arraw_down_icon,0);
                    mainlayout.setVisibility(View.GONE);
                    maincounter=0;
                }
                break;
            case R.id.reppleview1:
                if(iconcounter==0){
                    IconTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.upper_icon,0);
                    iconlayout.setVisibility(View.VISIBLE);
                    iconcounter=1;
                }else if(iconcounter==1){
                    IconTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arraw_down_icon,0);
                    iconlayout.setVisibility(View.GONE);
                    iconcounter=0;
                }
                break;
            case R.id.AdvancedTv:
                if(adavcounter==0){
                    AdvancedTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.upper_icon,0);
                    advancedlayout.setVisibility(View.VISIBLE);
                    adavcounter=1;
                }else if(adavcounter==1){
                    AdvancedTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arraw_down_icon,0);
                    advancedlayout.setVisibility(View.GONE);
                    adavcounter=0;
                }
                break;
            case R.id.accuracyTv:
                if(accurcounter==0){
                    accuracyTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.upper_icon,0);
                    accuracylayout.setVisibility(View.VISIBLE);
                    accurcounter=1;
                }else if(accurcounter==1){
                    accuracyTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arraw_down_icon,0);
                    accuracylayout.setVisibility(View.GONE);
                    accurcounter=0;
                }
            break;
                case R.id.tailTv:
                if(tailcounter==0){
                    tailTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.upper_icon,0);
                    taillayout.setVisibility(View.VISIBLE);
                    tailcounter=1;
                }else if(tailcounter==1){
                    tailTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arraw_down_icon,0);
                    taillayout.setVisibility(View.GONE);
                    tailcounter=0;
                }
                break;
        }
    }

    private  void gethomeproduct() {
        // The spinner is hidden again on both the success and the error path.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.FETCH_ICONS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {

                            Log.e("HOME_PRODUCT_URL",response);
                            JSONObject jsonObj = new JSONObject(response);
                            // The scroll view appears only once the body parses as a JSON object;
                            // a body that is not one throws before this line, and the view stays
                            // hidden.
                            scrollView.setVisibility(View.VISIBLE);

                                // Without a rows key nothing is added and the adapter is not
                                // notified, so the grid stays empty and no message is shown.
                                if (jsonObj.has("rows") ) {
                                    JSONArray jsonArray = jsonObj.getJSONArray("rows");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // A row missing either key throws JSONException and ends
                                        // the loop. Rows added before it stay in arraylist and are
                                        // shown by the catch below.
                                        jsonChildNode =  jsonArray.getJSONObject(i);
                                        String assets_cat_name  = jsonChildNode.getString("assets_cat_name");
                                        String assets_cat_image = jsonChildNode.getString("assets_cat_image");
                                        Log.e("assets_cat_image",assets_cat_image);
                                        arraylist.add(new IconDTO(assets_cat_image,assets_cat_name,""));
                                    }
                                    // A single notify after the loop redraws the whole grid, not
                                    // one notify per row.
                                    adapter.notifyDataSetChanged();
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }

                    }
                }

                ,new com.android.volley.Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                String message = null;
                // Checks run top to bottom and the first matching type picks the message; an error
                // of any other type leaves message null, so the dialog shows only its title and
                // button.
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
                // OK only dismisses the dialog; the request is not restarted, so the grid stays
                // empty until the screen is opened again.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddnewdeviceActivity.this).setTitle("Information").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                // The dialog is shown only while the activity is not finishing, because a dialog
                // cannot be shown on a window that is being torn down.
                if (!isFinishing()) {
                    alert.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST carries no form fields.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        requestQueue.add(postRequest);

        // Each attempt waits up to 50000 ms (50 s). retry rethrows the error at once, so the first
        // timeout or failure goes straight to the error listener and no attempt is repeated,
        // whatever the retry count returns.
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
        // Stops the dispatcher threads of the queue created in onCreate; each onCreate builds its
        // own queue.
        requestQueue.stop();
    }
}
