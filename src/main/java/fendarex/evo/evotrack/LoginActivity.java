/*
 * Login screen. It checks that username and password are not blank, then POSTs them with the push
 * token and device id to the login endpoint. On a "true" result it stores the credentials and
 * session data in SessionManager, opens HomeActivity and finishes. A non-true result shows the
 * server's msg in a toast; a network failure shows a dialog.
 */
package fendarex.evo.evotrack;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.google.firebase.iid.FirebaseInstanceId;

import fendarex.evo.helper.ApiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class LoginActivity extends Activity {
    SessionManager session;
    EditText usernameEt, passwordEt;
    Button loginBtn;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = new SessionManager(getApplicationContext());
        usernameEt = (EditText) findViewById(R.id.usernameEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim is used only for the blank checks. A password of spaces alone is rejected,
                // but the password is then sent untrimmed, while the username is sent trimmed.
                if (usernameEt.getText().toString().trim().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please enter username", Toast.LENGTH_SHORT).show();
                } else if (passwordEt.getText().toString().trim().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                } else {
                    userlogin(usernameEt.getText().toString().trim(), passwordEt.getText().toString());
                }
            }
        });
    }

    private void userlogin(final String username, final String password) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiHelper.LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("responseLogin", response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when "result" is missing. The catch only prints it, so the
                    // user sees nothing more after the progress bar hides.
                    if (json.getString("result").equals("true")) {
                        // The three session writes all happen before HomeActivity starts, so it
                        // can read them. If "msg" or "assets_total" is missing, getString throws
                        // partway through. The writes already made stay in place and no navigation
                        // happens.
                        session.storeLoginDetails(username, password);
                        session.createLoginSession(json.getString("msg"));
                        session.setDeviceCount(json.getString("assets_total"));
                        // CLEAR_TOP, together with finish, keeps the login screen out of the back
                        // stack.
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        LoginActivity.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                // Stays null for error types not listed, giving a dialog without a message.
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
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this).setTitle("Information").setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.create().show();
            }
        }) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put("username", username);
                postParam.put("password", password);
                // getParams runs when Volley builds the request body, so the token is read at send
                // time, not when the button is pressed.
                postParam.put("token_id", FirebaseInstanceId.getInstance().getToken());
                try {
                    // getDeviceId can return null or throw, for example without the phone
                    // permission. Both cases send the same fixed imei value.
                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    postParam.put("imei", manager.getDeviceId() != null ? manager.getDeviceId() : "123456789");

                } catch (Exception e) {
                    postParam.put("imei", "123456789");
                }
                postParam.put("device_type", "android");
                return postParam;
            }
        };
        // A new request queue is built for each login attempt.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
