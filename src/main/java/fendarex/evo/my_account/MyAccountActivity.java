/*
 * Account screen that shows the stored username and changes the password on the server. The change
 * button checks the three fields in order and calls changePassword only when all are filled and
 * the new and confirm values match. changePassword posts the user id with the old and new
 * passwords. On a "true" result it updates the password SessionManager keeps, so the stored login
 * matches the server. The server's msg is shown whether the change succeeded or failed.
 */
package fendarex.evo.my_account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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

import fendarex.evo.evotrack.R;
import fendarex.evo.googlemap.CustomToast;
import fendarex.evo.helper.ApiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class MyAccountActivity extends Activity {
    SessionManager session;
    TextView usernameTv;
    EditText currentPasswordEt, newPasswordEt, confirmPasswordEt;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_activity);
        session = new SessionManager(getApplicationContext());
        usernameTv = (TextView) findViewById(R.id.usernameTv);
        currentPasswordEt = (EditText) findViewById(R.id.currentPasswordEt);
        newPasswordEt = (EditText) findViewById(R.id.newPasswordEt);
        confirmPasswordEt = (EditText) findViewById(R.id.confirmPasswordEt);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        usernameTv.setText(session.getUserName());

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim is used only for the blank checks. The values sent keep any leading or
                // trailing spaces as part of the password.
                if (currentPasswordEt.getText().toString().trim().length() == 0) {
                    Toast.makeText(MyAccountActivity.this, "Please enter current password", Toast.LENGTH_SHORT).show();
                } else if (newPasswordEt.getText().toString().trim().length() == 0) {
                    Toast.makeText(MyAccountActivity.this, "Please enter new password", Toast.LENGTH_SHORT).show();
                } else if (confirmPasswordEt.getText().toString().trim().length() == 0) {
                    Toast.makeText(MyAccountActivity.this, "Please confirm new password", Toast.LENGTH_SHORT).show();
                } else if (!newPasswordEt.getText().toString().equals(confirmPasswordEt.getText().toString())) {
                    Toast.makeText(MyAccountActivity.this, "Password does not match", Toast.LENGTH_SHORT).show();
                } else {
                    // The old password is not compared with the stored one here; the server
                    // decides whether it is right.
                    changePassword(currentPasswordEt.getText().toString(), newPasswordEt.getText().toString());
                }
            }
        });
    }

    private void changePassword(final String oldPassword, final String newPassword) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.CHANGE_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The raw response is logged at error level under the tag
                            // ChangePassword.
                            Log.e("ChangePassword", response);
                            JSONObject jsonObj = new JSONObject(response);
                            // A missing "result" throws. The catch only prints it, so nothing is
                            // shown and the stored password is unchanged.
                            if (jsonObj.getString("result").equals("true")) {
                                // Keeps the stored username and replaces only the password,
                                // through the same call LoginActivity uses after login.
                                session.storeLoginDetails(session.getUserName(), newPassword);
                            }
                            // Runs for both outcomes. A missing "msg" throws here after the
                            // password may already have been stored.
                            new CustomToast(MyAccountActivity.this, jsonObj.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        // Stays null for error types not listed, giving a dialog without a
                        // message.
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
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyAccountActivity.this).setTitle("Information").setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialogBuilder.create().show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from the session when Volley builds the body.
                params.put("user_id", session.getUserId());
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                return params;
            }
        };
        // A new request queue is built for each change attempt.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(postRequest);
    }
}
