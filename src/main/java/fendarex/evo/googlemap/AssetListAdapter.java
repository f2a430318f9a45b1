/*
 * Feeds a list view with one row per tracked asset, showing the asset's title, a photo loaded by
 * Picasso and two coloured circles. The row background takes the colour for the asset's status
 * from ObjectStatusHelper. The photo frame turns red when the asset's panic flag is "1". Rows are
 * recycled, so getView resets every field on each call and first cancels any pending image load
 * left from the row's previous asset.
 */
package fendarex.evo.googlemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.MarkerHelper;
import fendarex.evo.helper.ObjectStatusHelper;

import java.util.ArrayList;

public class AssetListAdapter extends BaseAdapter {
    private ArrayList<MarkerHelper> markerHelpers;
    private Context context;

    public AssetListAdapter(Context context) {
        this.context = context;
        markerHelpers = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
     * to that list show up in the adapter.
     */
    public void addItems(ArrayList<MarkerHelper> markerHelpers) {
        this.markerHelpers = markerHelpers;
    }

    @Override
    public int getCount() {
        return markerHelpers.size();
    }

    @Override
    public MarkerHelper getItem(int i) {
        return markerHelpers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs follow list order and change when the list is
        // replaced.
        return i;
    }

    /**
     * Maps a status string to a colour for Color.parseColor. Unlisted statuses, including "Panic",
     * fall back to black "#000000". A null status throws because equals is called on it.
     */
    private String getColorCode(String status){
       return status.equals(ObjectStatusHelper.Idle) ? ObjectStatusHelper.Idle_Color:status.equals(ObjectStatusHelper.OutOfNetwork) ? ObjectStatusHelper.OutOfNetwork_Color :status.equals(ObjectStatusHelper.Parked) ? ObjectStatusHelper.Parked_Color: status.equals(ObjectStatusHelper.Running)  ? ObjectStatusHelper.Running_Color :status.equals(ObjectStatusHelper.Trolling) ? ObjectStatusHelper.Trolling_Color : "#000000";
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.asset_list_item, null);
        }
        MarkerHelper markerHelper = getItem(i);
        final ImageView imgView = (ImageView) view.findViewById(R.id.imgAssest);
        ImageView imgBG = (ImageView) view.findViewById(R.id.imgBG);

        // mutate gives this row its own drawable state, so recolouring it does not recolour every
        // other row that shares the same background resource.
        GradientDrawable bgShape = (GradientDrawable) imgBG.getBackground().mutate();
        Log.d("Tovan" , getColorCode(markerHelper.status));
       bgShape.setColor(Color.parseColor(getColorCode(markerHelper.status)));

        // Only the exact string "1" counts as panic; the white branch is needed so that a recycled
        // row which last showed a panicking asset gets reset.
        if (markerHelper.panic.equals("1")) {
            GradientDrawable bgShapeImage = (GradientDrawable) imgView.getBackground().mutate();
            bgShapeImage.setColor(Color.parseColor("#FF0000"));
        } else {
            GradientDrawable bgShapeImage = (GradientDrawable) imgView.getBackground().mutate();
            bgShapeImage.setColor(Color.WHITE);

        }
        // Picasso holds a target only weakly, so the row's image view keeps its current one (set in
        // onPrepareLoad); a recycled row's earlier load is cancelled so it cannot land here.
        Picasso.with(context).cancelRequest((Target) imgView.getTag());
        Picasso.with(context)
                .load(markerHelper.photo)
                .error(R.drawable.blue_truck)
                .placeholder(R.drawable.blue_truck)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            // The bitmap is scaled to the marker size; if scaling throws, the
                            // full-size bitmap is shown instead.
                            Bitmap b = GooglemapActivity.scaleDown(bitmap, context.getResources().getDimension(R.dimen.marker_size), true);
                            imgView.setImageBitmap(b);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        imgView.setImageResource(R.drawable.blue_truck);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        imgView.setTag(this);
                        imgView.setImageResource(R.drawable.blue_truck);
                    }
                });


        imgView.refreshDrawableState();
        TextView assetName = (TextView) view.findViewById(R.id.assetName);
        assetName.setText(markerHelper.title);
        return view;
    }
}
