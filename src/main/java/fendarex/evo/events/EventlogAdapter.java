/*
 * Feeds a RecyclerView with event-log rows: onCreateViewHolder inflates event_log_row,
 * MyViewHolder looks up its views once, and onBindViewHolder copies one EventLogHelper's date,
 * asset name, status, position, id, speed text and marker image into them. Tapping a row saves the
 * shown values through APPPreference, reverse-geocodes the saved position into an address that is
 * saved too, then opens EventMapActivity with the row's lat and lng. The fields contact and
 * appPreference are shared by all rows and overwritten by each bind.
 */
package fendarex.evo.events;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.APPPreference;
import fendarex.evo.helper.EventLogHelper;
import fendarex.evo.mofeldto.ObjectDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utility.SessionManager;

public class EventlogAdapter extends RecyclerView.Adapter<EventlogAdapter.MyViewHolder> {
    Context context;
    /**
     * Positions passed to onBindViewHolder index straight into this list, and its size is the item
     * count.
     */
    ArrayList<EventLogHelper> contact_list;
    SessionManager session;
    int pos;
    /**
     * Holds only the item bound most recently; the click handler therefore captures rowContact
     * instead of reading this field.
     */
    EventLogHelper contact;
    public EventlogAdapter(Context context, ArrayList<EventLogHelper> contact_list, SessionManager session) {
        this.context = context;
        this.contact_list=contact_list;
        this.session = session;
    }
    APPPreference appPreference;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_log_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Assigned on every bind; the click handler reads this field, so it uses the instance from
        // the latest bind, not necessarily this row's.
        appPreference=new APPPreference(context);
        contact = contact_list.get(position);
        // the click listener must use this row's item, not the last bound one
        final EventLogHelper rowContact = contact;

        holder.dateTv.setText(contact.date);
        holder.assetsnameTv.setText(contact.assetName);
        // The trimmed status is what the row shows and, on a tap, what is saved as the alert text.
        holder.statusTv.setText(contact.status.trim());
        holder.lat.setText(contact.lat);
        holder.lng.setText(contact.lng);
        holder.id.setText(contact.did);
        holder.img.setText(contact.spd);
        // Picasso loads the image into the marker view asynchronously, so the icon can appear
        // after the text.
        Picasso.with(context).load(contact.image).into(holder.markerim);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objectlist = new ArrayList<>();
              // These saved values come from the row's TextViews, that is, the displayed text;
              // only the image is taken from rowContact.
              appPreference.savelat1( holder.lat.getText().toString());
                appPreference.savelan1(holder.lng.getText().toString());
                appPreference.saveimg(rowContact.image);
                appPreference. savespeed(holder. img.getText().toString());
                appPreference. saveassetname(holder.assetsnameTv.getText().toString());
                appPreference. savealert(holder.statusTv.getText().toString());
                appPreference. savedate(holder.dateTv.getText().toString());
                appPreference.saveid1(holder.id.getText().toString());

                List<Address> addresses=null;
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                try {

                    // Reads the just-saved strings back and parses them, so the geocoder gets the
                    // same position the row shows; at most one address is requested.
                    addresses = geocoder.getFromLocation(Double.parseDouble(appPreference.getlat1()), Double.parseDouble(appPreference.getlan1()), 1); // 1 is the max number of results returned

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the lookup fails or finds nothing, saveaddr is not called for this tap.
                if (addresses != null && !addresses.isEmpty()) {
                    String address = addresses.get(0).getAddressLine(0);
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postalCode = addresses.get(0).getPostalCode();
                    String knownName = addresses.get(0).getFeatureName();
                    // Five parts are joined with commas; the postal code is read but left out, and
                    // a null part prints as the word null, so an address without a state gives
                    // "street, city, null, country, name".
                    appPreference.saveaddr(address+", "+city+", "+state+", "+country+", "+knownName);
                }
                Intent intent=new Intent(context,EventMapActivity.class);
                intent.putExtra("lat",rowContact.lat);
                intent.putExtra("lng",rowContact.lng);

                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return contact_list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView assetsnameTv,dateTv,statusTv,lat,lng,id,img;
        View view;
        ImageView markerim;

        public MyViewHolder(final View view) {
            super(view);
            // The holder is not bound yet, so getAdapterPosition returns RecyclerView.NO_POSITION,
            // and each new holder writes that into the adapter's pos field.
            pos = getAdapterPosition();
            assetsnameTv   = (TextView) view.findViewById(R.id.assetnamee);
            dateTv   = (TextView) view.findViewById(R.id.date);
            statusTv= (TextView) view.findViewById(R.id.statusTv);
            lat= (TextView) view.findViewById(R.id.lat);
            lng= (TextView) view.findViewById(R.id.lng);
            id= (TextView) view.findViewById(R.id.id);
            img= (TextView) view.findViewById(R.id.img);
            markerim= (ImageView) view.findViewById(R.id.markerim);
            this.view = view;
        }
    }


    /**
     * Replaced by a new empty list on every row tap.
     */
    ArrayList<ObjectDTO> objectlist;
    String deviceid;

}
