/*
 * Startup screen that decides where the user goes. onCreate sets up crash reporting, the LanviZa
 * library and a default exception handler, shows the splash layout, then posts a check. With no
 * saved user id the check opens login; otherwise userlogin re-posts the saved credentials to
 * ApiHelper.LOGIN through Volley. A true result refreshes the session and openintent goes home,
 * and a false result shows the server message and opens login. An unparsable reply or a network
 * error also goes home.
 */
package fendarex.evo.evotrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanviza.LanviZa;

import fendarex.evo.helper.ApiHelper;
import fendarex.evo.helper.ExceptionHandler;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class SplashActivity extends Activity {
    SessionManager session;
    ProgressBar progressBar;
    /**
     * Milliseconds passed to postDelayed, so the check runs almost at once after the splash is
     * shown.
     */
    private int SPLASH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LanviZa.begin(this, "YOUR_LANVIZA_APP_TOKEN");
        // Becomes the default handler for uncaught exceptions on every thread without its own,
        // replacing any default set before.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SplashActivity.this));
        setContentView(R.layout.splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        session = new SessionManager(this);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a missing userid counts as logged out; any stored value leads to a login
                // request.
                String get_user_id = session.getcreatelogin().get("userid");
                if (get_user_id != null) {
                    userlogin();
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }

        }, SPLASH);
    }




    /**
     * Shows the progress bar and queues one POST; Volley delivers the reply to the listeners below
     * on the main thread.
     */
    private void userlogin() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiHelper.LOGIN, new Response.Listener<String>() {
            String result;
            @Override
            public void onResponse(String response) {
                Log.e("responseLogin", response);

                try {
                    // Hidden first so it is gone on both the success path and the rejected path.
                    progressBar.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(response);
                    result = json.getString("result");
                    Log.e("status", result);
                    // Compared as text, so any result other than exactly "true" is handled as a
                    // rejection.
                    if (result.equals("true")) {
                        // On success msg is stored as login session data; on rejection the same
                        // key is shown as the error text.
                        session.createLoginSession(json.getString("msg"));
                        session.setDeviceCount(json.getString("assets_total"));
                        openintent();
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();

                    }
                    Log.e("value", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    openintent();
                }
                if (!response.trim().equals("success")) {
                    Log.e("Response", response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // Network and HTTP errors take the same exit to home as a parse failure.
               openintent();
            }
        }) {

            // Volley calls this when it builds the request body, so session values are read at
            // send time, not when userlogin runs.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("username", session.getUserName());
                postParam.put("password", session.getPassword());
                postParam.put("token_id", FirebaseInstanceId.getInstance().getToken());
                try {
                    // Reading the device id needs READ_PHONE_STATE; if that is denied the call
                    // throws, and the catch sends the same fixed fallback used for a null id.
                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    postParam.put("imei", manager.getDeviceId() != null ? manager.getDeviceId() : "123456789");

                } catch (Exception e) {
                    postParam.put("imei", "123456789");
                }
                postParam.put("device_type", "android");
                // only the parameter names are logged, never the credentials
                Log.d("Login", "" + postParam.keySet());
                return postParam;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Single exit to home for every path that is not a rejection; finishing keeps the splash off
     * the back stack.
     */
    private void openintent() {
        Intent intent = new Intent(getApplicationContext(),
                HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        SplashActivity.this.finish();
    }



        /**
         * Returns true when any of the four permissions is still missing and false only when all
         * are granted; it checks them but does not request them.
         */
        private boolean requestPermission(){

            boolean readPhone = ContextCompat.checkSelfPermission(SplashActivity.this,
                    android.Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(SplashActivity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(SplashActivity.this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(SplashActivity.this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED;
            if (readPhone) {
                return true;
            } else {
                return false;
            }
        }

}
