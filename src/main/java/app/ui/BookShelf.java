/*
 * BookShelf holds one user's shelf as loaded from a server over Volley POST requests and exposes
 * it through public fields. It notifies PropertyChangeListeners with events named "loaded",
 * "error", "dup_name" and "name_changed". loadShelf has to run first: it records the appUid, user
 * id and shelf id that the other requests reuse, and parseShelf fills the item, tag and summary
 * lists that loadNextPage, parseItems and getShelfTag read. Each request method shows a
 * ProgressDialog, posts the request build to a Handler on the calling thread, and dismisses the
 * dialog on both the success and error paths, showing a Toast on a network or parse failure.
 * Paging appends to items, while filter and sort reloads replace the whole list and reset page to
 * 1; delete and unify reload the shelf through loadShelf once the server answers "ok".
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.model.ShelfItem;
import app.model.ShelfTag;

/**
 * Network callbacks write the public fields and then fire an event, so a listener sees the fields
 * already updated for that response when its handler runs.
 */
public class BookShelf implements Serializable {
    /**
     * Every event is fired with old value false and new value true; these always differ, so each
     * call reaches every registered listener.
     */
    final PropertyChangeSupport changeSupport;
    /**
     * Read from the shelf_setting object. The mutation and paging requests (save, delete, unify,
     * next page) send this as user_id, while loadShelf, loadByFilter and loadBySort send userId.
     */
    public String settingUserId;
    public String settingTitle;
    public String settingFormat;
    /**
     * Total reported by item_count; loadNextPage compares it with items.size() to decide whether
     * another page exists on the server.
     */
    public int itemCount;
    public String settingSort;
    /**
     * Top-level values from the last full response; the filter, sort and paging requests send them
     * back to the server.
     */
    public String sort;
    public String filter;
    /**
     * Replaced by a new list in parseShelf and appended to by parseItems; it stays null until the
     * first parseShelf gets past its key reads.
     */
    public ArrayList<ShelfItem> items;
    public ArrayList<String> purchaseSummary;
    public ArrayList<String> pageSummary;
    public ArrayList<String> runningSummary;
    public ArrayList<ShelfTag> shelfTags;
    public String shelfTitle;
    public String shelfOwner;
    public String nickname;
    /**
     * Number of the last page loaded: 1 after any full reload, then advanced by loadNextPage;
     * 999999 is written when a page request fails.
     */
    public int page;
    public ArrayList<String> graphXLabels;
    /**
     * Server message stored just before an "error" event, so listeners can read it from the
     * handler.
     */
    public String errorMessage;
    /**
     * Title that the server answered with "dup_name", stored just before the "dup_name" event.
     */
    public String duplicateName;
    /**
     * Initialized to empty by the constructor and sent with every load, filter, sort and paging
     * request.
     */
    public String searchWord;
    public String format;
    /**
     * Set by loadShelf; deleteSetting reloads with "0", and saveTitle treats "0" differently when
     * it builds shelfTitle.
     */
    public String shelfId;
    RequestQueue requestQueue;
    Context context;
    public String userId;
    /**
     * Private and written only by loadShelf, so every other request sends the value from the last
     * loadShelf call, or null before the first one.
     */
    private String appUid;
    /**
     * Set while a loadShelf or loadNextPage request is outstanding and cleared in both of their
     * callbacks; loadNextPage sends nothing while it is true. The filter, sort and setting
     * requests neither set nor check it.
     */
    boolean loading;
    private OwnershipShelfAdapter callback;

    /**
     * Stores collaborators only and makes no request, so the lists stay null until loadShelf
     * succeeds. searchWord starts empty, so the first load sends an empty search word rather than
     * null.
     */
    public BookShelf(Context context, RequestQueue requestQueue, OwnershipShelfAdapter shelfListener) {
        this.requestQueue = requestQueue;
        callback = shelfListener;
        this.context = context;

        searchWord = "";
        changeSupport = new PropertyChangeSupport(this);
        loading = false;
    }

    /**
     * Appends a next-page response's "items" array to the existing list without clearing it. Any
     * missing key, or a null items list, throws; the exception is caught and false is returned,
     * but entries added before the failing one stay in items. Needs a prior successful parseShelf.
     */
    final boolean parseItems(JSONObject response) {
        final String keyItems = "items";
        final String keyNewComment = "new_comment";
        final String keyNull = "null";
        final String keyReviewPublished = "review_published";
        final String keyImg = "img";
        final String keyTitle = "title";
        final String keyAsin = "asin";

        try {
            JSONArray jsonArray = response.getJSONArray(keyItems);
            for (int i = 0; i < jsonArray.length(); i++) {
                ShelfItem bookItem = new ShelfItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                bookItem.asin = jsonObject.getString(keyAsin);
                bookItem.title = jsonObject.getString(keyTitle);
                bookItem.imageUrl = jsonObject.getString(keyImg);

                // org.json's getString returns the text "null" for a JSON null value, so both a
                // JSON null and the literal text end up as an empty reviewPublished.
                String string = jsonObject.getString(keyReviewPublished);
                if (string.equals(keyNull))
                    bookItem.reviewPublished = "";
                else
                    bookItem.reviewPublished = string;

                // Unlike parseShelf, there is no default here: one entry without new_comment makes
                // the whole page parse return false.
                bookItem.newComment = jsonObject.getString(keyNewComment);

                items.add(bookItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Reads a full shelf response into the fields. All scalar values and top-level arrays are
     * fetched before any list is rebuilt, so a missing top-level key returns false with the old
     * lists intact. Scalars already assigned, such as settingUserId, filter or sort, keep their
     * new values. A failure inside one of the loops can leave that list partly filled.
     */
    final boolean parseShelf(JSONObject response) {
        final String keyShelfSetting = "shelf_setting";
        final String keyUserId = "user_id";
        final String keyTitle = "title";
        final String keyFormat = "format";
        final String keySort = "sort";
        final String keyFilter = "filter";
        final String keyItems = "items";
        final String keyItemCount = "item_count";
        final String keyShelves = "shelves";
        final String keyPurchaseSummary = "purchase_summary";
        final String keyPageSummary = "page_summary";
        final String keyRunningSummary = "running_summary";
        final String keyShelfOwner = "shelf_owner";
        final String keyNickname = "nickname";
        final String keyGraphXLabel = "graph_x_label";
        final String keyNewComment = "new_comment";

        try {
            // shelf_setting holds the saved settings; the top-level sort, filter and format below
            // are kept in separate fields.
            JSONObject jsonObject = response.getJSONObject(keyShelfSetting);
            settingUserId = jsonObject.getString(keyUserId);
            settingTitle = jsonObject.getString(keyTitle);
            settingFormat = jsonObject.getString(keyFormat);
            settingSort = jsonObject.getString(keySort);

            filter = response.getString(keyFilter);
            sort = response.getString(keySort);
            format = response.getString(keyFormat);

            JSONArray itemsArray = response.getJSONArray(keyItems);

            // Taken from the same shelf_setting title as settingTitle; saveTitle later overwrites
            // shelfTitle on its own.
            shelfTitle = jsonObject.getString(keyTitle);
            // item_count is read as a string and parsed, so a number 45 becomes "45" and then 45.
            // A non-numeric value throws NumberFormatException, which the catch below turns into
            // false.
            itemCount = Integer.parseInt(response.getString(keyItemCount));

            JSONArray shelvesArray = response.getJSONArray(keyShelves);
            JSONArray purchaseArray = response.getJSONArray(keyPurchaseSummary);
            JSONArray pageArray = response.getJSONArray(keyPageSummary);
            JSONArray runningArray = response.getJSONArray(keyRunningSummary);

            shelfOwner = response.getString(keyShelfOwner);
            nickname = response.getString(keyNickname);

            JSONArray labelsArray = response.getJSONArray(keyGraphXLabel);
            items = new ArrayList<>();
            for (int i = 0; i < itemsArray.length(); i++) {
                ShelfItem item = new ShelfItem();
                JSONObject itemObject = itemsArray.getJSONObject(i);
                item.asin = itemObject.getString("asin");
                item.title = itemObject.getString(keyTitle);
                item.imageUrl = itemObject.getString("img");

                String reviewPublished = itemObject.getString("review_published");
                if (reviewPublished.equals("null")) {
                    item.reviewPublished = "";
                } else {
                    item.reviewPublished = reviewPublished;
                }

                // A missing new_comment defaults to "0" here, so first-page items never fail on
                // that key.
                if (itemObject.has(keyNewComment)) {
                    item.newComment = itemObject.getString(keyNewComment);
                } else {
                    item.newComment = "0";
                }

                items.add(item);
            }
            // id and tag pairs; getShelfTag looks up the entry for the current shelfId in this
            // list.
            shelfTags = new ArrayList<>();
            for (int i = 0; i < shelvesArray.length(); i++) {
                ShelfTag tag = new ShelfTag();
                JSONObject tagObject = shelvesArray.getJSONObject(i);
                tag.id = tagObject.getString("id");
                tag.tag = tagObject.getString("tag");
                shelfTags.add(tag);
            }
            // The three summaries and graphXLabels are copied in array order as strings; getString
            // also converts numeric entries to their text form.
            purchaseSummary = new ArrayList<>();
            for (int i = 0; i < purchaseArray.length(); i++) {
                purchaseSummary.add(purchaseArray.getString(i));
            }
            pageSummary = new ArrayList<>();
            for (int i = 0; i < pageArray.length(); i++) {
                pageSummary.add(pageArray.getString(i));
            }
            runningSummary = new ArrayList<>();
            for (int i = 0; i < runningArray.length(); i++) {
                runningSummary.add(runningArray.getString(i));
            }
            graphXLabels = new ArrayList<>();
            for (int i = 0; i < labelsArray.length(); i++) {
                graphXLabels.add(labelsArray.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The load callbacks check this false to show the data-error Toast instead of firing
            // "loaded".
            return false;
        }

        return true;
    }

    /**
     * Listeners are told apart by property name. One registered after a request is sent but before
     * it returns still gets that request's event.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Reloads the whole shelf from the index endpoint with newFilter, reusing appUid, userId,
     * shelfId, sort and searchWord from earlier loads. A success resets paging just as loadShelf
     * does.
     */
    public void loadByFilter(final String newFilter) {
        final ProgressDialog dialog;
        final Map hashMap = new HashMap();
        final String url = AppPrefs.getBaseUrl() + "/appapi_shelf/index/";

        ProgressDialog progressDialog;
        // The dialog is shown before the Runnable is posted, so it is already visible while the
        // request is built and sent.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dialog = progressDialog;

        hashMap.put("appuid", appUid);
        hashMap.put("user_id", userId);
        hashMap.put("shelf_id", shelfId);
        hashMap.put("sort", sort);
        hashMap.put("search_word", searchWord);
        hashMap.put("filter", newFilter);

        // A Handler built without a Looper binds to the calling thread's Looper, so this must be
        // called on a thread that has one; the Runnable runs later on that same thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // The first message is shown for Volley transport errors, the second when a
                // response arrives but cannot be parsed.
                final String networkError = "通信エラー";
                final String dataError = "通信データエラー";
                Request request = new ObjectRequest(Request.Method.POST, url, hashMap,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            public void handleResponse(JSONObject json) {
                                // page resets to 1 because parseShelf replaced items with the
                                // first page of the new listing.
                                if (parseShelf(json)) {
                                    page = 1;
                                    changeSupport.firePropertyChange("loaded", false, true);
                                    // Assigned after listeners have run. During the "loaded"
                                    // event, filter holds the value parseShelf read from the
                                    // response, and newFilter replaces it afterwards.
                                    filter = newFilter;

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Transport failure: the dialog closes and a Toast appears; no
                                // event fires and no field changes.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                            }
                        });
                // Timeout and retry count come from AppPrefs and are shared by every request here;
                // 1.0f is the backoff multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Same flow as loadByFilter with the sort swapped: it sends newSort with the current filter
     * and searchWord, and stores newSort into sort after the "loaded" event has fired.
     */
    public void loadBySort(final String newSort) {
        final ProgressDialog dialog;
        final Map hashMap = new HashMap();
        final String url = AppPrefs.getBaseUrl() + "/appapi_shelf/index/";

        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dialog = progressDialog;

        hashMap.put("appuid", appUid);
        hashMap.put("user_id", userId);
        hashMap.put("shelf_id", shelfId);
        hashMap.put("sort", newSort);
        hashMap.put("filter", filter);
        hashMap.put("search_word", searchWord);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                final String networkError = "通信エラー";
                final String dataError = "通信データエラー";
                Request request = new ObjectRequest(Request.Method.POST, url, hashMap,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            public void handleResponse(JSONObject json) {
                                if (parseShelf(json)) {
                                    page = 1;
                                    changeSupport.firePropertyChange("loaded", false, true);
                                    sort = newSort;

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                            }
                        });
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Posts to delete_setting for settingUserId and the current shelf. On "ok" it reloads the
     * user's shelf "0"; otherwise it stores the server message and fires "error". A response
     * without response_status, or without message on the error branch, throws and shows the
     * data-error Toast.
     */
    public void deleteSetting() {
        final ProgressDialog dialog;
        final Map hashMap = new HashMap();
        final String url = AppPrefs.getBaseUrl() + "/shelf/delete_setting/";

        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dialog = progressDialog;

        hashMap.put("appuid", appUid);
        hashMap.put("user_id", settingUserId);
        hashMap.put("shelf_id", shelfId);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                final String networkError = "通信エラー";
                final String dataError = "通信データエラー";
                Request request = new ObjectRequest(Request.Method.POST, url, hashMap, new Response.Listener() {
                            @Override
                            public void onResponse(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            public void handleResponse(JSONObject json) {
                                try {
                                    if (json.getString("response_status").equals("ok")) {
                                        // loadShelf shows its own dialog before this one is
                                        // dismissed below, so a progress dialog stays up until the
                                        // reload finishes. It also stores "0" and settingUserId as
                                        // the new shelfId and userId.
                                        loadShelf(appUid, settingUserId, "0");
                                    } else {
                                        errorMessage = json.getString("message");
                                        changeSupport.firePropertyChange("error", false, true);
                                    }

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                            }
                        });
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Linear search of shelfTags for the entry whose id equals shelfId, returning that entry's tag
     * or "" when none matches. For example, tags [{id "3", tag "Novels"}] with shelfId "3" give
     * "Novels", and shelfId "0" gives "". Needs shelfTags built by parseShelf or saveTitle.
     */
    public String getShelfTag() {
        for (int i = 0; i < shelfTags.size(); i++) {
            ShelfTag shelfTag = shelfTags.get(i);
            if (shelfTag.id.equals(shelfId)) {
                return shelfTag.tag;
            }
        }
        return "";
    }

    /**
     * The entry point for a shelf. The three ids are stored in fields before sending, so later
     * filter, sort and setting calls target this shelf even if this request fails. No sort or
     * filter is sent; parseShelf reads the values in effect from the response.
     */
    public void loadShelf(final String appUid, final String userId, final String shelfId) {
        final ProgressDialog dialog;
        final Map hashMap = new HashMap();
        final String url = AppPrefs.getBaseUrl() + "/appapi_shelf/index/";
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dialog = progressDialog;
        hashMap.put("appuid", appUid);
        hashMap.put("user_id", userId);
        hashMap.put("shelf_id", shelfId);
        hashMap.put("search_word", searchWord);
        // The parameters shadow the fields, so the this. prefix is needed to store them.
        this.appUid = appUid;
        this.userId = userId;
        this.shelfId = shelfId;
        loading = true;
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                final String networkError = "通信エラー";
                final String dataError = "通信データエラー";
                Request request = new ObjectRequest(Request.Method.POST, url, hashMap, new Response.Listener() {
                    @Override
                    public void onResponse(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    public void handleResponse(JSONObject json) {
                        // Cleared before parsing, on this path and in the error listener, so a
                        // failed load does not leave loadNextPage blocked.
                        loading = false;
                        if (parseShelf(json)) {
                            page = 1;
                            changeSupport.firePropertyChange("loaded", false, true);

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading = false;

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                    }
                });
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Fetches page + 1 from get_item_data and appends it through parseItems. A request goes out
     * only when the outer page test passes, no load is outstanding, and the server holds more
     * items than the local list. For example, itemCount 45, items.size() 20 and page 1 send page
     * "2", and a success sets page to 2. Once items.size() reaches itemCount, nothing is sent.
     * items must be non-null.
     */
    public void loadNextPage() {
        final String networkError = "通信エラー";
        final String dataError = "通信データエラー";
        // Computed once and captured by the callbacks, so page only advances when the response
        // parses.
        final int nextPage = page + 1;
        // a page of 999999 marks that no further pages can be loaded
        if (itemCount <= 0 || page < 999999) {
            if (!loading) {
                if (itemCount > items.size()) {
                    final Map hashMap = new HashMap();
                    final String url = AppPrefs.getBaseUrl() + "/shelf/get_item_data/";
                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setMessage("Loading...");
                    dialog.show();

                    hashMap.put("appuid", appUid);
                    hashMap.put("user_id", settingUserId);
                    hashMap.put("shelf_id", shelfId);
                    // The page number is sent as decimal text.
                    hashMap.put("page", String.valueOf(nextPage));
                    hashMap.put("sort", sort);
                    hashMap.put("filter", filter);
                    hashMap.put("search_word", searchWord);
                    // Set before the Runnable is posted, so a second call made before this request
                    // is even built already finds loading true and returns.
                    loading = true;

                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            Request request = new ObjectRequest(Request.Method.POST, url, hashMap,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object obj) {
                                            handleResponse((JSONObject) obj);
                                        }

                                        public void handleResponse(JSONObject json) {
                                            loading = false;
                                            // On success the new entries are already appended, and
                                            // listeners get the same "loaded" event as a full
                                            // reload, reading the longer items list.
                                            if (parseItems(json)) {
                                                page = nextPage;
                                                changeSupport.firePropertyChange("loaded", false, true);
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                // A page response that fails to parse sets the
                                                // sentinel, so the outer test stops further paging
                                                // while itemCount is positive. "loaded" still fires,
                                                // so listeners redraw with whatever parseItems
                                                // appended before it failed.
                                                page = 999999;
                                                loading = false;
                                                changeSupport.firePropertyChange("loaded", false, true);
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            loading = false;
                                            // A transport error sets the same sentinel, but no
                                            // "loaded" event fires on this path.
                                            page = 999999;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                                        }
                                    });
                            request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                            requestQueue.add(request);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts the current tag name from getShelfTag, with settingSort and settingFormat, to
     * save_setting. Only a non-"ok" status reaches listeners, as "error"; on "ok" no event fires
     * and no field changes.
     */
    public void saveSetting() {
        final ProgressDialog dialog;
        final Map hashMap = new HashMap();
        final String url = AppPrefs.getBaseUrl() + "/shelf/save_setting/";

        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dialog = progressDialog;

        hashMap.put("appuid", appUid);
        hashMap.put("user_id", settingUserId);
        hashMap.put("shelf_id", shelfId);
        // The tag for the current shelfId, or "" when no tag in shelfTags matches it.
        hashMap.put("title", getShelfTag());
        hashMap.put("sort", settingSort);
        hashMap.put("format", settingFormat);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                final String networkError = "通信エラー";
                final String dataError = "通信データエラー";
                Request request = new ObjectRequest(Request.Method.POST, url, hashMap, new Response.Listener() {
                            @Override
                            public void onResponse(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            public void handleResponse(JSONObject json) {
                                try {
                                    if (!json.getString("response_status").equals("ok")) {
                                        errorMessage = json.getString("message");
                                        changeSupport.firePropertyChange("error", false, true);
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                            }
                        });
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Uses the same endpoint as saveSetting but sends newTitle. An "ok" status whose message is
     * "dup_name" stores newTitle in duplicateName and fires "dup_name". Any other "ok" updates
     * shelfTitle, rebuilds shelfTags from tag_list and fires "name_changed"; a non-"ok" status
     * fires "error".
     */
    public void saveTitle(final String newTitle) {
        final ProgressDialog dialog;
        final Map hashMap = new HashMap();
        final String url = AppPrefs.getBaseUrl() + "/shelf/save_setting/";

        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dialog = progressDialog;

        hashMap.put("appuid", appUid);
        hashMap.put("user_id", settingUserId);
        hashMap.put("shelf_id", shelfId);
        hashMap.put("title", newTitle);
        hashMap.put("sort", settingSort);
        hashMap.put("format", settingFormat);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                final String networkError = "通信エラー";
                final String dataError = "通信データエラー";
                Request request = new ObjectRequest(Request.Method.POST, url, hashMap,
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            public void handleResponse(JSONObject json) {
                                try {
                                    if (json.getString("response_status").equals("ok")) {
                                        // message is read even when the status is "ok", so an "ok"
                                        // response without it throws and ends in the data-error
                                        // Toast.
                                        if (json.getString("message").equals("dup_name")) {
                                            duplicateName = newTitle;
                                            changeSupport.firePropertyChange("dup_name", false, true);
                                        } else {
                                            // Set from the response first; the check below
                                            // replaces it for every shelf except "0".
                                            shelfTitle = json.getString("title");

                                            JSONArray jsonArray = json.getJSONArray("tag_list");
                                            // The old list is dropped before the loop, so a bad
                                            // entry in tag_list leaves shelfTags partly filled
                                            // when the catch runs.
                                            shelfTags = new ArrayList<>();

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                ShelfTag tag = new ShelfTag();
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                tag.id = jsonObject.getString("id");
                                                tag.tag = jsonObject.getString("tag");
                                                shelfTags.add(tag);
                                            }
                                            if(!shelfId.equals("0")) {
                                                // The title is built locally from nickname, a fixed
                                                // Japanese suffix and newTitle; nickname "A" and
                                                // newTitle "B" give "AさんのB".
                                                shelfTitle = nickname + "さんの" + newTitle;
                                            }
                                            changeSupport.firePropertyChange("name_changed", false, true);
                                        }
                                    } else {
                                        errorMessage = json.getString("message");
                                        changeSupport.firePropertyChange("error", false, true);
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                            }
                        });
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });
    }

    /**
     * Posts title to unify_shelf for the current shelf. On "ok" it loads the shelf whose id the
     * server returns; otherwise it stores the server message and fires "error".
     */
    public void unifyShelf(final String title) {
        final ProgressDialog dialog;
        final Map hashMap = new HashMap();
        final String url = AppPrefs.getBaseUrl() + "/shelf/unify_shelf/";

        ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        dialog = progressDialog;

        hashMap.put("appuid", appUid);
        hashMap.put("user_id", settingUserId);
        hashMap.put("shelf_id", shelfId);
        hashMap.put("title", title);

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                final String networkError = "通信エラー";
                final String dataError = "通信データエラー";
                Request request = new ObjectRequest(Request.Method.POST, url, hashMap, new Response.Listener() {
                            @Override
                            public void onResponse(Object obj) {
                                handleResponse((JSONObject) obj);
                            }

                            public void handleResponse(JSONObject json) {
                                try {
                                    if (json.getString("response_status").equals("ok")) {
                                        // shelf_id is read before loadShelf is called, so a
                                        // response without it throws first, shows the data-error
                                        // Toast and skips the reload.
                                        loadShelf(appUid, settingUserId, json.getString("shelf_id"));
                                    } else {
                                        errorMessage = json.getString("message");
                                        changeSupport.firePropertyChange("error", false, true);
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, dataError, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(context, networkError, Toast.LENGTH_LONG).show();
                            }
                        });
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
                requestQueue.add(request);
            }
        });
    }
}
