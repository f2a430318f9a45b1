/*
 * Shows a centred, title-less message dialog as soon as it is constructed, so creating one is
 * enough to display it. Tapping the OK button, the message area or outside the dialog, or pressing
 * back, dismisses it.
 */
package fendarex.evo.googlemap;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import fendarex.evo.evotrack.R;

public class CustomToast extends Dialog {



    public CustomToast(Context context, String text) {
        super(context);
        // The title feature has to be dropped before any content is set, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast,null);

        TextView tv = (TextView) layout.findViewById(R.id.toastText);
        tv.setText(text);
        this.setContentView(layout);
        // show runs before the remaining settings, which are then applied to the already visible
        // dialog.
        show();
        setCanceledOnTouchOutside(true);
        layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     CustomToast.this.dismiss();
            }
        });
        setCancelable(true);
        getWindow().setGravity(Gravity.CENTER);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToast.this.dismiss();
            }
        });
    }
}
