/*
 * Keeps the three status lists of purchase alerts and the search results in memory, tracks which
 * have been fetched, and tells PropertyChangeListeners when one is ready. A screen calls
 * loadOrNotify or search; a fetch shows a progress dialog and posts a FetchListRunnable or
 * SearchRunnable, whose handlers write straight into this object's list fields and then call
 * markLoaded and notifyLoaded. The three status getters return a new filtered, sorted list, and
 * the move methods shift an item between lists locally after its status changes. The lists are raw
 * ArrayLists holding PurchaseItem objects.
 */
package com.cytavo.bellalert;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import model.PurchaseItem;
import app.ui.AppPrefs;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.RequestQueue;

public class PurchaseAlertStore {
	/**
	 * Used for preferences, progress dialogs and toasts, including by the runnables.
	 */
	Context context;
	RequestQueue requestQueue;
	
	// 各データリスト
	ArrayList alreadyItems;
	ArrayList yetItems;
	ArrayList unnecessaryItems;
	/**
	 * Replaced as a whole by SearchRunnable on each successful response.
	 */
	ArrayList searchResults;
	
	/**
	 * Set only by markLoaded and never cleared in this class; loadOrNotify reads them to choose
	 * between fetching and replaying the cache.
	 */
	private boolean yetLoaded;
	private boolean alreadyLoaded;
	private boolean unnecessaryLoaded;
	private boolean resultLoaded;

	public String keyword;
	/**
	 * True from the moment a fetch is posted until its response or error handler runs.
	 */
	public boolean loading;
	
	private final PropertyChangeSupport changeSupport;
	private BellAlert app;
	/**
	 * Dates are compared as case-insensitive strings, so the order is chronological only while
	 * every saleDate shares one fixed-width format; an empty saleDate sorts first ascending and
	 * last descending.
	 */
	private static Comparator saleDateAscComparator =  
			new Comparator<PurchaseItem>() {
				public int compare(PurchaseItem o1, PurchaseItem o2){
					return o1.saleDate.compareToIgnoreCase(o2.saleDate);
				}
			};
	private static Comparator saleDateDescComparator =  
			new Comparator<PurchaseItem>() {
				public int compare(PurchaseItem o1, PurchaseItem o2){
					return o2.saleDate.compareToIgnoreCase(o1.saleDate);
				}
			};
	/**
	 * Latest changeTime first, again by string comparison.
	 */
	private static Comparator changeTimeComparator =  
			new Comparator<PurchaseItem>() {
				public int compare(PurchaseItem o1, PurchaseItem o2){
					return o2.changeTime.compareToIgnoreCase(o1.changeTime);
				}
			};
	
	public PurchaseAlertStore(Context c, RequestQueue rq){
		requestQueue = rq;
		context = c;
		changeSupport = new PropertyChangeSupport(this);
		loading = false;
		
		alreadyItems = new ArrayList();
		yetItems = new ArrayList();
		unnecessaryItems = new ArrayList();
		searchResults = new ArrayList();
		
		yetLoaded = false;
		alreadyLoaded = false;
		unnecessaryLoaded = false;
		resultLoaded = false;
		
		this.keyword = "";
	}
	
	public void setApp(BellAlert a) {
		this.app = a;
	}
	
	public void addListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}
	
	public void removeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}
	
	public ArrayList getAlreadyItems(String sort, String period) {
		return this.filterSort(this.alreadyItems, sort, period);
	}
	
	public ArrayList getSearchResults() {
		return this.searchResults;
	}
	
	public ArrayList getUnnecessaryItems(String sort, String period) {
		return this.filterSort(this.unnecessaryItems, sort, period);
	}
	
	public ArrayList getYetItems(String sort, String period) {
		return this.filterSort(this.yetItems, sort, period);
	}
	
	/**
	 * "selling" keeps items on sale today or earlier, "selling_yet" those after today, and any
	 * other period keeps all; both date filters drop items with an empty saleDate. Today is
	 * formatted as yyyy-MM-dd and compared as text, so sale dates must use the same form.
	 * "sale_asc" and "sale_desc" pick the sale-date order; any other sort falls back to latest
	 * change first.
	 */
	private ArrayList filterSort(ArrayList items, String sort, String period){
		Date d = new Date();
		Format format = new SimpleDateFormat("yyyy'-'MM'-'dd");
		String today = format.format(d);
		
		ArrayList filtered = new ArrayList();
		for (Object obj : items) {
			PurchaseItem item = (PurchaseItem) obj;
			switch (period) {
			case "selling":
				if (!item.saleDate.equals("") && item.saleDate.compareTo(today) <= 0) {
					filtered.add(item);
				}
				break;
			case "selling_yet":
				if (!item.saleDate.equals("") && item.saleDate.compareTo(today) > 0) {
					filtered.add(item);
				}
				break;
			default:
				filtered.add(item);
				break;
			}
		}
		
		Comparator comparator;
		if(sort.equals("sale_asc")) {
			comparator = this.saleDateAscComparator;
		} else if(sort.equals("sale_desc")) {
			comparator = this.saleDateDescComparator;
		} else {
			comparator = this.changeTimeComparator;
		}
		
		Collections.sort(filtered, comparator);
		
		return filtered;
	}
	
	public void loadOrNotify(String category){
		boolean isLoaded = this.isLoaded(category);
	
		// A fetch runs when the category has never loaded or app.isPending is set; otherwise
		// listeners are told at once and read the cached list. setApp must have been called first,
		// since app is dereferenced here.
		if(app.isPending || !isLoaded) {
			this.fetchList(category);
		} else {
			this.notifyLoaded(category);
		}
	}
	
	private boolean isLoaded(String category){
		boolean isLoaded;

		// Any category other than the three status names maps to the search flag, which is how
		// SearchRunnable's "resultDataLoaded" lands on resultLoaded.
		switch (category) {
			case "already":
				isLoaded = this.alreadyLoaded;
				break;
			case "unnecessary":
				isLoaded = this.unnecessaryLoaded;	
				break;
			case "yet":
				isLoaded = this.yetLoaded;	
				break;
			default:
				isLoaded = this.resultLoaded;
				break;
		}
		
		return isLoaded;
	}
	
	final void notifyLoaded(String category) {
		switch (category) {
			case "already":
				// PropertyChangeSupport fires only when the old and new values differ, so passing
				// false and true makes every call reach the listeners, even on repeated loads.
				changeSupport.firePropertyChange("alreadyDataLoaded", false, true);
				break;
			case "unnecessary":
				changeSupport.firePropertyChange("unnecessaryDataLoaded", false, true);	
				break;
			case "yet":
				changeSupport.firePropertyChange("yetDataLoaded", false, true);	
				break;
			default:
				changeSupport.firePropertyChange("resultDataLoaded", false, true);
				break;
		}
	}
	
	final void markLoaded(String category) {
		switch (category) {
			case "already":
				alreadyLoaded = true;
				break;
			case "unnecessary":
				unnecessaryLoaded = true;	
				break;
			case "yet":
				yetLoaded = true;	
				break;
			default:
				resultLoaded = true;
				break;
		}
	}

	/**
	 * ステータスカテゴリ取得処理
	 * @param category : アラートステータスカテゴリ
	 */
	public void fetchList(String category){
		Map params = new HashMap<String, String>();
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		
		String alreadyUrl = AppPrefs.getBaseUrl() + "/appapi_purchase/get_already/";
		String yetUrl = AppPrefs.getBaseUrl() + "/appapi_purchase/get_yet/";
		String unnecessaryUrl = AppPrefs.getBaseUrl() + "/appapi_purchase/get_unnecessary/";
		String targetUrl = "";
		// Only the three status names pick an endpoint; any other category leaves targetUrl empty.
		switch (category) {
			case "already":
				targetUrl = alreadyUrl;
				break;
			case "unnecessary":
				targetUrl = unnecessaryUrl;
				break;
			case "yet":
				targetUrl = yetUrl;
				break;
			default:
				break;
		}

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading...");
		// Dismissed by the runnable's response or error handler, not here.
		progressDialog.show();
		
		this.loading = true;
		// A Handler made here is bound to the calling thread's Looper, so the runnable runs on
		// that thread after fetchList returns; calling this from a thread without a Looper throws.
		Handler	handler = new Handler();
		handler.post(new FetchListRunnable(this, targetUrl, params, category, progressDialog));
	}
	
	/**
	 * 購入アラートリスト内検索クエリ
	 */
	public void search(String query, String status, String sort){
		Map params = new HashMap<String, String>();
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		params.put("keyword", query);
		params.put("status", status);
		params.put("sort", sort);
		String searchUrl = AppPrefs.getBaseUrl() + "/appapi_purchase/search/";

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		
		this.loading = true;
		Handler	handler = new Handler();
		handler.post(new SearchRunnable(this, searchUrl, params, progressDialog));
	}

	/**
	 * Only the first item whose itemId matches is moved; a dest other than "yet" or "unnecessary"
	 * just removes it. The loop breaks right after remove(i), so the for-each iterator never
	 * advances over the changed list.
	 */
	public void moveFromAlready(String purchaseId, String dest){
		int i = 0;
		for(Object obj : alreadyItems){
			PurchaseItem item = (PurchaseItem) obj;
			if(item.itemId.equals(purchaseId)){
				item.changeFlag = "0";
				
				switch (dest) {
				case "yet":
					this.yetItems.add(item);
					break;
				case "unnecessary":
					this.unnecessaryItems.add(item);
					break;
				default:
					break;
				}
				this.alreadyItems.remove(i);
				break;
			}else{
				i++;
			}
		}
	}	

	/**
	 * 検索結果内でのアラートのステータス移動処理
	 * 検索結果内の対象アラートのステータスを移動先カテゴリに更新
	 * @param purchaseId   : 対象アラートID
	 * @param destCategory : ステータス移動先カテゴリ
	 */
	public void changeSearchStatus(String purchaseId, String destCategory) {
		// For every result visited, purchaseId is passed to the move method for the list named by
		// that result's status ("0" yet, "1" already, anything else unnecessary); the loop then
		// goes on to the next result unless this one has the matching itemId.
		for(Object o : this.searchResults) {
			PurchaseItem item = (PurchaseItem) o;
			
			switch (item.status) {
			case "0":
				this.moveFromYet(purchaseId, destCategory);
				break;
			case "1":
				this.moveFromAlready(purchaseId, destCategory);
				break;
			default:
				this.moveFromUnnecessary(purchaseId, destCategory);
				break;
			}
			
			// 各リストから 検索結果内容に変更
			if(!item.itemId.equals(purchaseId)) {
				continue;
			}
			
			item.changeFlag = "0";
			item.category = destCategory;
			
			// (ステータスカテゴリ) => (ステータスID)
			switch (destCategory) {
			case "yet":
				item.status = "0";
				break;
			case "already":
				item.status = "1";
				break;
			case "unnecessary":
				item.status = "999";
				break;
			default:
				break;
			}
			// Stops after the first matching result.
			break;
		}
	}
	
	/**
	 * Same pattern as moveFromAlready: first match only, with a break right after remove.
	 */
	public void moveFromUnnecessary(String id, String dest){
		int i = 0;
		
		for(Object obj : this.unnecessaryItems){
			PurchaseItem item = (PurchaseItem) obj;
			if(item.itemId.equals(id)){
				item.changeFlag = "0";
				
				switch(dest) {
				case "yet":
					this.yetItems.add(item);
					break;
				case "already":
					this.alreadyItems.add(item);
					break;
				default:
					break;
				}
				
				this.unnecessaryItems.remove(i);
				break;
			}else{
				i++;
			}
		}
	}

	/**
	 * Mirror of moveFromUnnecessary with the yet list as the source.
	 */
	public void moveFromYet(String id, String dest){
		int i = 0;
		
		for(Object obj : this.yetItems){
			PurchaseItem item = (PurchaseItem) obj;
			if(item.itemId.equals(id)){
				item.changeFlag = "0";
				
				switch (dest) {
				case "already":
					this.alreadyItems.add(item);
					break;
				case "unnecessary":
					this.unnecessaryItems.add(item);
					break;
				default:
					break;
				}
				
				this.yetItems.remove(i);
				break;
			}
			else{
				i++;
			}
		}
	}
	
	/**
	 * 購入アラートリスト内のステータス移動処理
	 * 移動対象ステータスカテゴリ(src)から移動先ステータスカテゴリ(dest)へ、対象アラート(id)を移動
	 * @param id   : 対象アラートID（カンマ区切り）
	 * @param src  : ステータス移動元カテゴリ
	 * @param dest : ステータス移動先カテゴリ
	 */
	public void moveItems(String id, String src, String dest){
		// Each id in a comma-separated string is moved in turn; for example "a,b" with src "yet"
		// calls moveFromYet twice. An unknown src does nothing.
		String ids[] = id.split(",");
		
		for (String i : ids) {
			switch (src) {
			case "search":
				this.changeSearchStatus(i, dest);
				break;
			case "already":
				this.moveFromAlready(i, dest);
				break;
			case "unnecessary":
				this.moveFromUnnecessary(i, dest);
				break;
			case "yet":
				this.moveFromYet(i, dest);
				break;
			default:
				break;
			}
		}
	}
}
