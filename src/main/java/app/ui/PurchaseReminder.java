/*
 * Holds the state for searching products and adding purchases. search and addItem each show a
 * dialog that cannot be cancelled by touch, set searching and post a task to a Handler. The task's
 * listeners later fill results or purchases and fire events through changeSupport.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.TitleItem;
import com.android.volley.RequestQueue;

public class PurchaseReminder {
    Context context;
    RequestQueue queue;
    /**
     * Fires "searched" after a search and the server's status string after an add.
     */
    final PropertyChangeSupport changeSupport;
    /**
     * Replaced at each search, so results from different searches are not mixed.
     */
    ArrayList results;
    /**
     * getPurchases returns this same list, not a copy.
     */
    ArrayList purchases;
    /**
     * Set true when a request starts; the response and error listeners set it back to false.
     */
    public boolean searching;
    public String keyword;

    public PurchaseReminder(Context context, RequestQueue queue) {
        this.queue = queue;
        this.context = context;
        changeSupport = new PropertyChangeSupport(this);
        searching = false;
        results = new ArrayList();
        purchases = new ArrayList();
        keyword = "";
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Builds a new list on each call; five results give six entries.
     */
    public ArrayList getItems() {
        // A blank entry goes before the search results
        TitleItem o = new TitleItem();
        o.id = "";o.info = "";o.title = "";o.imageUrl = "";
        ArrayList list = new ArrayList();
        list.add(o);
        list.addAll(results);
        return list;
    }

    public ArrayList getPurchases() {
        return purchases;
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * params are sent as given; unlike addItem, no user id is added here.
     */
    public void search(Map params) {
        String url = AppPrefs.getBaseUrl() + "/appapi_regpurchase620/search/";
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Searching...");
        dialog.show();
        searching = true;
        results = new ArrayList();
        // The Handler binds to the calling thread's Looper, so the task runs later on that thread.
        new Handler().post(new SearchTask(this, url, params, dialog));
    }

    /**
     * Sends the user id, reminder id and ASIN as POST parameters.
     */
    public void addItem(String reminderId, String asin) {
        Map<String, String> params = new HashMap();
        params.put("appuid",AppPrefs.getOrCreateUserId(context));
        params.put("reminder_id", reminderId);
        params.put("asin", asin);
        String url = AppPrefs.getBaseUrl() + "/appapi_regpurchase620/add/";
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("商品を追加中...");
        dialog.show();
        searching = true;
        new Handler().post(new AddTask(this, url, params, dialog));
    }
}
