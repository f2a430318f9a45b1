// Stand-in for the LanviZa SDK (com.lanviza): begin() starts nothing here, so the app runs without the SDK.
package com.lanviza;

import android.content.Context;

public class LanviZa {

    public static void begin(Context context, String token) {
    }
}
