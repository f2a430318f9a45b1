// Stand-in for Fabric (io.fabric.sdk.android): with() starts no kit here, so the app runs without Fabric.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
