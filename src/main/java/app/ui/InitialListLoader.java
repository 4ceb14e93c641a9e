/*
 * Fetches the opening list for a category and adds it to the given adapter. It posts the user id
 * to a "comic" or other endpoint, reads element 0 of the JSON array reply as section names and
 * elements 1 to 3 as arrays of book objects, then flattens them into one list: a blank first item,
 * then for each section a heading item followed by that section's books. A progress dialog covers
 * the request and is dismissed on success, on a parse error and on a network error, the last two
 * also showing a toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;

public class InitialListLoader {
    private ArrayList categoryNames;
    private ArrayList items;
    private ArrayList firstRow;
    private ArrayList secondRow;
    private ArrayList thirdRow;

    private RequestQueue requestQueue;
    private BookTitleAdapter2 listAdapter;
    private Context context;

    public InitialListLoader(Context context, RequestQueue requestQueue, BookTitleAdapter2 listAdapter){
        this.requestQueue = requestQueue;
        this.listAdapter = listAdapter;
        this.context = context;
    }

    public void load(String category, String type){
        // The lists are rebuilt on every call, but the result is appended to the adapter, so
        // calling load twice adds the entries twice.
        categoryNames = new ArrayList();
        items = new ArrayList();
        firstRow = new ArrayList();
        secondRow = new ArrayList();
        thirdRow = new ArrayList();

        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // Stays "" only if UTF-8 encoding fails, which the Java platform does not allow, so the
        // catch below is not reached in practice.
        String url = "";
        try{
            if(type.equals("comic")) {
                // The category goes into the path URL-encoded, so a space becomes "+".
                url = AppPrefs.getBaseUrl() + "/appapi_work430/initial/" + URLEncoder.encode(category, "UTF-8") + "/";
            }else{
                url = AppPrefs.getBaseUrl() + "/appapi_ranobe430/initial/" + URLEncoder.encode(category, "UTF-8") + "/";
            }
        }catch(UnsupportedEncodingException e){
        }

        Map params = new HashMap();
        // The app user id is the only parameter handed to the request.
        params.put("appuid", AppPrefs.getOrCreateUserId(this.context));

        ArrayRequest request = new ArrayRequest(Request.Method.POST, url, params, new Response.Listener(){
            @Override
            public void onResponse(Object result) {
                // The cast relies on ArrayRequest delivering a JSONArray.
                JSONArray response = (JSONArray) result;
                int count =  response.length();
                try{
                    for (int i=0;i<count;i++) {
                        if(i==0){
                            // Element 0 must be an array of strings; getJSONArray or getString
                            // throw otherwise, which sends control to the catch below.
                            JSONArray cateArray = response.getJSONArray(i);
                            int cateLength = cateArray.length();
                            for (int j=0;j<cateLength;j++) {
                                categoryNames.add(cateArray.getString(j));
                            }
                        }else if(i>=1) {
                            JSONArray array = response.getJSONArray(i);
                            int length = array.length();
                            for (int j = 0; j < length; j++) {
                                JSONObject book = array.getJSONObject(j);
                                // getString throws if any of these keys is missing, and since
                                // nothing reaches the adapter before the loops finish, one bad
                                // book means no items are shown at all.
                                String id = book.getString("id");
                                String name = book.getString("name");
                                String title = book.getString("title");
                                String kana = book.getString("kana");
                                String author = book.getString("author");
                                String publisher = book.getString("publisher");
                                String source = book.getString("source");
                                String browseNode = book.getString("browsenode");
                                String closed = book.getString("closed");
                                String status = book.getString("status");
                                String booksReminderId = book.getString("books_reminder_id");
                                String kindleReminderId = book.getString("kindle_reminder_id");
                                BookTitleItem bookTitle = new BookTitleItem();

                                bookTitle.id = id;
                                bookTitle.name = name;
                                bookTitle.title = title;
                                bookTitle.kana = kana;
                                bookTitle.author = author;
                                bookTitle.publisher = publisher;
                                bookTitle.source = source;
                                bookTitle.browseNode = browseNode;
                                bookTitle.closed = closed;
                                bookTitle.status = status;
                                bookTitle.booksReminderId = booksReminderId;
                                bookTitle.kindleReminderId = kindleReminderId;

                                // Arrays beyond index 3 are parsed but not kept.
                                if (i == 1) {
                                    firstRow.add(bookTitle);
                                }else if(i == 2){
                                    secondRow.add(bookTitle);
                                }else if(i == 3){
                                    thirdRow.add(bookTitle);
                                }
                            }
                        }
                    }

                    //列表化
                    BookTitleItem headerTitle = new BookTitleItem();
                    headerTitle.id = "";
                    headerTitle.kana = "";
                    headerTitle.title = ""; //タイトル
                    // This blank item fills position 0, ahead of every heading.
                    items.add(headerTitle);

                    for(int k=0;categoryNames.size()>k;k++){
                        // A heading item carries only the section name as its title; its other
                        // fields are blank and its reminder ids stay unset.
                        BookTitleItem cateTitle = new BookTitleItem();
                        cateTitle.id = ""; //ID
                        cateTitle.name = ""; //名前
                        cateTitle.title = (String)(categoryNames.get(k)); //タイトル
                        cateTitle.kana = ""; //かな
                        cateTitle.author = "";
                        cateTitle.publisher = "";
                        cateTitle.source = "";
                        cateTitle.browseNode = "";
                        cateTitle.closed = "";
                        cateTitle.status = "";

                        items.add(cateTitle);

                        // Section name k is paired with reply element k + 1. Example: names ["A",
                        // "B"] with 3 and 2 books give 1 + (1 + 3) + (1 + 2) = 8 items; names
                        // after the third get a heading with no books under it.
                        if(k==0){
                            for (int s=0;firstRow.size()>s;s++){
                                items.add((BookTitleItem)firstRow.get(s));
                            }
                        }
                        if(k==1){
                            for (int s=0;secondRow.size()>s;s++){
                                items.add((BookTitleItem)secondRow.get(s));
                            }
                        }
                        if(k==2){
                            for (int s=0;thirdRow.size()>s;s++){
                                items.add((BookTitleItem)thirdRow.get(s));
                            }
                        }
                    }
                    // Appends to whatever the adapter already holds.
                    listAdapter.addAll(items);
                    // The isShowing check avoids dismissing a dialog that is already gone.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                    if(progressDialog.isShowing()) progressDialog.dismiss();
                    Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog.isShowing()) progressDialog.dismiss();
                Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT).show();
            }
        });
        // Timeout and retry count come from AppPrefs; with a backoff multiplier of 1.0 Volley
        // doubles the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0F));
        this.requestQueue.add(request);
    }
}
