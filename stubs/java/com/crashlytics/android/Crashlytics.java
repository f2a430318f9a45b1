// Stand-in for Crashlytics (com.crashlytics.android): a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty body, whereas the library's Crashlytics also offers static logging calls such as
 * logException.
 */
public class Crashlytics extends Kit {
}
