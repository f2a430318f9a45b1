/*
 * Reuses FuelActivity's screen and changes only the title and the search action. Setting the
 * listener after super.onCreate replaces any listener set there, so a search calls getallpoints.
 */
package fendarex.evo.history;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fendarex.evo.evotrack.R;
import fendarex.evo.fuel.FuelActivity;

/**
 * The history search: FuelActivity's device list and date fields, whose search posts all_points_all.
 */
public class HistoryActivity extends FuelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, so the title and button views exist before they are
        // looked up.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("History");
        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getallpoints();
            }
        });
    }
}
