/*
 * Binds a list of IconDTO entries to a RecyclerView, loads each icon's image with Picasso and
 * passes the tapped entry to a registered listener. The adapter keeps the very list object it is
 * given, so items a caller adds to that list appear once the caller notifies the adapter.
 */
package fendarex.evo.object;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fendarex.evo.evotrack.R;
import fendarex.evo.mofeldto.IconDTO;

import java.util.ArrayList;

import utility.SessionManager;

public class Addiconadapter extends  RecyclerView.Adapter<Addiconadapter.MyViewHolder> {
    Context context;
    /**
     * Scratch slot that each bind overwrites; clicks read the view's tag instead, so a later bind
     * cannot change which item a click reports.
     */
    IconDTO contact;
    ArrayList<IconDTO> contact_list;
    SelectIconListener selectIconListener;
    SessionManager session;
    public  Addiconadapter(Context context, ArrayList<IconDTO> contact_list){
        this.context = context;
        this.contact_list = contact_list;

    }

    public void setSelectIconListener(SelectIconListener selectIconListener)
    {
        this.selectIconListener = selectIconListener;
    }
    /**
     * Appends to the shared list without notifying, so the caller must call a notify method
     * afterwards for the new rows to appear.
     */
    public void addIcons(ArrayList<IconDTO> contact_list){
        this.contact_list.addAll(contact_list);
    }
    @Override
    public Addiconadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.addicon_row,parent,false);
        return  new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final Addiconadapter.MyViewHolder holder, int position) {

        contact=contact_list.get(position);
        // An empty URL clears the image the recycled holder showed. A null URL throws here,
        // because length() is called on it. Picasso scales loaded images to 80x80 pixels.
        if(contact.getIconurl().length()>0) {
            Picasso.with(context)
                    .load(contact.getIconurl())
                    .resize(80, 80)
                    .into(holder.imageview);
        } else {
            Picasso.with(context).cancelRequest(holder.imageview);
            holder.imageview.setImageDrawable(null);
        }
        // Tagging the view with this item lets the click listener get back the item most recently
        // bound to this holder.
        holder.imageview.setTag(contact);

        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconDTO iconDTO = (IconDTO) v.getTag();
                // With no listener set, taps are ignored.
                if (selectIconListener != null) {
                    selectIconListener.selectedIcon(iconDTO, v);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return contact_list.size();
    }

    public interface SelectIconListener {
        void selectedIcon(IconDTO iconDTO, View v);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageview,deleteBtn;

        public MyViewHolder(View view) {
            super(view);
            imageview = (ImageView) view.findViewById(R.id.imageview);
        }

    }
}
