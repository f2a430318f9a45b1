/*
 * Shows tracked assets as an expandable list: each group is an ObjectSectionDTO and its rows are
 * the ObjectDTO items from its getAlist(). Each bound row shows the item's name, coordinates,
 * speed, date, driver, a status colour swatch, a panic marker and a check box. A check change is
 * written back into the item and reported to an AssetsCheckListener. The map, information and
 * settings controls first copy the row's details into the shared SessionManager and then start
 * another activity. Tapping a row toggles its popup, and the open or closed state is kept on the
 * item.
 */
package fendarex.evo.object;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fendarex.evo.evotrack.R;
import fendarex.evo.googlemap.LivetrackmapActivity;
import fendarex.evo.helper.ObjectStatusHelper;
import fendarex.evo.mofeldto.ObjectDTO;
import fendarex.evo.mofeldto.ObjectSectionDTO;

import java.util.ArrayList;

import utility.SessionManager;

/**
 * Adapter over a caller-owned list of sections, read by position on every call, so group and child
 * positions index straight into that list.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {

	/**
	 * Stays null until setAssetsCheckListener is called, and while it is null, check changes are
	 * neither stored nor reported.
	 */
	private AssetsCheckListener assetsCheckListener;
	private Context context;
	private ArrayList<ObjectSectionDTO> groups;
	SessionManager session;
	/**
	 * Scratch value that the row click writes before copying it into the item's counter; the item,
	 * not this field, holds each row's popup state.
	 */
	int counter = 0;
	boolean[] checkBoxState;

	/**
	 * The session passed in receives the row details before the map, information and settings
	 * activities are launched.
	 */
	public ExpandListAdapter(Context context, ArrayList<ObjectSectionDTO> groups,SessionManager session) {
		this.context = context;
		this.groups = groups;
		this.session=session;
		checkBoxState = new boolean[groups.size()];

	}

	/**
	 * Compares the status against each ObjectStatusHelper constant in turn and returns the first
	 * matching colour string; an unknown status gives "#000000" (black), and a null status throws
	 * NullPointerException from equals.
	 */
	private String getColorCode(String status) {
		return status.equals(ObjectStatusHelper.Idle) ? ObjectStatusHelper.Idle_Color
				: status.equals(ObjectStatusHelper.OutOfNetwork) ? ObjectStatusHelper.OutOfNetwork_Color
				: status.equals(ObjectStatusHelper.Panic) ? ObjectStatusHelper.Panic_Color
				: status.equals(ObjectStatusHelper.Parked) ? ObjectStatusHelper.Parked_Color
				: status.equals(ObjectStatusHelper.Running) ? ObjectStatusHelper.Running_Color
				: status.equals(ObjectStatusHelper.Trolling) ? ObjectStatusHelper.Trolling_Color
				: "#000000";
	}

	/**
	 * Only replaces the list reference, so the list refreshes when the adapter's
	 * notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList<ObjectSectionDTO> groups) {
		this.groups = groups;
	}

	public void setAssetsCheckListener(AssetsCheckListener checkListener) {
		assetsCheckListener = checkListener;
	}

	/**
	 * Throws IndexOutOfBoundsException for a group or child position outside the current lists.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ObjectDTO> chList = groups.get(groupPosition).getAlist();
		return chList.get(childPosition);
	}

	/**
	 * Replaces the element in the section's own list, so the change shows on the next bind of that
	 * row.
	 */
	public void setChild(int groupPosition, int childPosition,
			ObjectDTO child) {
		groups.get(groupPosition).getAlist().set(childPosition, child);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {

		final ObjectDTO child = (ObjectDTO) getChild(groupPosition,
				childPosition);

		// A recycled row view is reused as is, so every view and listener below is set again on
		// each bind to clear values left from the previous item.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.object_row, null);
		}
	final	Button button = (Button) convertView.findViewById(R.id.settingdBtn);
		final	TextView expandedListItem = (TextView) convertView.findViewById(R.id.expandedListItem);
		final	CheckBox statusiv = (CheckBox) convertView.findViewById(R.id.statusiv);

		final TextView distanceTv = (TextView) convertView
				.findViewById(R.id.distanceTv);
		TextView altitudeTv = (TextView) convertView
				.findViewById(R.id.altitudeTv);
		TextView latlongTv = (TextView) convertView.findViewById(R.id.latlongTv);
		TextView driverTv = (TextView) convertView.findViewById(R.id.driverTv);
		TextView dateTv=(TextView) convertView.findViewById(R.id.date);
		ImageView informationim=(ImageView) convertView.findViewById(R.id.informationim);
		ImageView mapimage=(ImageView) convertView.findViewById(R.id.mapimage);
		final LinearLayout layoutpopup=(LinearLayout) convertView.findViewById(R.id.layoutpopup);
		// Reapplies the popup state kept on the item, so a recycled view does not show another
		// row's popup.
		layoutpopup.setVisibility(child.getCounter() == 1 ? LinearLayout.VISIBLE : LinearLayout.GONE);
		expandedListItem.setText(child.getAssets_name().toString());
		// Latitude and longitude go on two lines, each with a degree sign; for example, 12.5 and
		// 77.1 show as "12.5° " then "77.1°".
		latlongTv.setText(child.getLati().toString() + "°" +" \n"+ child.getLongi().toString() + "°");
		// Altitude is always shown as the fixed text "0m".
		altitudeTv.setText("0m");

		// A blank or whitespace-only driver name hides the driver field.
		if (child.getDriverName().trim().length() > 0) {
			driverTv.setText(child.getDriverName());
			driverTv.setVisibility(TextView.VISIBLE);
		} else {
			driverTv.setVisibility(TextView.GONE);
		}

		distanceTv.setText(child.getSpeed());
		dateTv.setText(child.getLast_date().toString().toUpperCase());
		ImageView status = (ImageView) convertView
				.findViewById(R.id.txtstatus);
		
		Log.d("Rowan",
				child.getAssets_name() + "-?" + child.getColor() + "->"
						+ getColorCode(child.getStatus()));
		// Color.parseColor throws IllegalArgumentException if the colour string cannot be parsed.
		status.setBackgroundColor(Color.parseColor(getColorCode(child
				.getStatus())));

		// The panic marker is visible only when getPanic() is exactly "1".
		if (child.getPanic().equals("1")) {
			convertView.findViewById(R.id.panic).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.panic).setVisibility(View.GONE);
		}

		// The recycled box's old listener is removed before the stored state is set, so binding
		// reports no check change.
		statusiv.setOnCheckedChangeListener(null);
		statusiv.setChecked(child.getIsChecked().equals("true"));

		// tag carries "group@#child" so the listener finds the row's item
		statusiv.setTag(groupPosition + "@#" + childPosition);
		statusiv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (assetsCheckListener != null) {
					// The tag "2@#5", for example, splits into group 2 and child 5, and the item
					// at that position is looked up again.
					String[] pos = ((String) statusiv.getTag()).split("@#");
					ObjectDTO objectDTO = (ObjectDTO) getChild(
							Integer.parseInt(pos[0]), Integer.parseInt(pos[1]));
					// Stores "true" or "false", the same form that binding compares with
					// equals("true").
					objectDTO.setIsChecked(isChecked + "");
					setChild(Integer.parseInt(pos[0]),
							Integer.parseInt(pos[1]), objectDTO);
					// Reports the item's id and the new state after the item has been updated.
					assetsCheckListener.onAssetsChangeListener(
							objectDTO.getId(), isChecked);
				}
			}
		});

		Log.d("TAG", "getChildView: " + child);

		// Each row toggles from its own counter: 0 shows this row's popup and 1 hides it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (child.getCounter() == 0) {
					layoutpopup.setVisibility(LinearLayout.VISIBLE);
					counter = 1;
					child.setCounter(counter);

				} else if (child.getCounter() == 1) {
					layoutpopup.setVisibility(LinearLayout.GONE);
					counter = 0;
					child.setCounter(counter);

				}

			}
		});
		
		mapimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item's details and driver are written to the session before the activity
				// starts, and the other two controls below repeat the same two steps.
				session.setdetails(child.getLast_date(), child.getAssets_name(),
						child.getLati(), child.getLongi(), child.getDevice_id(),child.getSpeed(),child.getAddress(),child.getStatus());
				session.setDriver(child.getDriverName(),child.getDriverImage(),child.getDriverMobile());
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the map activity forward
				// and closes any activities stacked above it.
				context.startActivity(new Intent(
						context,
						LivetrackmapActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP
								));
				
			}
		});

		informationim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				session.setdetails(child.getLast_date(), child.getAssets_name(),
						child.getLati(), child.getLongi(), child.getDevice_id(),child.getSpeed(),child.getAddress(),child.getStatus());
				session.setDriver(child.getDriverName(),child.getDriverImage(),child.getDriverMobile());
				context.startActivity(new Intent(
						context,
						InformationpageActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP
								));
				
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				session.setdetails(child.getLast_date(), child.getAssets_name(),
						child.getLati(), child.getLongi(), child.getDevice_id(),child.getSpeed(),child.getAddress(),child.getStatus());
				session.setDriver(child.getDriverName(),child.getDriverImage(),child.getDriverMobile());
				context.startActivity(new Intent(context, SettingpageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		return convertView;
	}

	/**
	 * The child count is the size of the section's list at the moment of the call.
	 */
	public int getChildrenCount(int groupPosition) {
		ArrayList<ObjectDTO> chList = groups.get(groupPosition).getAlist();
		return chList.size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The title is the group's own name and its number of assets, for example "Name(5)".
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {


		ObjectSectionDTO dto = groups.get(groupPosition);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.objectlist_row, null);
		}

		TextView listTitle = (TextView) convertView.findViewById(R.id.listTitle);



		listTitle.setText(dto.getGroup_name()+"("+dto.getAlist().size()+")");

		View innerlay = convertView
				.findViewById(R.id.listid);

		// Every header gets the same grey background and down-arrow icon, whether or not
		// isExpanded is set.
		innerlay.setBackgroundColor(Color.parseColor("#d3d3d3"));
		listTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.arraw_down_icon ,0);

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Callback that gets an asset's id and its new checked state each time a row's check box
	 * changes while the listener is set.
	 */
	interface AssetsCheckListener {
		public void onAssetsChangeListener(String assetsId, boolean checked);
	}
}
