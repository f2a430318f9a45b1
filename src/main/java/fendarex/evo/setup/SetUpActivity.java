/*
 * Lets the user pick one of their tracked devices and a command, then sends that command as an SMS
 * text to the device's SIM number. onCreate loads the command labels and asks the server for the
 * user's assets one page at a time through Volley. Each response adds the devices that have a SIM
 * number to objectlist and asks for the next page until the last one, then binds the device and
 * command spinners. Choosing a command shows only the input rows it needs. validate checks those
 * visible rows, sendCommand joins a keyword with the field values, and sendSMS sends the result.
 * onResume asks the user to choose a default SIM when more than one is active.
 */
package fendarex.evo.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.mofeldto.ObjectDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class SetUpActivity extends Activity {
    /**
     * Page count last reported by the server; getDeviceList compares it with curentpage to decide
     * whether another page is needed.
     */
    int total;
    /**
     * One-based page number sent with each asset request and incremented before each follow-up
     * request, so it ends equal to the last page fetched.
     */
    int curentpage=1;
    private SessionManager session;
    private RequestQueue requestQueue;
    /**
     * Scratch holders that getDeviceList overwrites for each asset it parses; only their values at
     * the time an ObjectDTO is built matter.
     */
    private String device_id, assets_name, status, color, last_date, list_icon, lati, longi, address,deviceid;
    private Button backBtn;
    private Spinner devicespin,command,simSpin;
    private JSONObject jsonChildNode,jsonChildNode2;
    /**
     * Devices shown in devicespin, in server order; DeviceAdapter row i and devicespin position i
     * both refer to objectlist.get(i).
     */
    private ArrayList<ObjectDTO> objectlist;
    private ProgressBar progressBar;
    private DeviceAdapter adapter;
    private CommandAdapter cmdAdapter;
    /**
     * Command labels from R.array.command; the index of each label is the spinner position that
     * sendCommand, validate and the selection listener switch on, with 0 meaning no command.
     */
    private String[]commands;
    private EditText password,newPassword,authorizeNumber,intervalSec,trackerNumber,ip,port,timezone,apn,apnUsername,apnPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity);
        session = new SessionManager(this);
        objectlist=new ArrayList<>();
        adapter=new DeviceAdapter();
        cmdAdapter=new CommandAdapter();
        commands=getResources().getStringArray(R.array.command);
        findview();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Starts the paged fetch; the spinners get their adapters only after the last page
        // arrives, so until then no device can be selected.
        getDeviceList();
        findViewById(R.id.simLayout).setVisibility(View.GONE);
    }

    /**
     * Any dismissal, whether by OK or by Back, opens system settings through onDismiss. On return,
     * onResume runs again, so the prompt keeps coming back until a default SIM is set.
     */
    public void showSettings() {
        new AlertDialog.Builder(this)
            .setTitle("Information")
            .setMessage("Please select default SIM for sending SMS command")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subscription APIs exist only from API 22. On older devices, or with at most one active
        // SIM, no prompt is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(this);
            if (localSubscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                SmsManager smsManager=SmsManager.getDefault();
                if (smsManager!=null) {
                    int defaultId = smsManager.getSubscriptionId();
                    Log.d("defaultId", defaultId + "asdf");
                    // A negative subscription id from the default SmsManager is treated as no
                    // default SMS SIM chosen, so the user is sent to pick one.
                    if (defaultId < 0) {
                        showSettings();
                    }
                } else {
                    showSettings();
                }
            }
        }
    }

    /**
     * Caches the input fields and wires the two buttons; onCreate calls it before any listener or
     * adapter code touches these fields.
     */
    private void findview()
    {
        backBtn = (Button) findViewById(R.id.backBtn);
        progressBar=(ProgressBar) findViewById(R.id.progressbar);
        devicespin = (Spinner) findViewById(R.id.devicespin);
        command = (Spinner) findViewById(R.id.commandspin);
        simSpin=(Spinner) findViewById(R.id.simspin);
        password=(EditText)findViewById(R.id.edtPassword);
        newPassword=(EditText)findViewById(R.id.edtNewPassword);
        authorizeNumber=(EditText)findViewById(R.id.edtAuthorizeNumber);
        intervalSec=(EditText)findViewById(R.id.edtInternalSec);
        trackerNumber=(EditText)findViewById(R.id.edtTrackerNumber);
        ip=(EditText)findViewById(R.id.edtIp);
        port=(EditText)findViewById(R.id.edtPort);
        apn=(EditText)findViewById(R.id.edtAPN);
        apnUsername=(EditText)findViewById(R.id.edtAPNUsername);
        apnPassword=(EditText)findViewById(R.id.edtAPNPassword);
        timezone=(EditText)findViewById(R.id.edtTimeZone);
        findViewById(R.id.sendCommand).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validate passes, which also guarantees a command is
                // chosen and a device position is not negative.
                if(validate()) {
                    sendCommand();
                }
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps the command spinner position to an SMS text made of a fixed keyword followed by trimmed
     * field values, sent to the SIM number of the selected device. For example, position 6 with an
     * interval of "30" sends "at30sum30", and position 2 with passwords "1234" and "5678" sends
     * "password1234 5678". Position 3 sends a fixed text with no fields. Positions outside 1 to 21
     * send nothing.
     */
    private void sendCommand(){
        if (command.getSelectedItemPosition()==1){
            // The device spinner position indexes objectlist directly, because DeviceAdapter draws
            // row i from objectlist.get(i).
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("begin" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==2){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("password" + password.getText().toString().trim()+" "+newPassword.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==3){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("resumepassword", address);
        } else if (command.getSelectedItemPosition()==4){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("admin" + password.getText().toString().trim()+" "+authorizeNumber.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==5){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("noadmin" + password.getText().toString().trim()+" "+authorizeNumber.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==6){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("at30sum" + intervalSec.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==7){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("noat" + password.getText().toString().trim(), address);
        } else if(command.getSelectedItemPosition()==8){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("stopoil" + password.getText().toString().trim(), address);
        } else if(command.getSelectedItemPosition()==9){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("supplyoil" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==10){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("stopelec" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==11){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("supplyelec" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==12){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("monitor" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==13){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("tracker" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==14){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("reboot" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==15){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("number" + trackerNumber.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==16){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("web" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==17){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("telephone" + password.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==18){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            // The ip and port values are joined with the literal "port" and no spaces, unlike the
            // other commands, which separate their values with single spaces.
            sendSMS("ip" + ip.getText().toString().trim()+"port"+port.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==19){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("apn" + password.getText().toString().trim()+" "+apn.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==20){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("user" + password.getText().toString().trim()+" "+apnUsername.getText().toString().trim()+" "+
                    apnPassword.getText().toString().trim(), address);
        } else if (command.getSelectedItemPosition()==21){
            String address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
            sendSMS("zone" + password.getText().toString().trim()+" "+timezone.getText().toString().trim(), address);
        }

    }

    /**
     * Splits the text into SMS-sized parts and sends them as one multipart message. No sent or
     * delivery intents are passed. The success dialog therefore only means the send call returned
     * without an exception. Any exception is caught and printed, and a toast says the command was
     * not sent.
     */
    private void sendSMS(String msg,String address) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> smsParts = smsManager.divideMessage(msg);
            // The message carries the device password, so only the recipient is logged
            Log.d("sendSMS",address);
            // From API 22 the message goes through a manager bound to the default SMS subscription
            // id, so it leaves from the SIM that onResume made the user choose.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SmsManager localSmsManager = SmsManager.getDefault();
                if (localSmsManager != null) {
                    int subsId = localSmsManager.getSubscriptionId();
                    Log.d("SubId", subsId + "");
                    smsManager = SmsManager.getSmsManagerForSubscriptionId(subsId);
                    smsManager.sendMultipartTextMessage(address, null, smsParts, null, null);
                }
            } else {
                smsManager.sendMultipartTextMessage(address, null, smsParts, null, null);
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Information");
            builder.setMessage("Your command sent successfully");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            // After the user acknowledges, most input rows are hidden and the command spinner goes
            // back to position 0. That change of selection runs the selection listener, which
            // hides every row and clears several fields.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    findViewById(R.id.layPassword).setVisibility(View.GONE);
                    findViewById(R.id.layNewPassword).setVisibility(View.GONE);
                    findViewById(R.id.layAuthorizeNumber).setVisibility(View.GONE);
                    findViewById(R.id.layTrackerNumber).setVisibility(View.GONE);
                    findViewById(R.id.layip).setVisibility(View.GONE);
                    findViewById(R.id.layPort).setVisibility(View.GONE);
                    findViewById(R.id.layAPN).setVisibility(View.GONE);
                    findViewById(R.id.layAPNUserName).setVisibility(View.GONE);
                    findViewById(R.id.layAPNPassword).setVisibility(View.GONE);
                    findViewById(R.id.layTimeZone).setVisibility(View.GONE);
                    command.setSelection(0);
                }
            });
            Dialog thedialog = builder.create();
            thedialog.show();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(SetUpActivity.this,"Your command was not sent", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs once, after the last asset page has been parsed. It binds the device spinner, rebuilds
     * the command adapter and installs the listener that matches the input rows to the chosen
     * command.
     */
    private void setCommandList(){
        devicespin.setAdapter(adapter);
        commands=getResources().getStringArray(R.array.command);
        cmdAdapter=new CommandAdapter();
        command.setAdapter(cmdAdapter);
        command.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                password.setText("");
                newPassword.setText("");
                authorizeNumber.setText("");
                trackerNumber.setText("");
                ip.setText("");
                port.setText("");
                findViewById(R.id.layPassword).setVisibility(View.GONE);
                findViewById(R.id.layNewPassword).setVisibility(View.GONE);
                findViewById(R.id.layAuthorizeNumber).setVisibility(View.GONE);
                findViewById(R.id.laySec).setVisibility(View.GONE);
                findViewById(R.id.layTrackerNumber).setVisibility(View.GONE);
                findViewById(R.id.layip).setVisibility(View.GONE);
                findViewById(R.id.layPort).setVisibility(View.GONE);
                findViewById(R.id.layAPN).setVisibility(View.GONE);
                findViewById(R.id.layAPNUserName).setVisibility(View.GONE);
                findViewById(R.id.layAPNPassword).setVisibility(View.GONE);
                findViewById(R.id.layTimeZone).setVisibility(View.GONE);
                if (position==1){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==2){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                    findViewById(R.id.layNewPassword).setVisibility(View.VISIBLE);
                } else if (position==4){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                    findViewById(R.id.layAuthorizeNumber).setVisibility(View.VISIBLE);
                } else if (position==5){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                    findViewById(R.id.layAuthorizeNumber).setVisibility(View.VISIBLE);
                } else if (position==6){
                    findViewById(R.id.laySec).setVisibility(View.VISIBLE);
                } else if (position==7){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if(position==8){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if(position==9){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==10){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==11){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==12){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==13){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==14){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==15){
                    findViewById(R.id.layTrackerNumber).setVisibility(View.VISIBLE);
                } else if (position==16){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==17){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                } else if (position==18){
                    findViewById(R.id.layip).setVisibility(View.VISIBLE);
                    findViewById(R.id.layPort).setVisibility(View.VISIBLE);
                } else if (position==19){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                    findViewById(R.id.layAPN).setVisibility(View.VISIBLE);
                } else if (position==20){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                    findViewById(R.id.layAPNUserName).setVisibility(View.VISIBLE);
                    findViewById(R.id.layAPNPassword).setVisibility(View.VISIBLE);
                }  else if (position==21){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                    findViewById(R.id.layTimeZone).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The progress bar shown by getDeviceList is hidden only here or in the error listener, so
        // it stays visible while later pages load.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported in a toast. A field
     * counts as required only while its row is shown, and text made only of spaces counts as
     * empty. devicespin returns a negative position when nothing is selected, for example when no
     * asset had a SIM number.
     */
    private boolean validate(){
        boolean is_valid=false;
        if (command.getSelectedItemPosition()==0){
            Toast.makeText(SetUpActivity.this,"Please select your command", Toast.LENGTH_SHORT).show();
        } else if (devicespin.getSelectedItemPosition()<0){
            Toast.makeText(SetUpActivity.this,"Please select device", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layPassword).isShown())&&password.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"Password empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layNewPassword).isShown())&&newPassword.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"New Password empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layAuthorizeNumber).isShown())&&authorizeNumber.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"Authorize number empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.laySec).isShown())&&intervalSec.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"Interval (in sec) empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layTrackerNumber).isShown())&&trackerNumber.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"Tracker number empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layAPN).isShown())&&apn.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"Apn empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layip).isShown())&&ip.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"IP address empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layPort).isShown())&&port.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"port number empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layTimeZone).isShown())&&timezone.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"time zone empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layAPNUserName).isShown())&&apnUsername.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"Apn's user name empty", Toast.LENGTH_SHORT).show();
        } else if ((findViewById(R.id.layAPNPassword).isShown())&&apnPassword.getText().toString().trim().length()==0){
            Toast.makeText(SetUpActivity.this,"Apn's password empty", Toast.LENGTH_SHORT).show();
        } else {
            is_valid=true;
        }
        return is_valid;
    }

    /**
     * Draws one row per label in commands. It inflates a fresh row on every call without reusing
     * the recycled view, and returns placeholder values from getItem and getItemId.
     */
    class CommandAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return commands.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final String command = commands[i];
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vc = vi.inflate(R.layout.history_device_row, null);
            TextView devicenameTv = (TextView) vc.findViewById(R.id.devicenameTv);
            devicenameTv.setText(command);
            return vc;
        }
    }

    /**
     * Shows the given strings one per row in the same row layout; item ids are simply the
     * positions.
     */
    class SimAdapter extends BaseAdapter {
        private String[]simArray;
        public SimAdapter(String[]simArray){
            this.simArray=simArray;
        }
        @Override
        public int getCount() {
            return simArray.length;
        }

        @Override
        public String getItem(int i) {
            return simArray[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final String sim = getItem(i);
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vc = vi.inflate(R.layout.history_device_row, null);
            TextView devicenameTv = (TextView) vc.findViewById(R.id.devicenameTv);
            devicenameTv.setText(sim);
            return vc;
        }
    }
    /**
     * Exposes objectlist to the device spinner, showing each asset's name. Its count follows
     * objectlist, so notifyDataSetChanged is needed after the list grows.
     */
    class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return objectlist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ObjectDTO ShowBeanObj = objectlist.get(i);
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vc = vi.inflate(R.layout.history_device_row, null);
            TextView devicenameTv = (TextView) vc.findViewById(R.id.devicenameTv);
            devicenameTv.setText(ShowBeanObj.getAssets_name());
            return vc;
        }
    }
    /**
     * Fetches the user's assets page by page, starting at curentpage 1. Every asset with a
     * non-blank sim_number is appended to objectlist. Paging ends only when the page just parsed
     * reaches total_pages, and then the spinners are bound. With total_pages 3, requests go out for
     * pages 1, 2 and 3 in turn.
     */
    private void getDeviceList() {
        // Each page calls this again, so the progress bar is looked up and shown again for every
        // request.
        progressBar=(ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST,ApiHelper.FETCH_ASSETS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("Assets",response);
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj != null) {
                        // A response without total_pages throws here, so none of its groups are
                        // read.
                        total=jsonObj.getInt("total_pages");
                        if (jsonObj.has("groups")) {
                            JSONArray jsonArray =jsonObj.getJSONArray("groups");
                            for (int j=0;j<jsonArray.length();j++) {
                                // Every group must have an assets_list with an assets array, and
                                // every asset must have all the keys read below. A missing key
                                // throws a JSONException that ends the whole response: assets
                                // already added stay in objectlist, and no further page is
                                // requested and no spinner is bound.
                                jsonChildNode=jsonArray.getJSONObject(j);
                                JSONObject jsonAssetsList = jsonChildNode.getJSONObject("assets_list");
                                // The value is discarded, but reading it still requires each group
                                // to have a Group_name key.
                                jsonChildNode.getString("Group_name");
                                JSONArray jsonAssets=jsonAssetsList.getJSONArray("assets");
                                for (int i=0;i<jsonAssets.length();i++) {
                                    jsonChildNode2=jsonAssets.getJSONObject(i);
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
                                    String sim_number = jsonChildNode2.getString("sim_number");
                                    String driver_name = jsonChildNode2.getString("driver_name");
                                    String driver_image = jsonChildNode2.getString("driver_image");
                                    String driver_mobile = jsonChildNode2.getString("driver_mobile");
                                    Log.e("Assets",assets_name+",,"+sim_number.trim());
                                    // Assets with an empty or whitespace-only sim_number are
                                    // skipped, since an SMS command needs a destination number.
                                    if (sim_number.trim().length()>0) {
                                        objectlist.add(new ObjectDTO(device_id, assets_name, status, color, last_date,
                                                list_icon, lati, longi, address, speed,driver_name,driver_image,
                                                driver_mobile, id, isChecked, "", sim_number));
                                    }
                                }
                            }
                            total=jsonObj.getInt("total_pages");
                            // Paging stops once the page just handled is at or beyond total_pages.
                            // With total_pages 0 or 1, the first response goes straight to
                            // binding. If the response has no groups key, neither branch runs and
                            // fetching stops without binding.
                            if (total<=curentpage) {

                                devicespin.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                setCommandList();
                            } else {
                                curentpage++;
                                // The follow-up request is built after curentpage is incremented,
                                // so getParams sends the next page number.
                                getDeviceList();
                            }
                        }
                     } else {
                        Toast.makeText(getApplicationContext(),"No data found", Toast.LENGTH_LONG).show();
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
                // Error types not matched below leave cmd null, and the dialog then shows only its
                // title and button.
                String cmd = null;
                if (error instanceof NetworkError) {
                    cmd="Please check your internet connection";
                } else if (error instanceof ServerError) {
                    cmd = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    cmd = "Please check your internet connection";
                } else if (error instanceof ParseError) {
                    cmd ="Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    cmd = "Please check your internet connection";
                } else if (error instanceof TimeoutError) {
                    cmd = "Connection Timeout! Please check your internet connection.";
                }
                AlertDialog.Builder builder=new AlertDialog.Builder(SetUpActivity.this)
                        .setTitle("Information")
                        .setMessage(cmd)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog thedialog=builder.create();
                        thedialog.show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from the stored login session, and the page number is read
                // from curentpage when Volley asks for the POST body.
                params.put("user_id", session.getcreatelogin().get("userid"));
                params.put("page","" + curentpage);
                return params;
            }
        };
        requestQueue.add(postRequest);
        // Gives each attempt a 50-second timeout. Because retry rethrows the error, a failed
        // attempt is not repeated and goes straight to onErrorResponse.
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
        // Stopping the queue ends its dispatch threads, so queued asset requests are not started
        // after the activity is gone.
        requestQueue.stop();
    }
}
