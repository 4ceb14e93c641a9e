/*
 * Builds the rows of an alert detail list from one server response per page. fetchItems posts the
 * request, and its response listener fills the entries list with up to four kinds of row: a
 * leading blank row, a conditions section, an optional exclusions section and one row per returned
 * item. It then hands that list to alertList. buildCondition turns a single condition key into a
 * labelled row and reads the searchIndex field, which the listener sets from the response before
 * any BrowseNode row is built. When the response says there is a next page, the listener calls
 * fetchItems again with the paging values it returned, so pages load one after another.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cytavo.bellalert.AlertRegsoldAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import model.AlertListItem;

public class AlertItemLoader {
	/**
	 * Rows for the page being loaded; fetchItems replaces it with a new list on every call, and
	 * the response listener fills it and then passes it to alertList.addAll.
	 */
	private ArrayList entries;
	private RequestQueue requestQueue;
	private AlertRegsoldAdapter alertList;
	private Context context;
    /**
     * Set from the conditions object of a response and read by buildCondition for the BrowseNode
     * default and breadcrumb lookup, so it must be assigned before a BrowseNode row is built.
     */
    private String searchIndex;

	
	public AlertItemLoader(Context context, RequestQueue requestQueue, AlertRegsoldAdapter alertList) {
		this.requestQueue = requestQueue;
		this.alertList = alertList;
		this.context = context;
	}
	
	
	
	/**
	 * The value is read as a string and stays empty when the key is missing, because getString
	 * throws and the exception is swallowed. The key is then matched against each known name in
	 * turn; a key matching none yields an item with no kind, label or text assigned here.
	 */
	private AlertListItem buildCondition(String key, JSONObject jsonObject) {
    	String value = "";
    	try {
    		value = jsonObject.getString(key);
    	} catch (Exception e) {}
    	
    	AlertListItem item = new AlertListItem();
    	if (key.equals("SearchIndex")) {
    		item.kind = "condition"; 
    		item.label = "サーチインデックス";
    		item.text  = value;
    	}
    	if (key.equals("Title")) {
    		item.kind = "condition";
    		item.label = "タイトル";
    		item.text  = value;
    	}
    	if (key.equals("Author")) {
    		item.kind = "condition";
    		item.label = "著者";
    		item.text  = value;
    	}
    	if (key.equals("Publisher")) {
    		item.kind = "condition";
    		item.label = "出版社/販売元";
    		item.text  = value;
    	}
    	if (key.equals("Actor")) {
    		item.kind = "condition";
    		item.label = "出演者";
    		item.text  = value;
    	}
    	if (key.equals("Director")) {
    		item.kind = "condition";
    		item.label = "監督";
    		item.text  = value;
    	}
    	if (key.equals("Format")) {
    		item.kind = "condition";
    		item.label = "フォーマット";
    		// An empty format is shown as the "all" text rather than as a blank row.
    		if (value.equals("")) {
    			item.text  = "全て";
    		} else {
    			item.text  = value;	
    		}
    	}
    	if (key.equals("Artist")) {
    		item.kind = "condition";
    		item.label = "アーティスト";
    		item.text  = value;
    	}
    	if (key.equals("Manufacturer")) {
    		item.kind = "condition";
    		item.label = "メーカー";
    		item.text  = value;
    	}
    	if (key.equals("BrowseNode")) {
    		item.kind = "condition";
    		item.label = "ジャンル";
    		// With no node chosen, a fixed node id is picked per search index; each ternary keeps
    		// the previous value when its index does not match, so an index outside the five
    		// listed leaves the value empty.
    		if (value.equals("")) {
    			value = (searchIndex.equals("Books") ? "465610" : value);
    			value = (searchIndex.equals("KindleStore") ? "2275256051" : value);
    			value = (searchIndex.equals("DVD") ? "562002" : value);
    			value = (searchIndex.equals("Music") ? "562032" : value);
    			value = (searchIndex.equals("VideoGames") ? "637872" : value);
    		}
    		// A database helper is opened for each BrowseNode row and closed right after the
    		// breadcrumb lookup for the search index and node id.
    		BrowseNodeDatabase browseNodeDatabase = new BrowseNodeDatabase(context);
    		item.text = browseNodeDatabase.getBreadcrumb(searchIndex, value);
    		browseNodeDatabase.close();
    	}
    	
    	if (key.equals("AlertTime")) {
    		item.kind = "condition";
    		item.label = "通知時期";
    		// Text is reset first, so a value other than 0, 1 or 2 gives an empty text.
    		item.text = "";
    		if (value.equals("0")) item.text = "予約開始時に通知";
    		if (value.equals("1")) item.text = "発売開始時に通知";
    		if (value.equals("2")) item.text = "予約開始と発売開始時に通知";
    	}
    	
    	if (key.equals("AlertTo")) {
    		item.kind = "condition";
    		item.label = "通知先";
    		// Unlike AlertTime, text is not reset here, so a value other than 0, 1 or 2 leaves
    		// item.text unassigned by this method.
    		if (value.equals("0")) item.text = "メールのみ";
    		if (value.equals("1")) item.text = "アプリのみ";
    		if (value.equals("2")) item.text = "メールとアプリ";
    	}
    	
    	if (key.equals("ExSet")) {
    		// Exclusion rows get a fixed sentence and no label; the value read above is not used
    		// for any exclusion key.
    		item.kind = "exclude";
    		item.text = "「○-○巻セット」は除外する";
    	}
    	if (key.equals("ExCalendar")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「カレンダー」が含まれる場合は除外する";   		
    	}
    	if (key.equals("ExOfficial")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「公式」または「オフィシャル」が含まれる場合は除外する";
    	}
    	if (key.equals("ExGuide")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「ガイド」が含まれる場合は除外する";
    	}
    	if (key.equals("ExFunbook")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「ファンブック」が含まれる場合は除外する";
    	}
       	if (key.equals("ExBunko")) {
    		item.kind = "exclude";
    		item.text  = "文庫・小説版は除外する";
    	}
    	if (key.equals("ExComic")) {
    		item.kind = "exclude";
    		item.text  = "コミックは除外する";
    	}
    	if (key.equals("ExTokuso")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「特装版」が含まれる場合は除外する";
    	}
    	if (key.equals("ExGentei")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「限定版」が含まれる場合は除外する";
    	}
    	if (key.equals("ExDokon")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「同梱版」が含まれる場合は除外する";
    	}
    	if (key.equals("ExGaiden")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「外伝」が含まれる場合は除外する";
    	}
    	if (key.equals("ExBox")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「BOX」が含まれる場合は除外する";
    	}
    	if (key.equals("ExAnthology")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「アンソロジー」が含まれる場合は除外する";
    	}
    	if (key.equals("ExShinso")) {
    		item.kind = "exclude";
    		item.text = "タイトルに「新装版」が含まれる場合は除外する";
    	}
    	if (key.equals("ExKmuryo")) {
    		item.kind = "exclude";
    		item.text = "Kindleの期間限定お試し版は除外する";
    	}
       	if (key.equals("ExPart")) {
    		item.kind = "exclude";
    		item.text = "Kindleの分冊版、単話版などは除外する";
    	}
		return item;
	}
	
	
	/**
	 * Requests one page and appends the rows built from its response to alertList. itemPage is
	 * compared with the string "1" to switch on first-page behaviour: the leading blank row, the
	 * progress dialog and the item section header. lastDate and displayedAsin are sent to the
	 * server as given; for later pages they come from the previous response.
	 */
	public void fetchItems(final String appuid, final String itemPage, final String lastDate, final String displayedAsin) {

		// A fresh list per call means each addAll gets only this page's rows, not rows already
		// handed over for an earlier page.
		this.entries = new ArrayList();
		
		// Only the first page starts with this item, which has empty extra and text and no kind
		// set here.
		if (itemPage.equals("1")) {
			AlertListItem item = new AlertListItem();
			item.extra = "";
			item.text = "";
			this.entries.add(item);	
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// The appuid parameter carries the stored or newly created user id, while the appuid
		// argument is sent under id.
		params.put("appuid", AppPrefs.getOrCreateUserId(context));
		params.put("id", appuid);
		params.put("item_page", itemPage);
		params.put("last_date", lastDate);
		params.put("displayed_asin", displayedAsin);
		
		String url = AppPrefs.getBaseUrl() + "/appapi_regsold6100/";
		
		// Created on every call but shown, and later dismissed, only for page 1, so follow-up
		// pages load without a dialog.
		final ProgressDialog dialog = new ProgressDialog(context);
		if (itemPage.equals("1")) {
			dialog.setMessage("Loading...");
			dialog.show();
		}
		
		// Both listeners capture this call's itemPage and dialog, so each page's callbacks only
		// dismiss the dialog created for that page.
		Request objectRequest = new ObjectRequest(Request.Method.POST, url, params,
				new Response.Listener() {
		            @Override
		            public void onResponse(Object response) {
		                parseResponse((JSONObject)response);
		            }
		            public void parseResponse(JSONObject jsonObject) {
		            	try {
			            	
			            	AlertListItem header = new AlertListItem();
			            	JSONArray items;
			            				            	
			            	// The conditions section is built only when the response has a
			            	// conditions object; otherwise parsing goes straight to the items.
			            	if (jsonObject.has("conditions")) {
				            	header.kind = "section";
				            	header.text = "アラート条件";
				            	entries.add(header);
				            	JSONObject jsonConditions = jsonObject.getJSONObject("conditions");
				            	
				            	
				            	// Must be set here, before buildCondition is called for BrowseNode
				            	// below.
				            	searchIndex = jsonConditions.getString("SearchIndex");
				            	entries.add(buildCondition("Title", jsonConditions));
				            	
				            	// Optional fields appear only for their search indexes and only
				            	// when non-empty; getString on a missing key throws and ends in
				            	// the catch block, so these keys must be present even when empty.
				            	if (searchIndex.equals("Books") || searchIndex.equals("KindleStore")) {
				            		if (!jsonConditions.getString("Author").equals("")) {
				            			entries.add(buildCondition("Author", jsonConditions));
				            		}
				            		if (!jsonConditions.getString("Publisher").equals("")) {
				            			entries.add(buildCondition("Publisher", jsonConditions));	
				            		}
				            		
				            	}
				            	
				            	if (searchIndex.equals("DVD")) {
				            		if (!jsonConditions.getString("Actor").equals("")) {
				            			entries.add(buildCondition("Actor", jsonConditions));
				            		}
				            		if (!jsonConditions.getString("Director").equals("")) {
				            			entries.add(buildCondition("Director", jsonConditions));	
				            		}
				            		if (!jsonConditions.getString("Publisher").equals("")) {
				            			entries.add(buildCondition("Publisher", jsonConditions));	
				            		}
				            		// Format is added for DVD whether empty or not, since
				            		// buildCondition shows an empty format as "all".
				            		entries.add(buildCondition("Format", jsonConditions));
				            	}
				            	
				            	if (searchIndex.equals("Music"))	{
				            		if (!jsonConditions.getString("Artist").equals("")) {
				            			entries.add(buildCondition("Artist", jsonConditions));
				            		}
				            	}
				            	
				            	if (searchIndex.equals("VideoGames")) {
				            		if (!jsonConditions.getString("Manufacturer").equals("")) {
				            			entries.add(buildCondition("Manufacturer", jsonConditions));
				            		}
				            	}
				            	
				            	// The genre row is added for every search index; an empty
				            	// BrowseNode falls back to a default node inside buildCondition.
				            	entries.add(buildCondition("BrowseNode",  jsonConditions));
				            		            	
				            	// 除外条件のセクションを表示する必要があるか？
				            	int ex_set       = Integer.parseInt(jsonConditions.getString("ExSet"));
				            	// Each flag key must exist and parse as an integer; a missing key
				            	// or non-numeric text throws before alertList.addAll, so the page
				            	// adds no rows and shows the data error toast.
				            	int ex_calendar  = Integer.parseInt(jsonConditions.getString("ExCalendar"));
				            	int ex_official  = Integer.parseInt(jsonConditions.getString("ExOfficial"));
				            	int ex_guide     = Integer.parseInt(jsonConditions.getString("ExGuide"));
				            	int ex_funbook   = Integer.parseInt(jsonConditions.getString("ExFunbook"));
				            	int ex_bunko     = Integer.parseInt(jsonConditions.getString("ExBunko"));
				            	int ex_comic     = Integer.parseInt(jsonConditions.getString("ExComic"));
				            	int ex_tokuso    = Integer.parseInt(jsonConditions.getString("ExTokuso"));
				            	int ex_dokon     = Integer.parseInt(jsonConditions.getString("ExDokon"));
				            	int ex_gentei    = Integer.parseInt(jsonConditions.getString("ExGentei"));
				            	int ex_gaiden    = Integer.parseInt(jsonConditions.getString("ExGaiden"));
				            	int ex_box       = Integer.parseInt(jsonConditions.getString("ExBox"));
				            	int ex_anthology = Integer.parseInt(jsonConditions.getString("ExAnthology"));
				            	
				            	int ex_shinso    = Integer.parseInt(jsonConditions.getString("ExShinso"));
				            	int ex_kmuryo    = Integer.parseInt(jsonConditions.getString("ExKmuryo"));
				            	int ex_part      = Integer.parseInt(jsonConditions.getString("ExPart"));
				            	
				            	// The exclusions header is added when the flags sum to nonzero,
				            	// e.g. ExComic 1 and all others 0 gives 1; each row below is added
				            	// only for a flag equal to exactly 1.
				            	if ((ex_set + ex_calendar + ex_official + ex_guide + ex_funbook + 
				            	    ex_bunko + ex_comic + ex_tokuso + ex_dokon + ex_gentei + ex_gaiden + 
				            	    ex_box + ex_anthology + ex_shinso + ex_kmuryo + ex_part) != 0) {
					            	header = new AlertListItem();
					            	header.kind = "section";
					            	header.text = "除外条件";
					            	entries.add(header);
				            	}
				            	
				            	// 除外条件の表示
				            	if (ex_set == 1)			entries.add(buildCondition("ExSet", jsonConditions));
				            	if (ex_calendar == 1) 		entries.add(buildCondition("ExCalendar", jsonConditions));
				            	if (ex_official == 1) 		entries.add(buildCondition("ExOfficial", jsonConditions));
				            	if (ex_guide == 1)    		entries.add(buildCondition("ExGuide", jsonConditions));
				            	if (ex_funbook == 1)  		entries.add(buildCondition("ExFunbook", jsonConditions));
				            	if (ex_bunko == 1)    		entries.add(buildCondition("ExBunko", jsonConditions));
				            	if (ex_comic == 1)    		entries.add(buildCondition("ExComic", jsonConditions));
				            	if (ex_tokuso == 1)   		entries.add(buildCondition("ExTokuso", jsonConditions));
				            	if (ex_gentei == 1)   		entries.add(buildCondition("ExGentei", jsonConditions));
				            	if (ex_dokon == 1)    		entries.add(buildCondition("ExDokon", jsonConditions));
				            	if (ex_gaiden == 1)   		entries.add(buildCondition("ExGaiden", jsonConditions));
				            	if (ex_box == 1)      		entries.add(buildCondition("ExBox", jsonConditions));
				            	if (ex_anthology == 1)  	entries.add(buildCondition("ExAnthology", jsonConditions));
				            	if (ex_shinso == 1)   		entries.add(buildCondition("ExShinso", jsonConditions));
				            	if (ex_kmuryo == 1)   		entries.add(buildCondition("ExKmuryo", jsonConditions));
				            	if (ex_part == 1)     		entries.add(buildCondition("ExPart", jsonConditions));
			            	}
			            	//<-- アラート条件の表示 
			            	
			            	
			            	//  項目セクションは常に表示するが、表題行は２ページ目からは表示しない
			            	items = jsonObject.getJSONArray("items");
			            	
			            	// Items are appended in response order; an empty items array adds
			            	// neither a header nor item rows.
			            	for (int i = 0; i < items.length(); i++) {
				            	
			            		// The blank-text section header comes before the first item only
			            		// on page 1, so later pages continue the same section.
			            		if (i == 0  &&  itemPage.equals("1")) {
			            			
			            			// データセクションの表題行を表示		
			            			header = new AlertListItem();
				            		header.kind = "section";
				            		header.text = "";
			            			
				            		entries.add(header);
			            		}
			            		
			            		JSONObject jsonItem = items.getJSONObject(i);
		        				String title   = jsonItem.getString("title");
		        				String img     = jsonItem.getString("img");
		        				String date    = jsonItem.getString("date");
		        				String url     = jsonItem.getString("url");
		        				String rurl    = jsonItem.getString("rurl");
		        				String asin    = jsonItem.getString("asin");
		        				String src_idx = jsonItem.getString("search_index");
		        				
		        				AlertListItem item = new AlertListItem();
		        				item.text  = title;
		        				item.date  = date;
		        				item.imageUrl = img;
		        				item.url   = url;
		        				item.reviewUrl = rurl;
		        				item.kind  = "item";
		        				item.asin  = asin;
		        				item.searchIndex = src_idx;
		        				// Each item row starts with flag "0".
		        				item.flag = "0";
		        				entries.add(item);		        				
		        			}
			            	
			            	
			            	// Rows reach the adapter before the paging fields are read, so a
			            	// failure reading has_next_page or the keys after it keeps this page's
			            	// rows but still shows the data error toast.
			            	alertList.addAll(entries);
			            	
			            	if (itemPage.equals("1") && dialog.isShowing()) {
			            		dialog.dismiss();
			            	}
			            	
			            	int hasNextPage = Integer.parseInt(jsonObject.getString("has_next_page"));
			            	int lastPage    = Integer.parseInt(jsonObject.getString("last_page"));
			            	String nLastDate    = jsonObject.getString("last_date");
			            	String nDisplayedAsin = jsonObject.getString("displayed_asin");
			            	
			            	// The next page is lastPage + 1 and is requested only while lastPage
			            	// is at most 9, e.g. last_page 9 requests page 10 and last_page 10
			            	// stops, so this chain never asks for a page above 10.
			            	if (hasNextPage == 1 && lastPage <= 9) {
			            		fetchItems(appuid, String.valueOf(lastPage + 1), nLastDate, nDisplayedAsin);
			            	}
			            	
		            	} catch (Exception e) {
		            		// Any parse failure, such as a missing key or a non-integer flag,
		            		// closes the page-1 dialog and shows the data error toast.
		            		if (itemPage.equals("1") && dialog.isShowing()) {
		            			dialog.dismiss();
		            		}
		            		
		            		Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
		            		e.printStackTrace();
		            	} 
                }
            }, 

            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	// A network failure closes the page-1 dialog and shows the communication error
                	// toast; no rows are added for this page.
                	if (itemPage.equals("1") && dialog.isShowing()) {
                		dialog.dismiss();
                	}
                	Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT).show();
                }
			});
		
		// Timeout and retry count come from AppPrefs; Volley adds the current timeout times the
		// multiplier on each retry, so 1.0 doubles it, e.g. 5000 ms then 10000 ms.
		objectRequest.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs,
				AppPrefs.retryCount, 1.0F));
		requestQueue.add(objectRequest);	
	}

}
