/*
 * Holds purchase items in two lists, newly added items and loaded main items, and issues the list,
 * status and hide requests to the server. Each request method shows a progress dialog, sets
 * loading, and posts a task to a Handler. The task's listeners then edit the lists and fire
 * mainDataLoaded or listChanged through changeSupport to registered listeners. getDisplayList
 * flattens both lists for display, adding a header and a separator.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import app.ui.AppPrefs;
import model.PurchaseItem2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.android.volley.RequestQueue;

public class PurchaseAlertList
{
	/**
	 * Set true when a request starts and cleared by that request's listener on success or error.
	 * Nothing here blocks another request while it is true.
	 */
	public boolean loading;
	
	public String currentStatus;
	
	public String getSearchIndex()
	{
		return searchIndex;
	}

	/**
	 * Empty until a list load with status ok stores the server's search_index.
	 */
	String searchIndex;
	
	Context context;
	
	RequestQueue requestQueue;
	
	final PropertyChangeSupport changeSupport;
	
	public PurchaseAlertList(Context context, RequestQueue requestQueue)
	{
		this.requestQueue = requestQueue;
		this.context = context;
		this.searchIndex = "";
		this.changeSupport = new PropertyChangeSupport(this);
		this.loading = false;

		mainItems = new ArrayList();
		newItems = new ArrayList();
		currentStatus = "";
	}
	
	public void addListener(PropertyChangeListener listener)
	{
	    changeSupport.addPropertyChangeListener(listener);
	}
	
	public void removeListener(PropertyChangeListener listener)
	{
	    changeSupport.removePropertyChangeListener(listener);
	}
	
	/**
	 * Filled by list loads; it is package-private so LoadListSuccessListener can append to it.
	 */
	ArrayList mainItems;
	
	private ArrayList newItems;
	
	/**
	 * Compares item2 to item1, so larger saleDate strings sort first, ignoring case; B comes
	 * before A.
	 */
	private static Comparator ITEM_COMPARATOR = new Comparator()
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareItems((PurchaseItem2)o1, (PurchaseItem2)o2);
		}
		
		public int compareItems(PurchaseItem2 item1, PurchaseItem2 item2)
		{
			return item2.saleDate.compareToIgnoreCase(item1.saleDate);
		}
	};
	
	/**
	 * Null is ignored. The whole newItems list is resorted after each addition, and mainItems is
	 * never sorted here.
	 */
	public void addNewItems(ArrayList addItems)
	{
		if (addItems != null)
		{
			newItems.addAll(addItems);
			Collections.sort(newItems, ITEM_COMPARATOR);
		}
	}
	
	/**
	 * Searches newItems first and mainItems only when newItems has no match. At most one item is
	 * removed, the first with that asin. Each remove during iteration is followed at once by
	 * break, so the iterator is not used again.
	 */
	public void removeItem(String asin)
	{
		boolean deleted = false;
		
		if (newItems.size() > 0)
		{
			for (Iterator it = newItems.iterator(); it.hasNext();)
			{
				PurchaseItem2 item = (PurchaseItem2)it.next();
				if (item.asin.equals(asin))
				{
					newItems.remove(item);
					deleted = true;
					break;
				}
			}
		}
		
		if (deleted == false)
		{
			if (mainItems.size() > 0)
			{
				for (Iterator it = mainItems.iterator(); it.hasNext();)
				{
					PurchaseItem2 item = (PurchaseItem2)it.next();
					if (item.asin.equals(asin))
					{
						mainItems.remove(item);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same search order as removeItem: the first match in newItems, otherwise the first
	 * in mainItems, gets the new status.
	 */
	public void updateStatus(String asin, String status)
	{
		boolean updated = false;
		
		if (newItems.size() > 0)
		{
			for (Iterator it = newItems.iterator(); it.hasNext();)
			{
				PurchaseItem2 item = (PurchaseItem2)it.next();
				if (item.asin.equals(asin))
				{
					item.status = status;
					updated = true;
					break;
				}
			}
		}
		
		if (updated == false)
		{
			if (mainItems.size() > 0)
			{
				for (Iterator it = mainItems.iterator(); it.hasNext();)
				{
					PurchaseItem2 item = (PurchaseItem2)it.next();
					if (item.asin.equals(asin))
					{
						item.status = status;
						break;
					}
				}
			}
		}
	}
	
	int getTotalCount()
	{
		return mainItems.size() + newItems.size();
	}
	
	/**
	 * Builds a fresh list: a header when newItems is non-empty, then the new items, a blank
	 * separator only when both lists have items, then the main items. For example, 2 new and 3
	 * main items give 7 rows, while 0 new and 3 main give just those 3.
	 */
	public ArrayList getDisplayList()
	{
		ArrayList all = new ArrayList();
		PurchaseItem2 header = new PurchaseItem2();
		header.asin = "";
		header.hide = "0";
		header.img = "";
		header.jdate = "";
		header.saleDate = "";
		header.title = "今回追加された商品";
		header.url = "";
		header.rurl = "";
		header.status = "";
		PurchaseItem2 separator = new PurchaseItem2();
		separator.asin = "";
		separator.hide = "0";
		separator.img = "";
		separator.jdate = "";
		separator.saleDate = "";
		separator.title = "";
		separator.url = "";
		separator.rurl = "";
		separator.status = "";

		if (newItems.size() > 0)
		{
			all.add(header);
		}
		
		all.addAll(newItems);
		
		if (mainItems.size() > 0 && newItems.size() > 0)
		{
			all.add(separator);
		}
		
		all.addAll(mainItems);
		
		return all;		
	}
	
	int getMainCount()
	{
		return mainItems.size();
	}
	
	public void loadRegistrations(String reminderId)
	{
		Map params = new HashMap();
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		params.put("reminder_id", reminderId);
		String url = AppPrefs.getBaseUrl() + "/appapi_regpurchase620/index/";
		ProgressDialog progress = new ProgressDialog(context);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage("Loading...");
		progress.show();
		loading = true;
		
	  // Posting defers run to this thread's looper, so the request is queued after this method
	  // returns and the dialog is already showing.
	  new Handler().post(new LoadListTask(this, url, params, progress));
	}
	
	public void updatePurchase(String asin, String buyType)
	{
		Map params = new HashMap();
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		params.put("asin", asin);
		String url = "";
		// Only 999, 1 and 0 map to a url; any other buyType leaves url empty.
		switch (buyType)
		{
		case "999":
			url = AppPrefs.getBaseUrl() + "/appapi_purchase/to_unnecessary/";
			break;
		case "1":
			url = AppPrefs.getBaseUrl() + "/appapi_purchase/to_already/";
			break;
		case "0":
			url = AppPrefs.getBaseUrl() + "/appapi_purchase/to_yet/";
			break;
		}
		ProgressDialog progress = new ProgressDialog(context);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage("Loading...");
		progress.show();		
		loading = true;
		
		// buyType travels as the task's choice. The success listener removes the item for 999 and
		// otherwise stores buyType as the item's status.
		new Handler().post(new UpdateStatusTask(this, url, params, buyType, asin, progress));
	}
	
	public void hideItem(String reminderId, String asin)
	{
		Map params = new HashMap();
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		params.put("reminder_id", reminderId);
		params.put("asin", asin);
		
		String url = AppPrefs.getBaseUrl() + "/appapi_regpurchase620/hide/";
		ProgressDialog progress = new ProgressDialog(context);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage("Loading...");
		progress.show();		
		loading = true;	
		
		new Handler().post(new HideItemTask(this, url, params, asin, progress));
	}
	
	
	
}
