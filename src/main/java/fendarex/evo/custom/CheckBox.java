/*
 * A CheckBox whose label font is chosen from the layout's android:textStyle: each constructor
 * hands its attributes to applyCustomFont, which reads that value and applies the typeface
 * selectTypeface loads from assets.
 */
package fendarex.evo.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CheckBox(Context context, AttributeSet attrs){
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs){
        // Read from the Android namespace with NORMAL as the default, so a checkbox without
        // textStyle gets the light face.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);
    }

    /**
     * A new Typeface is loaded from assets on each call; BOLD picks the bold file, and every other
     * style picks the light one.
     */
    private Typeface selectTypeface(Context context, int textStyle){
        switch (textStyle){
            case Typeface.NORMAL:
                return Typeface.createFromAsset(context.getAssets(), "HelveticaNeue Light.ttf");
            case Typeface.BOLD:
                return Typeface.createFromAsset(context.getAssets(), "HelveticaNeueBd.ttf");
            default:
                return Typeface.createFromAsset(context.getAssets(), "HelveticaNeue Light.ttf");
        }
    }

}
