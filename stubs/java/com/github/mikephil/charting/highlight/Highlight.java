// Stand-in for MPAndroidChart 3.0.0-beta1's Highlight (only named as a type by the app).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
