/*
 * A screen that only shows layout_support; it loads no data and handles no input.
 */
package fendarex.evo.evotrack;

import android.app.Activity;
import android.os.Bundle;

public class FuelActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_support);
	}

}
