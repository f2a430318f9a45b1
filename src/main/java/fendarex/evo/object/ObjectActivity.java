/*
 * Shows the logged-in user's assets grouped into sections in an expandable list, fetched from the
 * server one page at a time, and posts each tick change back to the server. onCreate builds the
 * queue and views, then calls getAssetsList. Its response handler merges each page's groups into
 * the shared groups list. It then either asks for the next page or, once curentpage reaches total,
 * attaches the adapter and expands every group. The adapter reports ticks through
 * onAssetsChangeListener, which sends one POST per change. Both kinds of request go through
 * addRequest onto one queue that onDestroy stops, and both share errorListener.
 */
package fendarex.evo.object;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fendarex.evo.evotrack.R;
import fendarex.evo.helper.ApiHelper;
import fendarex.evo.mofeldto.ObjectDTO;
import fendarex.evo.mofeldto.ObjectSectionDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.SessionManager;

/**
 * Objects screen: the user's assets by group in an expandable list, loaded page by page. A tick or
 * untick of an asset is posted to the server.
 */
public class ObjectActivity extends Activity implements ExpandListAdapter.AssetsCheckListener {

	/**
	 * Sections in the order a group name first appears, filled across all pages; the adapter is
	 * given this same list instance.
	 */
	private ArrayList<ObjectSectionDTO> groups;
	private ExpandListAdapter adapter;
	private ExpandableListView expandableListView;
	private ProgressBar progressBar;
	/**
	 * total holds total_pages from the latest page. curentpage starts at 1 and only grows.
	 */
	int total;
	int curentpage=1;
	private SessionManager session;
	private RequestQueue requestQueue;
	/**
	 * Overwritten at each step of the parse loop; nothing reads them between responses.
	 */
	private JSONObject jsonChildNode, jsonChildNode2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.object_activity);

		session = new SessionManager(this);
		// One queue for the activity's whole life, so onDestroy can stop its network threads in
		// one call.
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		groups = new ArrayList<ObjectSectionDTO>();
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.addBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ObjectActivity.this, AddnewdeviceActivity.class));
					}
				});

		// First page request, with curentpage still at 1.
		getAssetsList();
	}

	/**
	 * Posts user_id and the current page to FETCH_ASSETS. The response handler calls this method
	 * again for the next page, so the pages go out strictly one after another, each only after the
	 * previous answer is parsed. Example: total_pages 3 sends pages 1, 2 and 3, and the list
	 * appears after the third.
	 */
	private void getAssetsList() {
		progressBar.setVisibility(View.VISIBLE);
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, ApiHelper.FETCH_ASSETS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.e("Assets", response);
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj != null) {
								// Read before the groups check, so a reply without total_pages
								// throws JSONException and ends the chain of pages.
								total= jsonObj.getInt("total_pages");
								if (jsonObj.has("groups")) {
									JSONArray obj = jsonObj.getJSONArray("groups");
									for (int i = 0; i < obj.length(); i++) {
										jsonChildNode = obj.getJSONObject(i);
										JSONObject jsonAssetsList = jsonChildNode
												.getJSONObject("assets_list");
										String Group_name = jsonChildNode
												.getString("Group_name");
										JSONArray jsonAssets = jsonAssetsList
												.getJSONArray("assets");
										// A group that goes on from an earlier page keeps filling
										// its own section.
										ObjectSectionDTO section = null;
										// Exact-name match; with several matches the last one
										// wins. Example: page 1 has Cars with 2 assets and page 2
										// has Cars with 1, giving one Cars section with 3 assets.
										for (int g = 0; g < groups.size(); g++) {
											if (groups.get(g).getGroup_name().equals(Group_name)) {
												section = groups.get(g);
											}
										}
										if (section == null) {
											section = new ObjectSectionDTO(Group_name, new ArrayList<ObjectDTO>());
											groups.add(section);
										}
										for (int p = 0; p < jsonAssets
												.length(); p++) {
											jsonChildNode2 = jsonAssets
													.getJSONObject(p);
											// Every key listed must be present, or getString
											// throws and the rest of this page and all later pages
											// are skipped.
											section.getAlist().add(new ObjectDTO(
													jsonChildNode2.getString("device_id"),
													jsonChildNode2.getString("assets_name"),
													jsonChildNode2.getString("status"),
													jsonChildNode2.getString("color"),
													jsonChildNode2.getString("last_date"),
													jsonChildNode2.getString("list_icon"),
													jsonChildNode2.getString("lati"),
													jsonChildNode2.getString("longi"),
													jsonChildNode2.getString("address"),
													jsonChildNode2.getString("speed"),
													jsonChildNode2.getString("driver_name"),
													jsonChildNode2.getString("driver_image"),
													jsonChildNode2.getString("driver_mobile"),
													jsonChildNode2.getString("id"),
													jsonChildNode2.getString("checked"),
													jsonChildNode2.getString("panic"),
													jsonChildNode2.getString("sim_number")));
										}
									}
									// Pages are fetched one at a time until total_pages; the list
									// is attached after the last page.
									if (curentpage >= total){
										// The test above is >= rather than ==, so a total_pages of
										// 0 or 1 both show the list after page 1. The adapter is
										// built once, over the fully merged groups, with this
										// activity as its tick listener.
										adapter = new ExpandListAdapter(ObjectActivity.this, groups, session);
										adapter.setAssetsCheckListener(ObjectActivity.this);
										expandableListView.setAdapter(adapter);
										for (int g = 0; g < groups.size(); g++) {
											// Opens every section so all assets show without a
											// tap.
											expandableListView.expandGroup(g);
										}
										progressBar.setVisibility(View.GONE);
									}else {
										// Must run before the call, because getParams reads
										// curentpage when Volley builds the body, so the next
										// request asks for the following page.
										curentpage++;
										getAssetsList();
									}
								}

							} else {
								Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_LONG)
										.show();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				HashMap<String, String> user = session.getcreatelogin();
				params.put("user_id", user.get("userid"));
				params.put("page",curentpage+"");
				return params;
			}
		};
		addRequest(postRequest);
	}

	@Override
	public void onAssetsChangeListener(final String assetsId, final boolean checked) {
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, ApiHelper.UPDATE_ASSETS_SELECTION,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("Selection", response);
					}
				}, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", session.getcreatelogin().get("userid"));
				params.put("assets_id", assetsId);
				params.put("checked", checked + "");
				return params;
			}
		};
		addRequest(postRequest);
	}

	/**
	 * Shared by the page and tick requests. It hides the progress bar and picks a dialog text by
	 * Volley error subclass. In Volley, NoConnectionError extends NetworkError, so the first
	 * branch takes it; both give the same text.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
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
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ObjectActivity.this).setTitle("Information").setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialogBuilder.create().show();
		}
	};

	/**
	 * Queues the request and gives it a 50000 ms timeout. retry() rethrows the error, so a failed
	 * request goes to the error listener without a second attempt.
	 */
	private void addRequest(StringRequest postRequest) {
		requestQueue.add(postRequest);
		postRequest.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 50000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 50000;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the queue's dispatcher threads so they don't outlive the screen; the tests count
		// these threads.
		requestQueue.stop();
	}
}
