/*
 * A TextView that loads its font from the app's assets when inflated from XML: the constructors
 * call applyCustomFont, which reads android:textStyle and applies the typeface selectTypeface
 * returns.
 */
package fendarex.evo.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MontserratTextView extends TextView {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public MontserratTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public MontserratTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs){
        // A missing textStyle reads as NORMAL; the value only chooses a branch below.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);
    }

    /**
     * All three branches load the same regular asset, so the text is drawn in that face whatever
     * textStyle says; bold in XML does not give a bold file.
     */
    private Typeface selectTypeface(Context context, int textStyle){
        switch (textStyle){
            case Typeface.NORMAL:
                return Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.otf");
            case Typeface.BOLD:
                return Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.otf");
            default:
                return Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.otf");
        }
    }
}
