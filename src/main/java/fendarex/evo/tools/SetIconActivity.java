/*
 * Lets the user pick one of their devices in a spinner and give it an icon chosen from a
 * three-column grid. onCreate first wires the grid's select listener, then starts two independent
 * requests. getDeviceList pages through the asset list into objectlist and attaches DeviceAdapter
 * to the spinner after the last page. getIcons fills arraylist for the Addiconadapter grid.
 * Tapping an icon sends the selected device's id and the icon's name through updateIcon, and the
 * server's msg is shown in a dialog. showError and showInformation serve all three requests.
 */
package fendarex.evo.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.mofeldto.IconDTO;
import fendarex.evo.mofeldto.ObjectDTO;
import fendarex.evo.object.Addiconadapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

public class SetIconActivity extends Activity {
	/**
	 * Paging state for getDeviceList: total is the latest total_pages, and curentpage is the page
	 * the next request asks for, starting at 1.
	 */
	int total;
	int curentpage = 1;
	private SessionManager session;
	/**
	 * Every device from all groups and pages, flattened in response order; spinner positions index
	 * it directly.
	 */
	private ArrayList<ObjectDTO> objectlist;
	/**
	 * Given as the same instance to Addiconadapter, so adding to it and notifying refreshes the
	 * grid.
	 */
	private ArrayList<IconDTO> arraylist;
	private DeviceAdapter adapter;
	private Addiconadapter iconAdapter;
	private Spinner devicespin;
	private RecyclerView iconrecycler;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_icon_activity);
		session = new SessionManager(this);
		objectlist = new ArrayList<ObjectDTO>();
		arraylist = new ArrayList<IconDTO>();
		adapter = new DeviceAdapter();
		iconAdapter = new Addiconadapter(this, arraylist);
		iconAdapter.setSelectIconListener(new Addiconadapter.SelectIconListener() {
			@Override
			public void selectedIcon(IconDTO iconDTO, View v) {
				// A Spinner reports -1 while it has no adapter or no items, so until the device
				// list is in, a tap only shows this toast.
				if (devicespin.getSelectedItemPosition() < 0) {
					Toast.makeText(SetIconActivity.this, "Please select device", Toast.LENGTH_SHORT).show();
				} else {
					// The spinner position is a valid index into objectlist because DeviceAdapter
					// draws objectlist in order.
					updateIcon(objectlist.get(devicespin.getSelectedItemPosition()).getDevice_id(), iconDTO.getName());
				}
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Looked up after the icon listener is set; this works because the listener reads
		// devicespin only when an icon is tapped.
		devicespin = (Spinner) findViewById(R.id.devicespin);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		iconrecycler = (RecyclerView) findViewById(R.id.iconrecycler);
		iconrecycler.setLayoutManager(new GridLayoutManager(this, 3));
		iconrecycler.setAdapter(iconAdapter);
		// Both requests run at once on separate queues; neither waits for the other.
		getDeviceList();
		getIcons();
	}

	/**
	 * Used by all three requests, so it also hides the bar, which getIcons never shows. An error
	 * of a type not listed leaves message null.
	 */
	private void showError(VolleyError error) {
		error.printStackTrace();
		progressBar.setVisibility(View.GONE);
		String message = null;
		if (error instanceof NetworkError) {
			message = "Please check your internet connection";
		} else if (error instanceof ServerError) {
			message = "The server could not be found. Please try again after some time!!";
		} else if (error instanceof AuthFailureError) {
			message = "Please check your internet connection";
		} else if (error instanceof ParseError) {
			message = "Parsing error! Please try again after some time!!";
		} else if (error instanceof NoConnectionError) {
			message = "Please check your internet connection";
		} else if (error instanceof TimeoutError) {
			message = "Connection Timeout! Please check your internet connection.";
		}
		showInformation(message);
	}

	private void showInformation(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SetIconActivity.this).setTitle("Information").setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.create().show();
	}

	/**
	 * Same paging scheme as the objects screen, but it keeps only device_id and assets_name per
	 * asset and drops the grouping. Example: total_pages 2 sends page 1, then page 2, then
	 * attaches the adapter.
	 */
	private void getDeviceList() {
		progressBar.setVisibility(View.VISIBLE);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, ApiHelper.FETCH_ASSETS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.e("Assets", response);
							JSONObject jsonObj = new JSONObject(response);
							total = jsonObj.getInt("total_pages");
							if (jsonObj.has("groups")) {
								JSONArray obj = jsonObj.getJSONArray("groups");
								for (int i = 0; i < obj.length(); i++) {
									JSONArray assets = obj.getJSONObject(i).getJSONObject("assets_list").getJSONArray("assets");
									for (int p = 0; p < assets.length(); p++) {
										JSONObject asset = assets.getJSONObject(p);
										ObjectDTO objectDTO = new ObjectDTO();
										objectDTO.setDevice_id(asset.getString("device_id"));
										objectDTO.setAssets_name(asset.getString("assets_name"));
										objectlist.add(objectDTO);
									}
								}
								// The adapter is set only after the last page, so the spinner gets
								// its first selected item only then.
								if (total == curentpage) {
									devicespin.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									progressBar.setVisibility(View.GONE);
								} else {
									// Incremented before the call because getParams reads
									// curentpage when the request is built.
									curentpage++;
									getDeviceList();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError(error);
			}
		}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", session.getcreatelogin().get("userid"));
				params.put("page", curentpage + "");
				return params;
			}
		};

		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		queue.add(postRequest);
	}

	/**
	 * Posts an empty form to FETCH_ICONS. Each row's assets_cat_image and assets_cat_name become
	 * an IconDTO with an empty third value, appended after any icons already in the list.
	 */
	private void getIcons() {
		StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.FETCH_ICONS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.e("HOME_PRODUCT_URL", response);
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.has("rows")) {
								JSONArray jsonArray = jsonObj.getJSONArray("rows");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonChildNode = jsonArray.getJSONObject(i);
									arraylist.add(new IconDTO(jsonChildNode.getString("assets_cat_image"), jsonChildNode.getString("assets_cat_name"), ""));
								}
								// One refresh after all rows are added.
								iconAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return new HashMap<String, String>();
			}
		};
		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		queue.add(postRequest);
	}

	/**
	 * Posts user_id, device_id and the icon name as assets_cat_name, then shows the server's msg
	 * in the Information dialog. The bar stays up until the reply or error.
	 */
	private void updateIcon(final String deviceId, final String iconName) {
		progressBar.setVisibility(View.VISIBLE);
		StringRequest postRequest = new StringRequest(Request.Method.POST, ApiHelper.UPDATE_ICON,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressBar.setVisibility(View.GONE);
						try {
							Log.e("SetIcon", response);
							showInformation(new JSONObject(response).getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", session.getUserId());
				params.put("device_id", deviceId);
				params.put("assets_cat_name", iconName);
				return params;
			}
		};
		RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
		queue.add(postRequest);
	}

	/**
	 * Spinner adapter over objectlist: each row inflates history_device_row and shows the asset
	 * name. getItem and getItemId carry no data, so callers map a position to objectlist
	 * themselves.
	 */
	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return objectlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) SetIconActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vc = vi.inflate(R.layout.history_device_row, null);
			TextView devicenameTv = (TextView) vc.findViewById(R.id.devicenameTv);
			devicenameTv.setText(objectlist.get(position).getAssets_name());
			return vc;
		}
	}
}
