/*
 * Activity showing the purchase list for the alert whose id arrives in the "alert_id" extra. A
 * PurchaseAlertList presenter holds the data and fires "mainDataLoaded" and "listChanged" property
 * events. The activity answers each one by copying the presenter's display list into the adapter
 * and adding a "no items" footer when the count is zero. Header and item cells call back through
 * the interfaces this class implements. The header opens the search screen, whose result adds
 * items. Item cells switch status, or hide an item after a confirm dialog.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import app.ui.RegpurchaseAdapter;

public class AlertRegpurchase extends BaseDrawerActivity implements AlertRegpurchaseHeaderCellLayout.SearchScreenCallback, 
			AlertRegpurchaseItemCellLayout.RemoveItemCallback, AlertRegpurchaseItemCellLayout.SwitchStatusCallback, 
			AlertRegpurchaseItemCellLayout.BuyOnPurchaseCallback {	
	/**
	 * Passed to the presenter for loading and hiding, and to the search screen as "reminderId".
	 */
	private String alertId;
	private RegpurchaseAdapter adapter;
	private PurchaseAlertList presenter;
	private PropertyChangeListener listener;
	private AlertRegpurchaseHeaderCellLayout headerCell;
	private AlertRegpurchaseFooterCellLayout footerCell;

	@Override
	public void openSearchScreen() {
		Intent intent = new Intent(this, AlertRegpurchaseSearch.class);
		String searchIndex = presenter.getSearchIndex();
	    intent.putExtra("searchIndex", searchIndex);
	    intent.putExtra("reminderId", alertId);
	    // Request code 1001 is the one onActivityResult handles.
	    startActivityForResult(intent, 1001);
	}
	
	public void removeItem(String asin) {
		presenter.hideItem(alertId , asin);
	}
	
	@Override
	public void switchStatus(String asin, String newStatus) {		
		presenter.updatePurchase(asin, newStatus);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is re-shown for every result, cancelled ones included, before the request
        // code is checked.
        showHeader();
		switch (requestCode) {
      	case 1001:
		    if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK, data is expected to carry the "addedList" extra as a serializable
				// list.
				ArrayList addedItems = (ArrayList)data.getSerializableExtra("addedList"); 
				presenter.addNewItems(addedItems);
				//リストが空のときのFooter表示
				if (presenter.getTotalCount() == 0) {
					listView.addFooterView(footerCell);		
				} else {
					listView.removeFooterView(footerCell);
				}
				adapter.replaceItems(presenter.getDisplayList());
		    }
		    break;
    	}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide the tool_bar, hidingHeader and ListView ids looked up below.
		setContentView(R.layout.alert_regsold);

		// appContext, toolbar, headerLayout, listView and requestQueue are fields of
		// BaseDrawerActivity, not of this class.
		appContext = this;
		
		Intent intent = getIntent();
		alertId = (String)intent.getSerializableExtra("alert_id");
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle("購入一覧");
		setSupportActionBar(toolbar);
		setupDrawer();
		headerLayout = (LinearLayout) findViewById(R.id.hidingHeader);
		
		adapter = new RegpurchaseAdapter(this, R.layout.alert_regpurchase_item, new ArrayList<>());
		adapter.setAlertRegpurchase(this);
		listView = (ObservableListView)findViewById(R.id.ListView);
        // The header is added before setAdapter; older platform ListViews accepted header views
        // only before an adapter was set.
        headerCell = (AlertRegpurchaseHeaderCellLayout)getLayoutInflater().inflate(R.layout.alert_regpurchase_header, null);
        headerCell.initialize(this);
		listView.addHeaderView(headerCell);
		listView.setAdapter(adapter);
		listView.setScrollViewCallbacks(this);
		
		// The presenter sends its network calls through this activity's requestQueue.
		presenter = new PurchaseAlertList(this, requestQueue);
		listener = new PropertyChangeListener() {		    	
	    	@Override
			public void propertyChange(PropertyChangeEvent evt) {
	    		String pn = evt.getPropertyName();
				// The first load also sets the adapter's filter key from the presenter's search
				// index, then shows the footer if getMainCount is 0.
				if (pn.equals("mainDataLoaded")) {
	    			adapter.setFilterKey(presenter.getSearchIndex());
	    			adapter.replaceItems(presenter.getDisplayList());
	    			//Footer Message Display
	    			footerCell = (AlertRegpurchaseFooterCellLayout) getLayoutInflater().inflate(R.layout.alert_regpurchase_footer, null);
	    			footerCell.showNoItemsMessage();
	    			if (presenter.getMainCount() == 0) {
	    				listView.addFooterView(footerCell);		
	    			} else {
	    				listView.removeFooterView(footerCell);
	    			}
	            }
				// Later changes check getTotalCount instead of the main count to decide on the
				// footer.
				if (pn.equals("listChanged")) {
	    			adapter.replaceItems(presenter.getDisplayList());
	    			//Footer Message Display
	    			footerCell = (AlertRegpurchaseFooterCellLayout) getLayoutInflater().inflate(R.layout.alert_regpurchase_footer, null);
	    			footerCell.showNoItemsMessage();
	    			if (presenter.getTotalCount() == 0) {
	    				listView.addFooterView(footerCell);		
	    			} else {
	    				listView.removeFooterView(footerCell);
	    			}	    			
	            }
	        }		            
	    };
	    // The listener is registered before the load is posted, so the first "mainDataLoaded"
	    // event cannot be missed.
	    presenter.addListener(listener);
	    
	    // Posting to the main thread's Handler delays loadRegistrations until onCreate, including
	    // adjustLayoutMargins, has returned.
	    final Handler handler = new Handler();
	    handler.post(new Runnable() {
	        @Override
	        public void run() {
	        	presenter.loadRegistrations(alertId);
	        }
	    });
	    adjustLayoutMargins();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the presenter stops calling into this activity after it is destroyed.
		presenter.removeListener(listener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		analytics.setCurrentScreen(this, "アラート:購入一覧", null);
		// The shared queue is started again on every resume.
		requestQueue.start();
	}
	
	@Override
	public void showRemoveConfirm(String asin, String title) {
		// asin and title travel as fragment arguments, so they survive when the framework
		// recreates the dialog.
		DeleteConfirmDialog dialog = new DeleteConfirmDialog();
	    Bundle bundle = new Bundle();
	    bundle.putString("asin", asin);
	    bundle.putString("title", title);	    
	    dialog.setArguments(bundle);	
	    dialog.show(getFragmentManager(), "deleteConfirmDialog");
	}
	
	/**
	 * Static nested class, because the framework recreates DialogFragments through a no-argument
	 * constructor with no link to an outer instance.
	 */
	public static class DeleteConfirmDialog extends DialogFragment {
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {    	    
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());			
			final String title = getArguments().getString("title");			
			final String asin = getArguments().getString("asin");
			builder.setMessage("「" + title + "」をこのリストから非表示にしますか？")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// OK casts the host activity to AlertRegpurchase and asks it to hide the item;
					// Cancel does nothing beyond closing the dialog.
					public void onClick(DialogInterface dialog, int id) {			
						((AlertRegpurchase)getActivity()).removeItem(asin);
					}
				})
				.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {						
					}
				});
			
			return builder.create();
		}
	}
}
