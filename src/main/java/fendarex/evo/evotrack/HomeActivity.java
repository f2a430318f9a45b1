/*
 * The main menu screen. onCreate loads activity_main, builds the preference and session helpers,
 * and tints the status bar on Android 6.0 and later; findview then registers this activity as the
 * click listener of every menu button. onClick switches on the tapped view's id. Logout asks for
 * confirmation before ending the session and opening login. Every other button starts its screen,
 * and the map button also closes this one.
 */
package fendarex.evo.evotrack;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fendarex.evo.events.EventsActivity;
import fendarex.evo.googlemap.GooglemapActivity;
import fendarex.evo.helper.APPPreference;
import fendarex.evo.history.HistoryActivity;
import fendarex.evo.my_account.MyAccountActivity;
import fendarex.evo.object.ObjectActivity;
import fendarex.evo.setup.SetUpActivity;
import fendarex.evo.support.SupportActivity;
import fendarex.evo.tools.ToolsMainActivity;

import utility.SessionManager;

public class HomeActivity extends Activity implements View.OnClickListener {
    APPPreference appPreference;
    Button logoutBtn;
    ImageView objectsBtn, mapBtn, eventsBtn, historyBtn;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appPreference = new APPPreference(HomeActivity.this);
        session = new SessionManager(getApplicationContext());
        // setStatusBarColor needs API 21, but the check is for 23, so devices on 21 and 22 keep
        // the default bar colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // clear FLAG_TRANSLUCENT_STATUS flag:
            Window window = HomeActivity.this.getWindow();
            // Translucent status must be cleared and system-bar backgrounds enabled before the
            // colour set below has any effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#505050"));
        }
        // Runs after setContentView, since findViewById only finds views from the inflated layout.
        findview();
    }

    /**
     * Each id must exist in activity_main; findViewById returns null for a missing one, and the
     * setOnClickListener call that follows then throws.
     */
    private void findview() {
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(HomeActivity.this);

        mapBtn = (ImageView) findViewById(R.id.mapBtn);
        mapBtn.setOnClickListener(HomeActivity.this);

        objectsBtn = (ImageView) findViewById(R.id.objectsBtn);
        objectsBtn.setOnClickListener(HomeActivity.this);

        eventsBtn = (ImageView) findViewById(R.id.eventsBtn);
        eventsBtn.setOnClickListener(HomeActivity.this);

        historyBtn = (ImageView) findViewById(R.id.historyBtn);
        historyBtn.setOnClickListener(HomeActivity.this);

        // These buttons are needed only for their clicks, so no fields keep them.
        findViewById(R.id.myaBtn).setOnClickListener(HomeActivity.this);
        findViewById(R.id.toolsBtn).setOnClickListener(HomeActivity.this);
        findViewById(R.id.fuelBtn).setOnClickListener(HomeActivity.this);
        findViewById(R.id.suportBtn).setOnClickListener(HomeActivity.this);
        findViewById(R.id.setupBtn).setOnClickListener(HomeActivity.this);
        TextView version = (TextView) findViewById(R.id.version);
        // Fixed text, not read from the package info, so it has to be edited by hand when the
        // version changes.
        version.setText("version 4.4");
    }

    @Override
    public void onClick(View view) {
        // Ids without a case are ignored; every listed id was wired in findview.
        switch (view.getId()) {
            case R.id.logoutBtn:
                AlertDialog.Builder build = new AlertDialog.Builder(this);
                // The question embeds the app_name string; NO only dismisses the dialog, leaving
                // the session as it was.
                build.setTitle("Confirmation").setMessage("Are you sure to log out from " + getString(R.string.app_name) + " ?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // logoutUser runs first, then this screen finishes so that going back from
                        // login does not return to it.
                        session.logoutUser();
                        HomeActivity.this.finish();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;

            case R.id.mapBtn:
                // The only destination that also finishes home. FLAG_ACTIVITY_CLEAR_TOP acts only
                // if the target is already in the task, and then it closes the activities above
                // it.
                startActivity(new Intent(getApplicationContext(), GooglemapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            case R.id.objectsBtn:
                // Home stays under this screen and the ones below, so back returns here.
                startActivity(new Intent(getApplicationContext(), ObjectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.eventsBtn:
                startActivity(new Intent(getApplicationContext(), EventsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.historyBtn:
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.fuelBtn:
                // The fully qualified name picks the FuelActivity in fendarex.evo.fuel, not the
                // one in this package.
                startActivity(new Intent(getApplicationContext(), fendarex.evo.fuel.FuelActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.toolsBtn:
                startActivity(new Intent(getApplicationContext(), ToolsMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.myaBtn:
                startActivity(new Intent(getApplicationContext(), MyAccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.suportBtn:
                startActivity(new Intent(getApplicationContext(), SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.setupBtn:
                startActivity(new Intent(getApplicationContext(), SetUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }

    }
}
