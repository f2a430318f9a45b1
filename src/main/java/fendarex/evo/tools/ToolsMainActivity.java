/*
 * Runs a tools screen with three collapsible sections: a notification sound choice, per-type alert
 * schedules, and oil commands sent to a tracked device by SMS. Each section header holds a
 * non-null tag while it is closed. A click clears the tag and opens the section, and on the first
 * open it loads that section's data over one shared Volley queue. Devices come from FETCH_ASSETS
 * page by page into objectlist, which backs the device spinner, and the command spinner is wired
 * up only after the last page. Alert rows are built from ALERT_TYPES into views tagged with their
 * keys, and saveAlerts reads those same views back into POST parameters.
 */
package fendarex.evo.tools;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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

public class ToolsMainActivity extends Activity {

	/**
	 * Devices with a non-blank SIM number, appended across every fetched page. The device
	 * spinner's selected position indexes straight into this list when a command is sent, so its
	 * order must match the adapter rows.
	 */
	private ArrayList<ObjectDTO> objectlist;
	/**
	 * Backs the device spinner. It is attached in getDeviceList only after the last page has
	 * arrived, so the spinner has no rows while pages are still loading.
	 */
	private DeviceAdapter adapter;
	private CommandAdapter cmdAdapter;
	/**
	 * Page count from the newest device response's total_pages. It is compared with curentpage to
	 * decide whether another page is needed.
	 */
	int total;
	/**
	 * 1-based page number sent as the page parameter. Each device response raises it by one until
	 * it reaches total. It is never reset, so it keeps its last value after loading finishes.
	 */
	int curentpage=1;
	/**
	 * The one queue for the device, alert-fetch and alert-save requests. It is stopped in
	 * onDestroy.
	 */
	RequestQueue requestQueue;
	private SessionManager session;
	/**
	 * Scratch values for the asset being parsed in getDeviceList. Each asset overwrites them
	 * before they are passed to a new ObjectDTO, so they hold only the last asset's data
	 * afterwards.
	 */
	private String assets_name, device_id, status, color, last_date,
			list_icon, lati, longi, address;
	/**
	 * The current group node and the current asset node while a device page is parsed.
	 */
	private JSONObject jsonChildNode, jsonChildNode2;
	/**
	 * devicespin picks the target device and command picks the SMS action. Both are read by
	 * position.
	 */
	private Spinner devicespin,command;
	private String deviceid;
    private LinearLayout notificationType;
	/**
	 * Labels from the oil_command array. Index 0 is the prompt, and indexes 1 and 2 select the two
	 * SMS commands in sendCommand.
	 */
	private String[] commands;
	private EditText password;
    /**
     * The pending sound choice. It is loaded from the session in onCreate, changed by the radio
     * rows, and written back only when saveBtn is pressed, so leaving without saving drops the
     * change.
     */
    private String notification=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_activity);

		session = new SessionManager(this);
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		objectlist = new ArrayList<ObjectDTO>();
		adapter = new DeviceAdapter();
		cmdAdapter = new CommandAdapter();
		commands = getResources().getStringArray(R.array.oil_command);

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

        notificationType=(LinearLayout)findViewById(R.id.layRadioGroup);
		findViewById(R.id.setIcons).setOnClickListener(setIconsClickListener);
		findViewById(R.id.command).setOnClickListener(commandClickListener);
        findViewById(R.id.notification).setOnClickListener(notificationClickListener);
        findViewById(R.id.alerts).setOnClickListener(alertsClickListener);
        // A non-null tag marks a section header as closed. The toggle listeners read and flip it,
        // so all three sections start closed, and the first click on any of them opens it.
        findViewById(R.id.notification).setTag("2");
        findViewById(R.id.alerts).setTag("2");
        findViewById(R.id.command).setTag("2");

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The radio listeners must be attached before selectNotificationType runs below. That
        // method draws the saved choice by performing a click on the matching row.
        findViewById(R.id.radioRing).setOnClickListener(notificationTypeClickListener);
        findViewById(R.id.radioSlient).setOnClickListener(notificationTypeClickListener);
        findViewById(R.id.radioVibrateOnly).setOnClickListener(notificationTypeClickListener);
        findViewById(R.id.radioVibrateRing).setOnClickListener(notificationTypeClickListener);
        devicespin = (Spinner) findViewById(R.id.devicespin);
        command = (Spinner) findViewById(R.id.commandspin);
        password= (EditText) findViewById(R.id.edtPassword);
        // The stored type is compared with equals in selectNotificationType, so this value must
        // not be null there.
        notification=session.getNotificationType();
        selectNotificationType();
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only here does the choice reach the session. Until then it lives only in the
                // notification field.
                session.storeNotificationType(notification);

                new AlertDialog.Builder(ToolsMainActivity.this)
                        .setTitle("Information")
                        .setMessage("Your changes saved successfully")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The notification section is open when this runs, so its header
                                // tag is null, and this click closes the section again.
                                findViewById(R.id.notification).performClick();
                            }
                        }).create().show();
            }
        });

        findViewById(R.id.saveAlerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlerts();
            }
        });

        findViewById(R.id.sendCommand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the prompt row, so it counts as no command chosen.
                if (command.getSelectedItemPosition()==0){
                    Toast.makeText(ToolsMainActivity.this,"Please select your command",Toast.LENGTH_SHORT).show();
                }else if (devicespin.getSelectedItemPosition()<0){
                    Toast.makeText(ToolsMainActivity.this,"Please select device",Toast.LENGTH_SHORT).show();
                }else {
                    // The password row is visible only for commands 1 and 2. The typed text must
                    // be non-blank and equal to the session password, because that same text is
                    // appended to the SMS in sendCommand.
                    if (findViewById(R.id.layPassword).isShown()){
                        if (password.getText().toString().trim().length()==0){
                            Toast.makeText(ToolsMainActivity.this,"Password empty",Toast.LENGTH_SHORT).show();
                            return;
                        }else if (!password.getText().toString().equals(session.getPassword())){
                            Toast.makeText(ToolsMainActivity.this,"Wrong Password ",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    sendCommand();
                }
            }
        });

	}

    /**
     * Marks the saved choice by clicking its radio row, so the shared listener sets both the
     * drawable and selectedView. A value that matches none of the four constants leaves every row
     * unmarked and keeps notification as loaded.
     */
    private void selectNotificationType(){
        if (notification.equals(SessionManager.NOTIFICATION_TYPE.RING)){
            findViewById(R.id.radioRing).performClick();
        }else if (notification.equals(SessionManager.NOTIFICATION_TYPE.VIBRATE_ONLY)){
            findViewById(R.id.radioVibrateOnly).performClick();
        }else if (notification.equals(SessionManager.NOTIFICATION_TYPE.VIBRATE_RING)){
            findViewById(R.id.radioVibrateRing).performClick();
        }else if (notification.equals(SessionManager.NOTIFICATION_TYPE.SILENT)){
            findViewById(R.id.radioSlient).performClick();
        }
    }
/**
 * Builds the SMS text from the chosen command and the typed password, and sends it to the selected
 * device's SIM number. For typed text "ab12", position 1 sends "stopoilab12" and position 2 sends
 * "supplyoilab12". Any other position sends nothing and shows no dialog.
 */
private void sendCommand(){
    String address;
    if(command.getSelectedItemPosition()==1){
        // The spinner position is used as an index into objectlist. This works because
        // DeviceAdapter lays out one row per list entry, in list order.
        address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
        sendSMS("stopoil"+ password.getText().toString().trim(), address);
    }else if(command.getSelectedItemPosition()==2){
        address = objectlist.get(devicespin.getSelectedItemPosition()).getSimNumber();
        sendSMS("supplyoil"+password.getText().toString().trim(), address);
    }



}
    /**
     * Sends msg to address as one or more SMS parts. The success dialog is shown whenever
     * sendMultipartTextMessage returns without throwing. No sent or delivery intents are passed,
     * so it does not reflect delivery. Any exception skips the dialog, and a toast says the command
     * was not sent.
     */
    private void sendSMS(String msg,String address){
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text that is too long for one SMS into parts, so
            // sendMultipartTextMessage handles any length.
            ArrayList<String> smsParts = smsManager.divideMessage(msg);
            // the message carries the password, so only the recipient is logged
            Log.d("sendSMS", address);
            // From API 22 on, the manager is fetched for the default manager's subscription id, so
            // the message goes out on that SIM. Older versions send through the default manager
            // directly.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SmsManager localSmsManager = SmsManager.getDefault();
                if (localSmsManager != null) {
                    int subId = localSmsManager.getSubscriptionId();
                    Log.d("SubId",subId+"");
                    smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
                    smsManager.sendMultipartTextMessage(address, null, smsParts, null, null);
                }
            } else {
                smsManager.sendMultipartTextMessage(address, null, smsParts, null, null);
            }
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Information");
            String notification = "Your command sent successfully";
            alertDialogBuilder.setMessage(notification);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Closing the dialog hides the password row and returns the command spinner to
                    // the prompt. That selection change fires the listener set in setCommandList,
                    // which also clears the typed password.
                    findViewById(R.id.layPassword).setVisibility(View.GONE);
                    command.setSelection(0);
                }
            });

            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ToolsMainActivity.this,"Your command was not sent",Toast.LENGTH_SHORT).show();
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no further queued requests run once the activity is
		// destroyed.
		requestQueue.stop();
	}
    /**
     * One alert type from ALERT_TYPES. key is the parameter name used when saving, values is the
     * label shown on the checkbox, alert says whether it is enabled, and startTime and stopTime
     * are "HH:mm" strings.
     */
    public class AlertTypeHelper{
        public String key;
        public String values;
        public boolean alert;
        public String startTime;
        public String stopTime;
    }
    /**
     * Each successful fetchAlerts replaces this list as a whole. createAlertType reads it to build
     * the rows.
     */
    private ArrayList<AlertTypeHelper> alertTypeHelpers=new ArrayList<>();

    /**
     * Opens SetIconActivity. Nothing is returned to this screen.
     */
    private View.OnClickListener setIconsClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent setIcon=new Intent(ToolsMainActivity.this, SetIconActivity.class);
			startActivity(setIcon);
		}
	};

        /**
         * The radio row currently marked, kept so the next click can reset its drawable. It is
         * null until the first click.
         */
        private View selectedView;
        /**
         * Shared by the four sound rows. It first unmarks the previously selected row, then marks
         * the clicked one and sets notification to the matching SessionManager constant. Nothing
         * is saved here.
         */
        private View.OnClickListener notificationTypeClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

            if (selectedView!=null){
                ((TextView)selectedView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_unselected, 0);
            }

            switch (v.getId()) {
                case R.id.radioRing:
                    TextView tv=(TextView)v;
                    selectedView=v;
                    notification=SessionManager.NOTIFICATION_TYPE.RING;
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_selected, 0);
                    break;
                case R.id.radioVibrateOnly:
                    TextView tv2=(TextView)v;
                    selectedView=v;
                    notification=SessionManager.NOTIFICATION_TYPE.VIBRATE_ONLY;
                    tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_selected, 0);
                    break;
                case R.id.radioVibrateRing:
                    TextView tv3=(TextView)v;
                    selectedView=v;
                    notification=SessionManager.NOTIFICATION_TYPE.VIBRATE_RING;
                    tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_selected, 0);
                    break;
                case R.id.radioSlient:
                    TextView tv4=(TextView)v;
                    selectedView=v;
                    notification=SessionManager.NOTIFICATION_TYPE.SILENT;
                    tv4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_selected, 0);
                    break;
                default:
                    break;
            }

		}
	};

    /**
     * Toggles the notification options. A non-null tag means closed, so the click opens the
     * layout, clears the tag and shows the up arrow. A null tag closes it, restores the tag and
     * shows the down arrow.
     */
    private View.OnClickListener notificationClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView view=(TextView)v;
            if (v.getTag()!=null){
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
                view.setTag(null);
                notificationType.setVisibility(View.VISIBLE);
            }else {
                view.setTag("2");
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
                notificationType.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same tag-based toggle for the command section. Both branches set the same background color.
     */
    private View.OnClickListener commandClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView view=(TextView)v;
            if (v.getTag()!=null){
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
                view.setTag(null);
                findViewById(R.id.command).setBackgroundColor(Color.parseColor("#f0f0f0"));
                findViewById(R.id.layCommands).setVisibility(View.VISIBLE);
                // Devices are fetched only while the adapter is empty, so reopening the section
                // reuses the devices already loaded.
                if (adapter.getCount()==0){
                    getDeviceList();
                }
            }else {
                view.setTag("2");
                findViewById(R.id.command).setBackgroundColor(Color.parseColor("#f0f0f0"));
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
                findViewById(R.id.layCommands).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Each alert checkbox carries its row view as its tag, set in createAlertType. That lets this
     * listener find the row's time fields and show them when checked or hide them when unchecked.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final View view=(View)buttonView.getTag();
            if (view!=null&&buttonView instanceof CheckBox){
                CheckBox textView=(CheckBox)buttonView;
                if (textView.isChecked()){
                    view.findViewById(R.id.layTimes).setVisibility(View.VISIBLE);
                }else {
                    view.findViewById(R.id.layTimes).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Opens a 24-hour picker whose start value is the Date stored in the clicked view's tag. On
     * set, the view shows the time as zero-padded "HH:mm", and its tag becomes today's date at
     * that hour and minute, ready for the next picker.
     */
    private View.OnClickListener TimeOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Date date=(Date) v.getTag();

            Calendar mcurrentTime = Calendar.getInstance();

            mcurrentTime.setTime(date);

            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(ToolsMainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    if (v instanceof TextView){
                        TextView textView=(TextView)v;
                        Calendar time = Calendar.getInstance();
                        time.set(Calendar.HOUR_OF_DAY, selectedHour);
                        time.set(Calendar.MINUTE,selectedMinute);
                        if (textView.getId()==R.id.stopTime){
                            TextView startTime=(TextView)((View) textView.getParent()).findViewById(R.id.startTime);
                            // Zero-padded "HH:mm" strings sort in the same order as the times they
                            // show, so a plain string compare works. For example, start "09:30"
                            // and a chosen stop of 08:15 give "09:30" > "08:15", so the toast
                            // shows and the stop time keeps its old value. Equal times are
                            // accepted.
                            if (startTime.getText().toString().compareTo(String.format("%02d:%02d",selectedHour,selectedMinute))>0){
                                Toast.makeText(ToolsMainActivity.this,"Start time must be greater than stop time",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        textView.setText(String.format("%02d:%02d",selectedHour,selectedMinute));
                        textView.setTag(time.getTime());
                    }

                }
            }, hour, minute, true);//Yes 24 hour time
            mTimePicker.show();
        }
    };

    /**
     * Alerts toggle. On open, rows are fetched only when the container is empty. Otherwise the
     * existing rows and the save bar are shown again. Closing hides the section, the rows and the
     * save bar, but keeps the rows for the next open.
     */
    private View.OnClickListener alertsClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView view=(TextView)v;
            if (v.getTag()!=null){
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.upper_icon, 0);
                view.setTag(null);
                findViewById(R.id.layAlerts).setVisibility(View.VISIBLE);
                if (((LinearLayout)findViewById(R.id.layAlertsItems)).getChildCount()==0){
                    // The save bar stays hidden until the fetchAlerts response shows it.
                    findViewById(R.id.laySaveAlerts).setVisibility(View.GONE);
                    fetchAlerts();
                }else {
                    findViewById(R.id.layAlertsItems).setVisibility(View.VISIBLE);
                    findViewById(R.id.laySaveAlerts).setVisibility(View.VISIBLE);

                }
            }else {
                view.setTag("2");
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arraw_down_icon, 0);
                findViewById(R.id.layAlerts).setVisibility(View.GONE);
                findViewById(R.id.layAlertsItems).setVisibility(View.GONE);
                findViewById(R.id.laySaveAlerts).setVisibility(View.GONE);

            }
        }

    };

    /**
     * Rebuilds the alert rows from alertTypeHelpers, one inflated layout_alert_item per entry, in
     * list order. The row view is tagged with the key, which saveAlerts reads. The checkbox is
     * tagged with its row, which onCheckedChangeListener uses. Each time label gets its text plus
     * a Date tag that seeds the picker.
     */
    public void createAlertType(){
        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.layAlertsItems);
        linearLayout.removeAllViews();
        linearLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < alertTypeHelpers.size(); i++) {
            AlertTypeHelper alertTypeHelper=alertTypeHelpers.get(i);
            LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view=vi.inflate(R.layout.layout_alert_item, null);
            CheckBox textView=(CheckBox) view.findViewById(R.id.checkTextView);
            // The checked state is set before the listener is attached, so no change event fires
            // here. The time-field visibility is set explicitly just below instead.
            textView.setChecked(alertTypeHelper.alert);
            textView.setOnCheckedChangeListener(onCheckedChangeListener);
            textView.setText(alertTypeHelper.values);
            textView.setTag(view);
            view.setTag(alertTypeHelper.key);
            if (alertTypeHelper.alert){
                view.findViewById(R.id.layTimes).setVisibility(View.VISIBLE);
            }else {
                view.findViewById(R.id.layTimes).setVisibility(View.GONE);
            }
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            TextView startTime=(TextView)view.findViewById(R.id.startTime);
            try {
                // A value that parses is shown exactly as sent, and its parsed Date seeds the
                // picker. One that fails falls back to 00:00 today.
                Date date=formatter.parse(alertTypeHelper.startTime);
                startTime.setText(alertTypeHelper.startTime);
                startTime.setTag(date);
            } catch (Exception e) {
                e.printStackTrace();
                Calendar cal=Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE,0);
                startTime.setText(formatter.format(cal.getTime()));
                startTime.setTag(cal.getTime());
            }

            startTime.setOnClickListener(TimeOnClickListener);


            TextView stopTime=(TextView)view.findViewById(R.id.stopTime);
            try {
                Date date=formatter.parse(alertTypeHelper.stopTime);
                stopTime.setText(alertTypeHelper.stopTime);
                stopTime.setTag(date);
            } catch (Exception e) {
                e.printStackTrace();
                Calendar cal=Calendar.getInstance();
                // The stop fallback is 23:59, so a row with two unreadable times covers the whole
                // day.
                cal.set(Calendar.HOUR_OF_DAY,23);
                cal.set(Calendar.MINUTE,59);
                stopTime.setText(formatter.format(cal.getTime()));
                stopTime.setTag(cal.getTime());

            }

            stopTime.setOnClickListener(TimeOnClickListener);

            linearLayout.addView(view);

        }
    }

    /**
     * Posts user_id to ALERT_TYPES. When result is "true", each row fills an AlertTypeHelper and
     * the rows are rebuilt. Afterwards the progress bar is hidden and the rows and save bar are
     * shown. On a network failure, a dialog shows a message chosen by the error type.
     */
    private void fetchAlerts() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.ALERT_TYPES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Alerts", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A result other than "true" leaves the previous list and rows
                            // unchanged.
                            if (jsonObject.getString("result").equals("true")) {
                                JSONArray array = jsonObject.getJSONArray("rows");
                                alertTypeHelpers = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject1 = array.getJSONObject(i);
                                    AlertTypeHelper item = new AlertTypeHelper();
                                    // The alert flag is true only when the field equals 1. Any
                                    // missing field throws JSONException, which is caught below,
                                    // so createAlertType is not reached and no row from this
                                    // response is shown.
                                    item.alert = jsonObject1.getInt("alert") == 1;
                                    item.key = jsonObject1.getString("key");
                                    item.values=jsonObject1.getString("value");
                                    item.startTime=jsonObject1.getString("start_time");
                                    item.stopTime=jsonObject1.getString("stop_time");
                                    alertTypeHelpers.add(item);

                                }
                                createAlertType();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after a success and after a caught parse failure alike.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        findViewById(R.id.layAlertsItems).setVisibility(View.VISIBLE);
                        findViewById(R.id.laySaveAlerts).setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        String message = null;
                        // The message depends on the VolleyError subclass. The first matching
                        // check wins.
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
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ToolsMainActivity.this).setTitle("Information").setMessage(message)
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
                params.put("user_id", session.getUserId());
                return params;
            }
        };
        requestQueue.add(postRequest);
        // Uses a 50000 ms socket timeout. retry rethrows the error, so a failed attempt goes
        // straight to the error listener without another try.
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
     * Posts user_id plus one parameter per alert row to SAVE_ALERT. On success a dialog appears.
     * Its OK button clears the rows and clicks the alerts header, which closes the open section,
     * so the next open fetches fresh rows from the server.
     */
    private void saveAlerts() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.SAVE_ALERT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any response that reaches this listener counts as saved. Its body is
                            // only logged.
                            Log.e("Alerts", response);


                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ToolsMainActivity.this).setTitle("Information")
                                    .setMessage("Your changes saved successfully")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ((LinearLayout)findViewById(R.id.layAlertsItems)).removeAllViews();
                                            findViewById(R.id.alerts).performClick();
                                        }
                                    });
                            alertDialogBuilder.create().show();
                            findViewById(R.id.progressBar).setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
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
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ToolsMainActivity.this).setTitle("Information").setMessage(message)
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
                // Volley asks for the parameters when it builds the request, so they reflect what
                // is on screen at send time. The key is the row's tag. The value is "0" when
                // unchecked, or "1,start,stop" when checked, e.g. checked with 07:00 and 19:30
                // gives "1,07:00,19:30". Two rows with the same key keep only the later one.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());

                LinearLayout linearLayout=(LinearLayout)findViewById(R.id.layAlertsItems);
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View view=linearLayout.getChildAt(i);
                    CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkTextView);
                    String key=view.getTag().toString();
                    String value="0";
                    if (checkBox.isChecked()){
                        value="1";
                        TextView tv=(TextView) view.findViewById(R.id.startTime);
                        TextView tv2=(TextView) view.findViewById(R.id.stopTime);
                        value+=","+tv.getText().toString() + ","+ tv2.getText().toString();
                    }
                    params.put(key,value);
                }
                Log.d("Save alert",params.toString());
                return params;
            }
        };
        requestQueue.add(postRequest);
        // Same 50000 ms timeout and no-retry behaviour as in fetchAlerts.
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
	 * Requests one page of assets for the logged-in user and flattens every group's assets, in
	 * response order, into objectlist. The progress bar shown here is hidden by setCommandList
	 * after the last page, or by the error listener.
	 */
	private void getDeviceList() {
		final ProgressBar progressBar=(ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, ApiHelper.FETCH_ASSETS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.e("Assets", response);
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj != null) {
                                // getInt throws if total_pages is missing. The JSONException is
                                // caught at the end, and no later page is requested.
                                total= jsonObj.getInt("total_pages");
								if (jsonObj.has("groups")) {
									JSONArray obj = jsonObj.getJSONArray("groups");
									for (int i = 0; i < obj.length(); i++) {
										jsonChildNode = obj.getJSONObject(i);
										JSONObject jsonAssetsList = jsonChildNode
												.getJSONObject("assets_list");
										String Group_name = jsonChildNode
												.getString("Group_name");
										JSONArray jsonAssets = jsonAssetsList
												.getJSONArray("assets");
										// Every field below is read with getString, so an asset
										// lacking any of them throws. Assets already added from
										// this page stay in objectlist.
										for (int p = 0; p < jsonAssets
												.length(); p++) {
											jsonChildNode2 = jsonAssets
													.getJSONObject(p);
											assets_name = jsonChildNode2
													.getString("assets_name");
											device_id = jsonChildNode2
													.getString("device_id");
											status = jsonChildNode2
													.getString("status");
											String id = jsonChildNode2
													.getString("id");
											String checked = jsonChildNode2
													.getString("checked");
											color = jsonChildNode2
													.getString("color");
											last_date = jsonChildNode2
													.getString("last_date");
											list_icon = jsonChildNode2
													.getString("list_icon");
											lati = jsonChildNode2
													.getString("lati");
											longi = jsonChildNode2
													.getString("longi");
											address = jsonChildNode2
													.getString("address");
											String speed = jsonChildNode2
													.getString("speed");
											String mobilenumber = jsonChildNode2
													.getString("sim_number");

											String driver_name = jsonChildNode2
													.getString("driver_name");
									          String  driver_image =jsonChildNode2
											            	.getString("driver_image");
									         String   driver_mobile =jsonChildNode2
                                                    .getString("driver_mobile");

											Log.e("Assets", assets_name+",,"+mobilenumber.trim());
											// Only assets with a non-blank SIM number are kept,
											// since commands go out by SMS. The check trims, but
											// the number is stored exactly as received.
											if (mobilenumber.trim().length()>0){
											objectlist.add(new ObjectDTO(
													device_id, assets_name,
													status, color, last_date,
													list_icon, lati, longi,
													address, speed, driver_name, driver_image, driver_mobile, id, checked, "", mobilenumber));
											}

										}
									}
									// Devices are fetched one page at a time. Each response bumps
									// curentpage and requests the next page until it reaches
									// total_pages. The spinner adapter is attached only after the
									// last page. For example, with total_pages 3, pages 1, 2 and 3
									// are requested in turn, and then the spinner and command list
									// are set up.
									if (total<=curentpage){
									devicespin.setAdapter(adapter);
									adapter.notifyDataSetChanged();
										setCommandList();
									}else {
										curentpage++;
										getDeviceList();
									}
								}

							} else {
								Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_LONG)
										.show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// A failed page ends paging. The devices gathered so far stay in objectlist, but
				// the spinner adapter is never attached.
				progressBar.setVisibility(View.GONE);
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
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ToolsMainActivity.this).setTitle("Information").setMessage(message)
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
                // The user id here comes from the "userid" entry of getcreatelogin, while the
                // alert requests use getUserId.
                HashMap<String, String> user = session.getcreatelogin();
                String id = user.get("userid");
				params.put("user_id",id);
				// Read when the request is built, so after curentpage is raised, the next call
				// asks for the following page.
				params.put("page",curentpage+"");
				return params;
			}
		};

		requestQueue.add(postRequest);
		// Same timeout and no-retry policy as the alert requests.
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
     * Runs once the last device page has arrived. It re-attaches the device adapter, reloads the
     * command labels into a fresh adapter, wires the command spinner, and hides the progress bar
     * that getDeviceList showed.
     */
    private void setCommandList() {

        devicespin.setAdapter(adapter);
        commands = getResources().getStringArray(R.array.oil_command);
        cmdAdapter=new CommandAdapter();
        command.setAdapter(cmdAdapter);
        // Any selection clears the typed password and hides the password row. Positions 1 and 2
        // then show the row again, so a password is asked for only for the two SMS commands.
        command.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                password.setText("");
                findViewById(R.id.layPassword).setVisibility(View.GONE);
                if (position==1){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                }else if (position==2){
                    findViewById(R.id.layPassword).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

	/**
	 * Rows come from the oil_command string array. Entry 0 is the prompt that sendCommand and the send
	 * button treat as no choice.
	 */
	class CommandAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			// The count includes the prompt at index 0.
			return commands.length;
		}

		@Override
		public Object getItem(int position) {
			// Nothing reads items or ids through this adapter; callers use the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String value = commands[position];
			LayoutInflater vi = (LayoutInflater) ToolsMainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vc = vi.inflate(R.layout.history_device_row, null);
			TextView devicenameTv = (TextView) vc
					.findViewById(R.id.devicenameTv);
			devicenameTv.setText(value);

			return vc;
		}
	}

	/**
	 * Shows each objectlist entry's asset name, inflating a new row on every call. Row position
	 * equals the list index, which sendCommand relies on.
	 */
	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows objectlist live, so rows added by later pages appear after
			// notifyDataSetChanged.
			return objectlist.size();
		}

		@Override
		public Object getItem(int position) {
			// As in CommandAdapter, the position is the only value callers use.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ObjectDTO ShowBeanObj = objectlist.get(position);
			LayoutInflater vi = (LayoutInflater) ToolsMainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vc = vi.inflate(R.layout.history_device_row, null);
			TextView devicenameTv = (TextView) vc
					.findViewById(R.id.devicenameTv);
			devicenameTv.setText(ShowBeanObj.getAssets_name());

			return vc;
		}
	}

}
