/*
 * Runs a two-stage search against the app's HTTP API with Volley and fills a sectioned result list
 * through SearchResultAdapter2. loadFirstPage cancels every queued request, shows a modal progress
 * dialog and posts the basic search terms to the page endpoint. Its response becomes a list of
 * header, section, comic, ranobe, author and movie rows plus one placeholder row. It then starts
 * the paged index query through loadPage, which chains itself page by page, appending future and
 * past items and updating the placeholder row's title. The two methods share the items list, the
 * placeholder index messagePosition and the progress dialog, so loadFirstPage must run before any
 * loadPage call.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.SearchResultAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.Author;
import model.ResultItem;
import model.SearchParam;

public class SearchLoader {

    private RequestQueue requestQueue;
    private SearchResultAdapter2 adapter;
    /**
     * Raw list of ResultItem rows for the request now being built; each load method replaces it
     * with a fresh list, so rows from one response are never added to the adapter twice.
     */
    private ArrayList items;
    /**
     * Index of the "desc" placeholder row inside the adapter, set by the first-page response and
     * read by loadPage only when it handles itemPage "1".
     */
    private int messagePosition;
    private Context context;
    /**
     * Created only in loadFirstPage; loadPage dismisses it without creating it, so calling
     * loadPage first would leave this field null.
     */
    private ProgressDialog progress;

    public SearchLoader(Context context, RequestQueue requestQueue, SearchResultAdapter2 adapter) {
        this.requestQueue = requestQueue;
        this.adapter = adapter;
        this.context = context;
    }

    /**
     * Starts a new search: clears pending network work, shows the dialog and posts Title, Author
     * and SearchIndex to the page endpoint. On success it rebuilds the adapter contents and hands
     * off to loadPage for page "1"; on failure it dismisses the dialog and shows a toast.
     */
    public void loadFirstPage(final SearchParam param) {

        // The header row is added to this list before the request is sent, so it becomes index 0
        // of the adapter once the response arrives.
        items = new ArrayList();

        // matches every request, so all pending requests get cancelled
        RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        };

        // Cancelling here stops any loadPage chain from an earlier search, so its later pages
        // cannot append rows to the new result list; cancelled Volley requests deliver neither
        // response nor error.
        requestQueue.cancelAll(filter);

        String url = AppPrefs.getBaseUrl() + "/appapi_search/page/";

        // Touching outside does not close the dialog; it stays up until one of the response or
        // error paths below dismisses it.
        progress = new ProgressDialog(context);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage("Loading...");

        progress.show();

        Map<String, String> params = new HashMap();

        // Null search fields are left out of the form body rather than sent as empty values, while
        // an empty string is still sent.
        if(param.searchIndex != null) {
            params.put("SearchIndex", param.searchIndex);
        }
        if(param.title != null) {
            params.put("Title", param.title);
        }
        if(param.author != null) {
            params.put("Author", param.author);
        }
        // The category key is always sent, and always empty.
        params.put("category", "");
        params.put("appuid", AppPrefs.getOrCreateUserId(context));
        
        // The "add" header row copies every search field from param so the adapter row can show or
        // reuse the full query; subtitle and byline are set to empty strings instead of being left
        // unset.
        ResultItem header = new ResultItem();
        header.type = "add";
        header.title = param.title;
        header.author = param.author;
        header.publisher = param.publisher;
        header.actor = param.actor;
        header.director = param.director;
        header.artist = param.artist;
        header.manufacturer = param.manufacturer;
        header.browseNode = param.browseNode;
        header.safeSearch = param.safeSearch;
        header.subtitle = "";
        header.byline = "";
        
        items.add(header);

        // ObjectRequest is the app's POST request type that carries params as the form body and
        // parses the reply as a JSONObject.
        ObjectRequest request = new ObjectRequest(Request.Method.POST, url, params,
                                                  new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // The adapter is emptied before rows are rebuilt, so rows from any earlier
                    // search disappear only once this response arrives, not when the request
                    // starts.
                    adapter.clear();

					try
					{
                        // getJSONArray throws when a key is missing, so all four arrays must be
                        // present, even if empty, or the whole response goes to the catch block.
                        JSONArray comic = response.getJSONArray("comic");
                        JSONArray ranobe = response.getJSONArray("ranobe");
                        JSONArray author = response.getJSONArray("author");
                        JSONArray movie = response.getJSONArray("movie");

                        // A section title row is added only when its group has entries, so empty
                        // groups leave no header behind.
                        if(comic.length() > 0) {
                            ResultItem itemSection = new ResultItem();
                            itemSection.type = "section";
                            itemSection.title = context.getResources().getString(R.string.search_result_header_page_comic);
                            items.add(itemSection);
                        }

                        for(int i = 0; i < comic.length(); i++) {
                            ResultItem item = new ResultItem();

                            JSONObject obj = comic.getJSONObject(i);

                            // Every getString call throws when the key is absent; one missing
                            // field in any entry aborts the whole first-page response.
                            item.id = obj.getString("id");
                            item.name = obj.getString("name");
                            item.title = obj.getString("title");
                            item.browseNode = obj.getString("browsenode");
                            item.author = obj.getString("author");
                            item.publisher = obj.getString("publisher");
                            item.actor = "";
                            item.director = "";
                            item.manufacturer = "";
                            item.artist = "";
                            item.status = obj.getString("status");
                            item.regTitle = obj.getString("title");
                            // Rows built from this endpoint are always marked available "1"; the
                            // index endpoint in loadPage reads availability from the server
                            // instead.
                            item.available = "1";
                            item.type = "comic";
                            item.purchaseStatus = "";
                            item.product = "";
                            item.booksReminderId = obj.getString("books_reminder_id");
                            item.kindleReminderId = obj.getString("kindle_reminder_id");

                            items.add(item);
                        }

                        if(ranobe.length() > 0) {
                            ResultItem itemSection = new ResultItem();
                            itemSection.type = "section";
                            itemSection.title = context.getResources().getString(R.string.search_result_header_page_ranobe);
                            items.add(itemSection);
                        }

                        for(int i = 0; i < ranobe.length(); i++) {
                            ResultItem item = new ResultItem();

                            JSONObject obj = ranobe.getJSONObject(i);

                            item.id = obj.getString("id");
                            item.name = obj.getString("name");
                            item.title = obj.getString("title");
                            item.browseNode = obj.getString("browsenode");
                            item.author = obj.getString("author");
                            item.publisher = obj.getString("publisher");
                            item.actor = "";
                            item.director = "";
                            item.manufacturer = "";
                            item.artist = "";
                            item.status = obj.getString("status");
                            item.regTitle = obj.getString("title");
                            item.available = "1";
                            item.type = "ranobe";
                            item.purchaseStatus = "";
                            item.product = "";
                            item.booksReminderId = obj.getString("books_reminder_id");
                            item.kindleReminderId = obj.getString("kindle_reminder_id");

                            items.add(item);
                        }

                        if(author.length() > 0) {
                            ResultItem itemSection = new ResultItem();
                            itemSection.type = "section";
                            itemSection.title = context.getResources().getString(R.string.search_result_header_page_author);
                            items.add(itemSection);
                        }

                        for(int i = 0; i < author.length(); i++) {
                            ResultItem item = new ResultItem();

                            JSONObject obj = author.getJSONObject(i);

                            // Author rows keep the author name and browse node but blank out
                            // title, status and regTitle, which the comic and ranobe rows fill.
                            item.id = obj.getString("id");
                            item.name = obj.getString("name");
                            item.title = "";
                            item.browseNode = obj.getString("browsenode");
                            item.author = obj.getString("author");
                            item.publisher = "";
                            item.actor = "";
                            item.director = "";
                            item.manufacturer = "";
                            item.artist = "";
                            item.status = "";
                            item.regTitle = "";
                            item.available = "1";
                            item.type = "author";
                            item.purchaseStatus = "";
                            item.product = "";
                            item.booksReminderId = obj.getString("books_reminder_id");
                            item.kindleReminderId = obj.getString("kindle_reminder_id");

                            items.add(item);
                        }

                        if(movie.length() > 0) {
                            ResultItem itemSection = new ResultItem();
                            itemSection.type = "section";
                            itemSection.title = context.getResources().getString(R.string.search_result_header_page_movie);
                            items.add(itemSection);
                        }

                        for(int i = 0; i < movie.length(); i++) {
                            ResultItem item = new ResultItem();

                            JSONObject obj = movie.getJSONObject(i);

                            // Movie rows read director and blank out name and author, unlike the
                            // book-style groups above.
                            item.id = obj.getString("id");
                            item.name = "";
                            item.title = obj.getString("title");
                            item.browseNode = obj.getString("browsenode");
                            item.author = "";
                            item.publisher = "";
                            item.actor = "";
                            item.director = obj.getString("director");
                            item.manufacturer = "";
                            item.artist = "";
                            item.status = obj.getString("status");
                            item.regTitle = obj.getString("title");
                            item.available = "1";
                            item.type = "movie";
                            item.purchaseStatus = "";
                            item.product = "";
                            // Movies carry a single reminder_id, stored in reminderId, instead of
                            // the separate books and kindle reminder ids used by the other groups.
                            item.reminderId = obj.getString("reminder_id");

                            items.add(item);
                        }

                        // The placeholder row always goes last; loadPage later replaces its title
                        // with "found", "not found" or "no author" once the index query answers.
                        ResultItem itemDesc = new ResultItem();
                        itemDesc.type = "desc";
                        itemDesc.title = "not found";

                        items.add(itemDesc);
                        // For example, header, one comic section and two comics give four rows;
                        // adding the placeholder makes the size five, so messagePosition is 4.
                        messagePosition = items.size() - 1;

                        // items still starts with the header row added before the request, so the
                        // adapter gets header, sections, entries and placeholder in one call.
                        adapter.addAll(items);

                        // The dialog closes here only when comic, ranobe or author rows exist;
                        // with only movies, or nothing at all, it stays up until the loadPage
                        // response dismisses it.
                        if((comic.length() > 0) || (ranobe.length() > 0) || (author.length() > 0)) {
                            if (progress.isShowing()) progress.dismiss();
                        }

                        // A fresh SearchParam is built so the chained request gets its own
                        // itemPage without changing the caller's param object.
                        SearchParam param_copy = new SearchParam();
                        param_copy.searchIndex = param.searchIndex;
                        param_copy.title = param.title;
                        param_copy.author = param.author;
                        param_copy.publisher = param.publisher;
                        param_copy.actor = param.actor;
                        param_copy.director = param.director;
                        param_copy.format = param.format;
                        param_copy.artist = param.artist;
                        param_copy.manufacturer = param.manufacturer;
                        param_copy.browseNode = param.browseNode;
                        param_copy.itemPage = "1";
                        param_copy.safeSearch = param.safeSearch;

                        // false tells the first index page that no released section header exists
                        // yet.
                        loadPage(param_copy, false);

					}
					catch(Exception e)
					{

						// Any JSON or resource error lands here; the adapter has already been
						// cleared, so the list may stay empty apart from this toast.
						e.printStackTrace();
						if(progress.isShowing()) progress.dismiss();
						Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();							
					}  
                }

		    }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{  

				// On network failure the dialog is closed, the adapter keeps its current contents
				// and no index query is started.
				if(progress.isShowing()) progress.dismiss();
				Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();						
			}
		}
		);

		// The timeout and retry count come from AppPrefs; a backoff multiplier of 1 keeps the same
		// timeout on each retry.
		request.setRetryPolicy( new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1));
		requestQueue.add(request);

    }

    // skipPast: the "released" section header was already added by an earlier page
    public void loadPage(final SearchParam param, final boolean skipPast) {

        // The shared list is replaced here; the previous page's list has already been passed to
        // adapter.addAll by the time this runs.
        items = new ArrayList();

        String url = AppPrefs.getBaseUrl() + "/appapi_search/index690/";

        Map<String, String> params = new HashMap();

        if(param.searchIndex != null) {
            params.put("SearchIndex", param.searchIndex);
        }
        if(param.title != null) {
            params.put("Title", param.title);
        }
        if(param.author != null) {
            params.put("Author", param.author);
        }
        if(param.publisher != null) {
            params.put("Publisher", param.publisher);
        }
        if(param.director != null) {
            params.put("Director", param.director);
        }
        if(param.actor != null) {
            params.put("Actor", param.actor);
        }
        if(param.manufacturer != null) {
            params.put("Manufacturer", param.manufacturer);
        }
        if(param.format != null) {
            params.put("Format", param.format);
        }
        if(param.artist != null) {
            params.put("Artist", param.artist);
        }
        if(param.browseNode != null) {
            params.put("BrowseNode", param.browseNode);
        }
        if(param.safeSearch != null) {
            params.put("SafeSearch", param.safeSearch);
        }

        // ItemPage is the only search field sent without a null check.
        params.put("ItemPage", param.itemPage);
        params.put("appuid", AppPrefs.getOrCreateUserId(context));

        ObjectRequest request = new ObjectRequest(Request.Method.POST, url, params,
                                                  new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
                        String has_next_page_str = response.getString("has_next_page");
                        String last_page_str     = response.getString("last_page");

                        // Both values arrive as strings; a non-numeric value throws
                        // NumberFormatException, which the catch block reports as a data error.
                        int has_next_page = Integer.parseInt(has_next_page_str);
                        int last_page     = Integer.parseInt(last_page_str);

                        JSONArray future = response.getJSONArray("future");
                        JSONArray past   = response.getJSONArray("past");

                        // Copied into a local so this page can mark the released header as added
                        // and pass that on to the next page.
                        boolean skip_past = skipPast;

                        // Only the response for page "1" updates the placeholder row and may add
                        // the upcoming-release header, so later pages never repeat them.
                        if(param.itemPage.equals("1")) {
                            if((future.length() == 0) && (past.length() == 0)) {
                                // "no author" is chosen only when author is non-empty and title
                                // and publisher are both non-null and empty, for example author
                                // "X" with title "" and publisher "". A null title or publisher
                                // falls through to "not found".
                                if((param.author != null) && !param.author.equals("") &&
                                   (param.title != null) && param.title.equals("") &&
                                   (param.publisher != null) && param.publisher.equals("")) {
                                    adapter.setItemTitle("no author", messagePosition);
                                } else {
                                    adapter.setItemTitle("not found", messagePosition);
                                }
                            } else {
                                adapter.setItemTitle("found", messagePosition);
                            }

                            // The upcoming-release header is added only on page 1, so future items
                            // on later pages follow without a header of their own.
                            if(future.length() > 0) {
                                ResultItem isIn = new ResultItem();
                                isIn.type = "section";
                                isIn.title = "発売予定";
                                items.add(isIn);
                            }
                        }

                        for(int i = 0; i < future.length(); i++) {
                            ResultItem item = new ResultItem();

                            JSONObject obj = future.getJSONObject(i);

			                // Future and past entries are parsed the same way; each getString is
			                // required, so a missing key on any entry aborts this page and stops
			                // the chain.
			                item.title            = obj.getString("title");
			                item.name             = "";
			                item.url              = obj.getString("url");
			                item.rakutenUrl             = obj.getString("rurl");
			                item.browseNode       = obj.getString("browsenode");
			                item.asin             = obj.getString("asin");
			                item.imageUrl              = obj.getString("img");
			                item.author           = obj.getString("author");
			                item.publisher        = obj.getString("publisher");
			                item.actor            = obj.getString("actor");
			                item.director         = obj.getString("director");
			                item.manufacturer     = obj.getString("manufacturer");
			                item.artist           = obj.getString("artist");
			                item.ean              = obj.getString("ean");
      		                item.platform         = obj.getString("platform");
					        item.price            = obj.getString("price");

                            // authors is always set, to an empty list when the entry has no
                            // author_id array.
                            ArrayList<Author> arch_of_author = new ArrayList();

                            // author_id is optional, but when it is present each element must
                            // contain id, name, kana and genre.
                            if(obj.has("author_id")) {

                                JSONArray authors = obj.getJSONArray("author_id");
                                for(int cnt=0; cnt < authors.length(); cnt++) {
                                    Author author = new Author();
                                    JSONObject author_obj = authors.getJSONObject(cnt);
                                    author.id = author_obj.getString("id");
                                    author.name = author_obj.getString("name");
                                    author.kana = author_obj.getString("kana");
                                    author.genre = author_obj.getString("genre");

                                    arch_of_author.add(author);
                                }

                            }
                            item.authors = arch_of_author;

                            // The sale date defaults to "-" and is rebuilt from dash-separated
                            // parts with year, month and day suffixes.
                            String sale_date = "-";
					        String sdate_full_str = obj.getString("sale_date");
					        // For example "A-B" splits into two parts and gives A年B月, and "A-B-C"
					        // gives A年B月C日. An empty string splits into one empty part and gives
					        // 年, while four or more parts leave the "-" default.
					        String[] sstr = sdate_full_str.split("-");
        					if(sstr.length == 1) {
                                sale_date = sstr[0] + "年";
					        }
                            if(sstr.length == 2) {
                                sale_date = sstr[0] + "年" + sstr[1] + "月";
					        }
					        if(sstr.length == 3) {
                                sale_date = sstr[0] + "年" + sstr[1] + "月" + sstr[2] + "日";
					        }

					        item.saleDate = sale_date;

			                item.regTitle         = obj.getString("reg_title");
			                item.available        = obj.getString("available");
                            item.isComic          = obj.getString("is_comic");
                            item.isNovel          = obj.getString("is_novel");
			                // All index results share the type "item"; the page 1 placeholder
			                // above is the only status shown for them.
			                item.type             = "item";
                            item.purchaseStatus   = obj.getString("purchase_status");
                            item.product          = obj.getString("product");

                            items.add(item);
                        }

                        // The released header is added once across the whole chain: the first page
                        // with past items adds it and sets skip_past, which is passed to every
                        // following page.
                        if((past.length() > 0) && (skip_past == false)) {
                            ResultItem dev = new ResultItem();
                            dev.type = "section";
                            dev.title = "発売済み";
                            items.add(dev);
                            skip_past = true;
                        }

                        for(int i = 0; i < past.length(); i++) {
                            ResultItem item = new ResultItem();

                            JSONObject obj = past.getJSONObject(i);

                            item.title            = obj.getString("title");
                            item.name             = "";
                            item.url              = obj.getString("url");
                            item.rakutenUrl             = obj.getString("rurl");
                            item.browseNode       = obj.getString("browsenode");
                            item.asin             = obj.getString("asin");
                            item.imageUrl              = obj.getString("img");
                            item.author           = obj.getString("author");
                            item.publisher        = obj.getString("publisher");
                            item.actor            = obj.getString("actor");
                            item.director         = obj.getString("director");
                            item.manufacturer     = obj.getString("manufacturer");
                            item.artist           = obj.getString("artist");
                            item.ean              = obj.getString("ean");
                            item.platform         = obj.getString("platform");
                            item.price            = obj.getString("price");

                            ArrayList<Author> arch_of_author = new ArrayList();

                            if(obj.has("author_id")) {

                                JSONArray authors = obj.getJSONArray("author_id");
                                for(int cnt=0; cnt < authors.length(); cnt++) {
                                    Author author = new Author();
                                    JSONObject author_obj = authors.getJSONObject(cnt);
                                    author.id = author_obj.getString("id");
                                    author.name = author_obj.getString("name");
                                    author.kana = author_obj.getString("kana");
                                    author.genre = author_obj.getString("genre");

                                    arch_of_author.add(author);
                                }

                            }
                            item.authors = arch_of_author;

                            String sale_date = "-";
                            String sdate_full_str = obj.getString("sale_date");
                            String[] sstr = sdate_full_str.split("-");
                            if(sstr.length == 1) {
                                sale_date = sstr[0] + "年";
                            }
                            if(sstr.length == 2) {
                                sale_date = sstr[0] + "年" + sstr[1] + "月";
                            }
                            if(sstr.length == 3) {
                                sale_date = sstr[0] + "年" + sstr[1] + "月" + sstr[2] + "日";
                            }

                            item.saleDate = sale_date;

                            item.regTitle         = obj.getString("reg_title");
                            item.available        = obj.getString("available");
                            item.isComic          = obj.getString("is_comic");
                            item.isNovel          = obj.getString("is_novel");
                            item.type             = "item";
                            item.purchaseStatus   = obj.getString("purchase_status");
                            item.product          = obj.getString("product");

                            items.add(item);
                        }

					    // Rows from this page are appended after everything already in the
					    // adapter, including the first-page rows and earlier index pages.
					    adapter.addAll(items);

                        // keep loading following pages while the server has more, up to page 10
                        if((has_next_page == 1) && (last_page < 10)) {
                            // For example, a response with has_next_page 1 and last_page 9
                            // requests page 10, while last_page 10 or has_next_page 0 ends the
                            // chain.
                            SearchParam param_copy = new SearchParam();
                            param_copy.searchIndex = param.searchIndex;
                            param_copy.title = param.title;
                            param_copy.author = param.author;
                            param_copy.publisher = param.publisher;
                            param_copy.actor = param.actor;
                            param_copy.director = param.director;
                            param_copy.format = param.format;
                            param_copy.artist = param.artist;
                            param_copy.manufacturer = param.manufacturer;
                            param_copy.browseNode = param.browseNode;
                            // The next page number comes from the server's last_page, not from the
                            // page this call asked for.
                            param_copy.itemPage = String.valueOf(last_page + 1);
                            param_copy.safeSearch = param.safeSearch;

                            // The next request is queued before this page's dialog handling below,
                            // so the chain continues in the background after the dialog closes.
                            loadPage(param_copy, skip_past);
                        }

                        // After the first index page the dialog is already closed, so this check
                        // only makes a difference for the first page that answers.
                        if(progress.isShowing()) progress.dismiss();
						adapter.collapseDescription();
					}
					catch(Exception e)
					{
						// A JSON failure on any page dismisses the dialog and shows a data error
						// message.
						e.printStackTrace();
						if(progress.isShowing()) progress.dismiss();
						adapter.collapseDescription();
						Toast.makeText(context, "通信データエラー", Toast.LENGTH_LONG).show();
					};  
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only logs and closes the dialog; no toast is shown, and the
                    // chain stops because no next page is requested.
                    Log.d("dbg", "vollley error");
                    if(progress.isShowing()) progress.dismiss();
                    adapter.collapseDescription();
                }
		}
		);

        // Each index page waits up to 25 seconds and is retried once with the same timeout.
        request.setRetryPolicy( new DefaultRetryPolicy( 25000 , 1, 1));
        requestQueue.add(request);

    }
}
