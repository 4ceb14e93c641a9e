/*
 * Drives a purchase-management screen that lists items in three status tabs (yet, already,
 * unnecessary) plus a search tab, backed by a PurchaseAlertStore. The anonymous PurchaseAdapter
 * subclass turns user actions into changes to the activity's tab, filter and sort fields. It then
 * either asks the store to load or search, or edits the shown list in place. The store reports
 * finished loads through a PropertyChangeListener, which pushes the matching list into the
 * adapter. Status moves are posted to the server through Volley and applied to the store's memory
 * at once, so the screen changes before any response arrives.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.PurchaseItem;
import org.json.JSONObject;
import app.ui.AppPrefs;
import app.ui.ObjectRequest;

public class PurchaseMain extends RecyclerListActivity {
	/**
	 * List handed to the adapter's constructor; onMoveItem removes rows from it and the side-label
	 * toggle reads rows from it by adapter position.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Current tab, one of yet, already, unnecessary or search; it picks which store list is
	 * fetched and whether a move slides the row out or just changes it.
	 */
	private String tab = "yet";
	/**
	 * Filter passed to the store getters; onFilterChanged leaves it unchanged for the value
	 * search, and switchTab to search resets it to all.
	 */
	private String filter = "all";
	/**
	 * Sort key for the store getters: sale_desc, sale_asc or change_desc; switchTab sets sale_desc
	 * for yet and search, change_desc for the other tabs.
	 */
	private String sortKey = "sale_desc";
	/**
	 * Keyword, status filter and order are kept from adapter callbacks so applyFilter(false) can
	 * repeat the search on the search tab.
	 */
	private String searchKeyword      = "";
	private String filterText   = "";
	private String sortOrder = "desc";
	private PurchaseAdapter listAdapter;
	private PurchaseAlertStore repository;
	/**
	 * Kept in a field so onDestroy can unregister the same instance from the store.
	 */
	private PropertyChangeListener dataChangeListener;
	private Animation slideOutLeftAnimation;
	private Animation slideOutRightAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_main);
		// Initialize header
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle("購入管理");
		setSupportActionBar(toolbar);
		headerLayout=(LinearLayout)findViewById(R.id.hidingHeader);
		setupDrawer();

		slideOutLeftAnimation  = AnimationUtils.loadAnimation(this,R.anim.push_out_left);
		slideOutRightAnimation = AnimationUtils.loadAnimation(this,R.anim.push_out_right);
		repository = new PurchaseAlertStore(this,requestQueue);
		repository.setApp(app);
		(listAdapter = new PurchaseAdapter(items) {
			@Override
			protected void onSearch(final String keyword,final String status,final String order) {
				// Posted to the main looper so the adapter is updated after the current callback
				// returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						listAdapter.setMode(tab);
						// Only asc maps to sale_asc; any other order value maps to sale_desc.
						if (order.equals("asc"))
							sortKey="sale_asc";
						else
							sortKey="sale_desc";
						listAdapter.setSortKey(sortKey);
						listAdapter.setKeyword(keyword);
						listAdapter.setSortDirection(order);
						listAdapter.setStatusFilter(status);
						// run the search
						repository.search(keyword,status,order);
						listAdapter.setFilter(filter);
						listAdapter.notifyDataSetChanged();
					}
				});
			}
			@Override
			protected void onKeywordFocusLost(View v,String keyword) {
				// hide virtual keyboard
				InputMethodManager methodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				methodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Stored so a later applyFilter(false) searches with this keyword.
				searchKeyword=keyword;
				listAdapter.setKeyword(keyword);
			}
			@Override
			protected void onMoveAll(final String status) {
				String asins=listAdapter.getSelectedIds();
				// An empty id string shows a message asking for a selection; otherwise the confirm
				// dialog carries status and ids, and nothing moves unless OK is pressed there.
				if (asins.equals("")) {
					MessageDialog messageDialog=new MessageDialog();
					Bundle args=new Bundle();
					args.putString("message","一括処理する商品を選択してください");
					messageDialog.setArguments(args);
					messageDialog.show(getFragmentManager(),"errorDialog");
				} else {
					MoveAllConfirmDialog confirmDialog=new MoveAllConfirmDialog();
					Bundle args=new Bundle();
					args.putString("status", status);
					args.putString("asins", asins);
					confirmDialog.setArguments(args);
					confirmDialog.show(getFragmentManager(),"moveAllConfirmDialog");
				}
			}
			@Override
			protected void onMoveItem(final View view,final int position,final String status,final String asin,final String direction) {
				// send the status change to the server
				sendStatusUpdate(status,asin);
				// Position may be out of range by now; an IndexOutOfBoundsException skips only the
				// view update, while the server post above and the store move below still run.
				try {
					// update the list view
					if (tab.equals("search")) {
						listAdapter.moveItem(position,status,repository);
						listAdapter.notifyItemChanged(position);
					} else {
						if (direction.equals("left"))
							view.startAnimation(slideOutLeftAnimation);
						else
							view.startAnimation(slideOutRightAnimation);
						items.remove(position);
						listAdapter.notifyItemRemoved(position);
					}
				} catch (IndexOutOfBoundsException e) {
				}
				// Moves the item in the store's memory from the current tab to the new status, so
				// lists later read from the store show the move.
				repository.moveItems(asin,tab,status);
			}
			@Override
			protected void onItemAction(final View view,final int position,String action) {
				super.onItemAction(view,position,action);
				// throttling
				view.setEnabled(false);
				// Re-enables the tapped view after 500 ms, so repeat taps within that window are
				// ignored.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				},500);
				// Sort actions re-query through changeSort; tab actions switch tab and then pass a
				// filter to onFilterChanged, which calls applyFilter(true).
				switch (action) {
					// sort changed event
					case "sortSaleDesc":
						changeSort("sale_desc");
						break;
					case "sortSaleAsc":
						changeSort("sale_asc");
						break;
					case "sortChangeDesc":
						changeSort("change_desc");
						break;
					// tab changed event
					case "tabYet":
						switchTab("yet");
						onFilterChanged("all");
						break;
					case "tabAlready":
						switchTab("already");
						onFilterChanged("all");
						break;
					case "tabUnnecessary":
						switchTab("unnecessary");
						onFilterChanged("all");
						break;
					case "tabSearch":
						switchTab("search");
						// The search value leaves filter untouched, and applyFilter(true) on the
						// search tab shows an empty list until a search runs.
						onFilterChanged("search");
						break;
					// item side label checked event
					case "":
						// An empty action toggles the row's selected flag: 1 becomes 0, any other
						// value becomes 1.
						PurchaseItem i=(PurchaseItem)items.get(position);
						if (i.selected.equals("1"))
							i.selected="0";
						else
							i.selected="1";
						// refresh the toggled row
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								listAdapter.notifyItemChanged(position);
							}
						});
						break;
					case "selectAll":
						// Sets every row's selection state through the adapter, then redraws the
						// whole list on a later RecyclerView pass.
						listAdapter.setSelectedState("1");
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								listAdapter.notifyDataSetChanged();
							}
						});
						break;
					case "deselectAll":
						listAdapter.setSelectedState("0");
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								listAdapter.notifyDataSetChanged();
							}
						});
						break;
				}
			}
			@Override
			protected void onFilterChanged(String value) {
				// For search, filter and sortKey keep what switchTab set; every value still
				// reaches applyFilter(true).
				if (value.equals("search")) {
					// ignore
				} else {
					filter=value;
					listAdapter.setFilter(filter);
					listAdapter.setSortKey(sortKey);
				}
				applyFilter(true);
			}
			@Override
			protected void onSortChanged(String value) {
				// sortOrder keeps the raw direction for repeat searches, while sortKey maps it to
				// sale_asc or sale_desc.
				sortOrder = value;
				if (value.equals("asc"))
					sortKey = "sale_asc";
				else
					sortKey = "sale_desc";
				listAdapter.setSortDirection(value);
				listAdapter.setSortKey(sortKey);
			}
			@Override
			protected void onStatusChanged(String value) {
				// Kept so applyFilter(false) searches with this status filter.
				filterText   = value;
				listAdapter.setStatusFilter(value);
			}
			@Override
			protected void onOpenLink(int position,String url,String imageUrl) {
				// Opens the link in InternalWeb when the preference is internal; otherwise any app
				// that can view the URI handles it. NEW_TASK lets startActivity run from
				// appContext even when it is not an activity context.
				if (AppPrefs.getWebTarget(appContext).equals("internal")) {
					Intent intent = new Intent(appContext,InternalWeb.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url",url);
					appContext.startActivity(intent);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				}
			}
		}).setPurchaseMain(this);
		// initialize listAdapter's properties
		listAdapter.setMode(this.tab);
		listAdapter.setFilter(this.filter);
		listAdapter.setSortKey(this.sortKey);
		// setup RecyclerView
		recyclerView=(RecyclerView)findViewById(R.id.ListView);
		setupRecyclerView(listAdapter);
		// create data change listener
		dataChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String propertyName = event.getPropertyName();
				if (propertyName.equals("alreadyDataLoaded"))
					listAdapter.setItems(repository.getAlreadyItems(sortKey,filter),"already");
				if (propertyName.equals("yetDataLoaded"))
					listAdapter.setItems(repository.getYetItems(sortKey,filter),"yet");
				if (propertyName.equals("unnecessaryDataLoaded"))
					listAdapter.setItems(repository.getUnnecessaryItems(sortKey,filter),"unnecessary");
				if (propertyName.equals("resultDataLoaded"))
					listAdapter.setItems(repository.getSearchResults(),"result");
			}
		};
		repository.addListener(dataChangeListener);
		// show barcode scanner button when enabled
		final Button barcodeButton=(Button)findViewById(R.id.barcodeButton);
		// The scanner button is shown and wired only when app.count equals 1; otherwise it keeps
		// its layout visibility.
		boolean showScanner=(app.count==1)?true:false;
		if (showScanner) {
			barcodeButton.setVisibility(View.VISIBLE);
			barcodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// throttling
					disableTemporarily(1000,v);
					// start BarcodeActivity
					Intent intent=new Intent(PurchaseMain.this,BarcodeScanner.class);
					intent.putExtra("scanMode","search");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PurchaseMain.this.startActivity(intent);
				}
			});
		}
		// Posted so the first load for the default tab starts after onCreate returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// begin async loading
				repository.loadOrNotify(tab);
			}
		});
		adjustLayoutMargins();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the store no longer calls into this activity's adapter after it is
		// destroyed.
		repository.removeListener(dataChangeListener);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// push screen name to analytics server
		analytics.setCurrentScreen(this,"購入管理",null);
		// reload items
		if (app.isPending) {
			app.isPending=false;
			switchTab(tab);
		}
		// Restarts the shared Volley queue on each resume.
		requestQueue.start();
	}
	/**
	 * Clears app.isPending. Status tabs always refetch from the store whatever the flag; on the
	 * search tab true only shows an empty list, and false repeats the last search with the stored
	 * keyword, status filter and order.
	 */
	private void applyFilter(boolean sendRequest) {
		app.isPending=false;
		switch (tab) {
			case "yet":
				reloadYet();
				break;
			case "already":
				reloadList();
				break;
			case "unnecessary":
				reloadUnnecessary();
				break;
			case "search":
				if (sendRequest) {
					// show an empty list
					listAdapter.setItems(new ArrayList(),tab);
				} else {
					repository.search(searchKeyword,filterText,sortOrder);
				}
				break;
			default:
				break;
		}
	}
	private void reloadList() {
		repository.fetchList(tab);
	}
	private void reloadUnnecessary() {
		repository.fetchList(tab);
	}
	private void reloadYet() {
		repository.fetchList(tab);
	}
	/**
	 * Sets the sort key and refetches; on the search tab applyFilter(false) re-runs the search.
	 */
	public void changeSort(String sortName) {
		sortKey=sortName;
		listAdapter.setSortKey(sortKey);
		applyFilter(false);
	}
	/**
	 * asins holds a single id from onMoveItem or the id string from getSelectedIds for bulk moves;
	 * both go in one asin parameter.
	 */
	public void sendStatusUpdate(String status,String asins) {
		// set paramaters to send
		Log.d("dbg","appuid="+AppPrefs.getOrCreateUserId(appContext));
		final Map <String,String>params=new HashMap <String,String>();
		params.put("appuid",AppPrefs.getOrCreateUserId(appContext));
		params.put("asin",asins);
		final String url;
		// Any status other than yet or already posts to the to_unnecessary endpoint.
		if (status.equals("yet"))
			url=AppPrefs.getBaseUrl()+"/appapi_purchase/to_yet/";
		else if (status.equals("already"))
			url=AppPrefs.getBaseUrl()+"/appapi_purchase/to_already/";
		else
			url=AppPrefs.getBaseUrl()+"/appapi_purchase/to_unnecessary/";
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Request<JSONObject>request=new ObjectRequest(Request.Method.POST,url,params,
								new Response.Listener <JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											// reload data
											listAdapter.notifyDataSetChanged();
										} catch (Exception e) {
											// data parsing error
											Toast.makeText(appContext,"通信データエラー",Toast.LENGTH_SHORT).show();
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// network error
										Log.d("dbg","VOLLEYERROR:"+error.toString());
										Toast.makeText(appContext,"通信エラー",Toast.LENGTH_LONG).show();
									}
								}
						);
				// Timeout and retry count come from AppPrefs; with a backoff multiplier of 1.0,
				// Volley doubles the timeout on each retry, so a first timeout T becomes 2T on the
				// first retry.
				request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,AppPrefs.retryCount,1.0f));
				requestQueue.add(request);
			}
		});
	}
	/**
	 * The search tab resets sort, filter and the adapter's search fields at once and clears the
	 * list without loading. Status tabs pick their default sort and load on a later main-loop
	 * pass.
	 */
	public void switchTab(String tabName) {
		this.tab=tabName;
		if (tab.equals("search")) {
			this.sortKey="sale_desc";
			this.filter="all";
			// initialize listAdapter
			listAdapter.setMode(this.tab);
			listAdapter.setKeyword("");
			listAdapter.setSortDirection("desc");
			listAdapter.setStatusFilter("");
			listAdapter.clearItems();
			return;
		}
		if (tabName.equals("yet"))
			this.sortKey="sale_desc";
		else
			this.sortKey="change_desc";
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listAdapter.setMode(tab);
				listAdapter.setSortKey(sortKey);
				if (!tab.equals("search")) {
					// load data
					repository.loadOrNotify(tab);
				}
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Used after a confirmed bulk move: updates the store's memory, then gives the adapter the
	 * store's list for the current tab without waiting for the server.
	 */
	private void reloadTab(String status,String asin) {
		// move items in memory
		repository.moveItems(asin,tab,status);
		// notify changed data to listAdapter
		switch (tab) {
			case "yet":
				listAdapter.setItems(repository.getYetItems(sortKey,filter),"yet");
				break;
			case "already":
				listAdapter.setItems(repository.getAlreadyItems(sortKey,filter),"already");
				break;
			case "unnecessary":
				listAdapter.setItems(repository.getUnnecessaryItems(sortKey,filter),"unnecessary");
				break;
			case "search":
				listAdapter.setItems(repository.getSearchResults(),"result");
				break;
		}
	}
	/**
	 * Shows the message argument with an OK button that only closes the dialog.
	 */
	public static class MessageDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setMessage(getArguments().getString("message"))
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int id) {
									// do nothing
								}
							}
					);
			return builder.create();
		}
	}
	/**
	 * Confirms a bulk move; status and asins come from the arguments set in onMoveAll.
	 */
	public static class MoveAllConfirmDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			final String status=getArguments().getString("status");
			final String asins=getArguments().getString("asins");
			String message="";
			// Any status other than yet or already is worded as unnecessary, matching the endpoint
			// choice in sendStatusUpdate.
			if (status.equals("yet"))
				message="選択された商品を全て購入予定にします";
			else if (status.equals("already"))
				message="選択された商品を全て購入済にします";
			else
				message="選択された商品を全て不要にします";
			builder.setMessage(message)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int id) {
									// The dialog is shown from PurchaseMain's fragment manager, so
									// its activity is a PurchaseMain.
									PurchaseMain ownerActivity=(PurchaseMain)getActivity();
									// The server post and the local store move both run here; the
									// list refresh does not wait for the response.
									ownerActivity.sendStatusUpdate(status,asins);
									ownerActivity.reloadTab(status,asins);
								}
							}
					)
					.setNegativeButton("キャンセル",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int id) {
									// do nothing
								}
							}
					);
			return builder.create();
		}
	}
}
