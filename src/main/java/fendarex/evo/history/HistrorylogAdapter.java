/*
 * Binds a list of tracked points to history rows, each showing a date, an asset id, a marker image
 * and a status, and opens a detail screen when a row is tapped. onCreateViewHolder inflates a row
 * and MyViewHolder caches its views once; onBindViewHolder fills them from the list item at that
 * position. The first and last rows are shown as route start and route end whatever their status
 * is. A tap copies the item's fields and the displayed status into the SessionManager, and
 * ViewDetailspageActivity reads them back from there.
 */
package fendarex.evo.history;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fendarex.evo.evotrack.R;
import fendarex.evo.mofeldto.AllpointDTO;

import java.util.ArrayList;

import utility.SessionManager;

public class HistrorylogAdapter extends RecyclerView.Adapter<HistrorylogAdapter.MyViewHolder> {
    Context context;

    AllpointDTO contact;
    ArrayList<AllpointDTO> contact_list;
    SessionManager session;

    public HistrorylogAdapter(Context context, ArrayList<AllpointDTO> contact_list, SessionManager session) {
        this.context = context;
        this.contact_list = contact_list;
        this.session = session;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layout = LayoutInflater.from(parent.getContext());
        View view = layout.inflate(R.layout.historylog_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        contact = contact_list.get(position);
        holder.dateTv.setText(contact.getDate());

        holder.assetsnameTv.setText(contact.getAssets_id());

        // The list ends take priority over the status. With a single item, position 0 is also the
        // last position, and the start marker wins because it is checked first.
        if (position == 0) {
            holder.markerim.setImageResource(R.drawable.route_start_marker);
        } else if (position == getItemCount() - 1) {
            holder.markerim.setImageResource(R.drawable.route_end_marker);

        } else {
            // The status is lowered before comparing, so "Stopped" or "STOPPED" also pick the stop
            // marker. Any other status gets the driving marker.
            if (contact.getStatus().toLowerCase().equals("stopped")) {
                holder.markerim.setImageResource(R.drawable.stop_marker);
            } else {
                holder.markerim.setImageResource(R.drawable.driving_marker);
            }
        }

        if (position == 0) {
            holder.statusTv.setText("Route begin");
        } else if (position == getItemCount() - 1) {
            holder.statusTv.setText("Route end");

        } else {
            holder.statusTv.setText(contact.getStatus());
        }
        // the row's own item, not whichever was bound last
        final AllpointDTO clicked = contact;
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read from the row's displayed text, not from the item. So the
                // first and last rows pass "Route begin" and "Route end" on to the detail page.
                String status = ((TextView) v.findViewById(R.id.statusTv)).getText().toString().trim();
                session.setdetails(clicked.getDate(), clicked.getAssets_id(), clicked.getLati(), clicked.getLongi(), clicked.getDevice_id(), clicked.getSpeed(), clicked.getAddress(), status);


                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing detail screen
                // in the task instead of stacking a second one on top.
                context.startActivity(new Intent(context, ViewDetailspageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }

    @Override
    public int getItemCount() {
        return contact_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView statusTv, assetsnameTv, dateTv;
        ImageView imageview, markerim;
        View view;

        /**
         * The views are looked up once here, so binding does not search the row hierarchy each
         * time.
         */
        public MyViewHolder(View view) {
            super(view);
            assetsnameTv = (TextView) view.findViewById(R.id.assetnamee);
            dateTv = (TextView) view.findViewById(R.id.date);
            statusTv = (TextView) view.findViewById(R.id.statusTv);
            markerim = (ImageView) view.findViewById(R.id.markerim);
            this.view = view;

        }

    }
}
