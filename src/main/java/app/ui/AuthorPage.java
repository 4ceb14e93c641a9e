/*
 * Loads an author's data from the server at AppPrefs' base URL through a Volley request queue and
 * keeps it as lists of ResultItem rows for a list screen. loadAuthor fetches the name, kana and a
 * comic or novel type. loadSearch rebuilds the header rows (search conditions, an add row, comic
 * and ranobe titles) and the news rows, then starts loadItemPage, which fetches item pages one
 * after another into itemRows. Listeners added through addListener follow progress through the
 * property events authorLoaded, headerLoaded and itemLoaded. getBookItems and getNewsItems join
 * the shared lists into the two tab views, and loadSearch must have run before either is called.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.cytavo.bellalert.R;
import com.cytavo.bellalert.SearchResultAdapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.ui.Author;
import model.ResultItem;
import model.SearchParam;

public class AuthorPage {
  private RequestQueue requestQueue = null;
  private SearchResultAdapter condition = null;
  private Context context = null;
  /**
   * Header rows shown on both tabs: the search-condition section, the add row, and the comic and
   * ranobe title rows. loadSearch replaces this list.
   */
  private ArrayList rows;
  /**
   * Item rows for the book tab. Index 0 holds the desc placeholder that loadSearch adds, followed
   * by section headers and items that are appended page by page.
   */
  private ArrayList itemRows;
  /**
   * News rows for the news tab, plus a trailing newsEnd link when any news exists.
   */
  private ArrayList newsRows;
  /**
   * Size of rows at the moment item pages start loading, that is, the number of header rows.
   */
  private int headerCount;
  
  public String authorName;
  public String authorKana;
  public String authorType;
  
  /**
   * Decides whether the tab marker row is inserted. newsRows is null until loadSearch has run, so
   * this must not be called earlier.
   */
  private boolean hasNews() {
    return newsRows.size() > 0;
  }

  public AuthorPage(Context context, RequestQueue queue) {
    requestQueue = queue;
    this.context = context;
    changeSupport = new PropertyChangeSupport(this);
  }

  public void addListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }
  
  /**
   * Declared after the constructor but assigned in it. Every event is fired with old value false
   * and new value true, which always differ, so each firePropertyChange call reaches the
   * listeners.
   */
  private final PropertyChangeSupport changeSupport;

  /**
   * Fetches one author from /appapi_author/index/<id> and fills authorName, authorKana and
   * authorType. authorLoaded fires on success, on a malformed reply and on a network error alike,
   * so a listener cannot take the event as proof that the fields were set.
   */
  public void loadAuthor(String id) {
    String base_url = AppPrefs.getBaseUrl();
    String url = base_url + "/appapi_author/index/" + id;

    // リクエスト用のJsonObjectRequestオブジェクトを生成
    JsonObjectRequest request = new JsonObjectRequest(url,
        // リクエストの成功時のリスナー設定
        new Response.Listener<JSONObject>() {
          
          @Override
          // リクエストの成功時に呼ばれるメソッド
          public void onResponse(JSONObject response) {
            // getString throws when a key is missing. Fields read before the failing key keep
            // their new values, and later ones keep their old values.
            try {
              authorName = response.getString("name");
              authorKana = response.getString("kana");
              
              String comic = response.getString("comic");
              String novel = response.getString("novel");
              
              // Only a novel flag of "1" together with a comic flag of "0" yields novel. Any other
              // pair, for example novel "1" and comic "1", falls back to comic.
              if(novel != null && novel.equals("1") && comic != null && comic.equals("0")) {
                authorType = "novel";
              }
              else {
                authorType = "comic";
              }
            } catch(Exception e) {
              e.printStackTrace();
              Toast toast = Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT);
              toast.show();
            }
            changeSupport.firePropertyChange("authorLoaded", false, true);
          }
        },
        // リクエストのエラーリスナー設定
        new Response.ErrorListener() {
          
          // リクエストの失敗時に呼ばれるメソッド
          public void onErrorResponse(VolleyError error) {
            Toast toast = Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT);
            toast.show();
            changeSupport.firePropertyChange("authorLoaded", false, true);
          }
        }        
    );
    // A backoff multiplier of 1.0 keeps the same timeout on every retry. The timeout and retry
    // count both come from AppPrefs.
    request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
    requestQueue.add(request);
  }
  
  /**
   * Rebuilds all three row lists for an author and fires headerLoaded when the header request
   * ends, whether it succeeds or fails. The author fields are set straight from the arguments,
   * with authorName taken from cond.author, so loadAuthor is not needed first. Condition rows are
   * built synchronously before the POST is queued. The rest is appended in the response, which
   * then chains into loadItemPage for page 1.
   */
  public void loadSearch(SearchParam cond, String author_id, String kana, String text_type) {
    
    // Each call starts from new empty lists, so rows from an earlier search are dropped.
    rows = new ArrayList();
    itemRows = new ArrayList();
    newsRows = new ArrayList();
    
    authorName = cond.author;
    authorKana = kana;
    authorType = text_type;

    String base_url = AppPrefs.getBaseUrl();
    String url = base_url + "/appapi_search/page/";
    
    // SearchIndex and Author are sent only when set. category, appuid and author_id are always
    // sent.
    Map<String,String> params = new HashMap<String,String>();
    
    if(cond.searchIndex != null) {
      params.put("SearchIndex", cond.searchIndex);
    }

    if(cond.author != null) {
      params.put("Author", cond.author);
    }    
    params.put("category", text_type);
    params.put("appuid", AppPrefs.getOrCreateUserId(context));
    params.put("author_id", author_id);
    
    // Condition rows of type cond carry the label in title and the value in url. Each optional row
    // below is added only for a non-null, non-empty value.
    ResultItem section = new ResultItem();
    section.title = "検索条件";
    section.type = "section";
    rows.add(section);
    
    if(cond.title != null && !cond.title.equals("")) {
      ResultItem item = new ResultItem();
      item.title = "タイトル：";
      item.url = cond.title;
      item.type = "cond";
      item.purchaseStatus = "";
      rows.add(item);
    }

    if(cond.author != null && !cond.author.equals("")) {
      ResultItem item = new ResultItem();
      item.title = "著者：";
      item.url = cond.author;
      item.type = "cond";
      item.purchaseStatus = "";
      rows.add(item);
    }
    
    if(cond.publisher != null && !cond.publisher.equals("")) {
      ResultItem item = new ResultItem();
      item.title = "出版社：";
      item.url = cond.publisher;
      item.type = "cond";
      rows.add(item);
    }
    
    if(cond.browseNode != null && !cond.browseNode.equals("")) {
      ResultItem item = new ResultItem();
      item.title = "ジャンル：";
      
      // The genre is shown as a breadcrumb looked up in the local BrowseNodeDatabase, which is
      // closed right after that single lookup.
      BrowseNodeDatabase db = new BrowseNodeDatabase(context);      
      item.url = db.getBreadcrumb(cond.searchIndex, cond.browseNode);
      db.close();

      item.type = "cond";
      item.purchaseStatus = "";
      rows.add(item);
    }
    
    // The safe-search row is always added. Only the exact value "1" shows On and any other value
    // shows Off; cond.safeSearch must not be null here.
    ResultItem item = new ResultItem();
    item.title = "セーフサーチ：";
    if(cond.safeSearch.equals("1")) {
      item.url = "On";
    }
    else {
      item.url = "Off";
    }
    item.type = "cond";
    item.purchaseStatus = "";
    rows.add(item);

    Request request = new ObjectRequest(Request.Method.POST, url, params,
        // リクエストの成功時のリスナー設定
        new Response.Listener<JSONObject>() {
          
          @Override
          // リクエストの成功時に呼ばれるメソッド
          public void onResponse(JSONObject response) {
            try {
              JSONArray comicData = response.getJSONArray("comic");
              JSONArray ranobeData = response.getJSONArray("ranobe");
              JSONArray newsData = response.getJSONArray("news");
              
              String books_reminder_id = response.getString("al_books_registered_id");
              String kindle_reminder_id = response.getString("al_kindle_registered_id");
              
              // The add row copies the search condition and the two reminder ids from the reply,
              // with targetType author, the author id and the kana as name.
              ResultItem item_add = new ResultItem();
              item_add.type = "add";
              item_add.name = kana;
              item_add.title = cond.title;
              item_add.author = cond.author;
              item_add.publisher = cond.publisher;
              item_add.browseNode = cond.browseNode;
              item_add.safeSearch = cond.safeSearch;
              item_add.targetType = "author";
              item_add.id = author_id;
              item_add.purchaseStatus = "";
              item_add.booksReminderId = books_reminder_id;
              item_add.kindleReminderId = kindle_reminder_id;
              rows.add(item_add);

              // A section header is placed ahead of the comic rows only when there is at least
              // one. The ranobe block below follows the same pattern with its own header and type.
              if(comicData.length() > 0) {
                ResultItem listItem = new ResultItem();
                listItem.type = "section";
                listItem.title = context.getResources().getString(R.string.search_result_header_page_comic);
                rows.add(listItem);
              }

              // Comic rows set regTitle equal to title, force available to "1" and blank the
              // fields the reply does not carry.
              for(int i=0; i<comicData.length(); i++) {
                ResultItem item = new ResultItem();
                JSONObject comicItem = comicData.getJSONObject(i);
                item.id = comicItem.getString("id");
                item.name = comicItem.getString("name");
                item.title = comicItem.getString("title");
                item.browseNode = comicItem.getString("browsenode");
                item.author = comicItem.getString("author");
                item.publisher = comicItem.getString("publisher");
                item.actor = "";
                item.extraInfo = "";
                item.memo = "";
                item.subInfo = "";
                item.status = comicItem.getString("status");
                item.regTitle = comicItem.getString("title");
                item.available = "1";
                item.type = "comic";
                item.purchaseStatus = "";
                item.booksReminderId = comicItem.getString("books_reminder_id");
                item.kindleReminderId = comicItem.getString("kindle_reminder_id");
                rows.add(item);
              }
              
              if(ranobeData.length() > 0) {
                ResultItem listItem = new ResultItem();
                listItem.type = "section";
                listItem.title = context.getResources().getString(R.string.search_result_header_page_ranobe);
                rows.add(listItem);
              }
              
              for(int i=0; i<ranobeData.length(); i++) {
                ResultItem item = new ResultItem();
                JSONObject comicItem = ranobeData.getJSONObject(i);
                item.id = comicItem.getString("id");
                item.name = comicItem.getString("name");
                item.title = comicItem.getString("title");
                item.browseNode = comicItem.getString("browsenode");
                item.author = comicItem.getString("author");
                item.publisher = comicItem.getString("publisher");
                item.actor = "";
                item.extraInfo = "";
                item.memo = "";
                item.subInfo = "";
                item.status = comicItem.getString("status");
                item.regTitle = comicItem.getString("title");
                item.available = "1";
                item.type = "ranobe";
                item.purchaseStatus = "";
                item.booksReminderId = comicItem.getString("books_reminder_id");
                item.kindleReminderId = comicItem.getString("kindle_reminder_id");
                rows.add(item);
              }

              // News rows go to newsRows, not rows, so they appear only in getNewsItems. The
              // closing newsEnd row points at the base URL's news search for cond.author and is
              // added only when at least one news item came back.
              for(int i=0; i<newsData.length(); i++) {
                ResultItem item = new ResultItem();
                JSONObject newsItem = newsData.getJSONObject(i);
                item.url = newsItem.getString("url");
                item.name = newsItem.getString("summary");
                item.title = newsItem.getString("title");
                item.imageUrl = newsItem.getString("img");
                item.type = "news";
                newsRows.add(item);
              }
              
              if(newsData.length() > 0) {
                ResultItem item = new ResultItem();
                item.url = AppPrefs.getBaseUrl() + "/news/?s=" + cond.author;
                item.title = "ニュースをすべて見る";
                item.type = "newsEnd";
                newsRows.add(item);
              }              
              
              // This desc placeholder becomes itemRows[0]. loadItemPage rewrites its title from
              // searching to found or not found and depends on it being at that index.
              ResultItem item = new ResultItem();
              item.type = "desc";
              item.title = "searching";
              itemRows.add(item);
              
              headerCount = rows.size();
              // Page 1 starts with no section header added yet, hence false. headerLoaded below
              // fires as soon as this request is queued, before any item arrives; items are
              // announced later through itemLoaded.
              loadItemPage(author_id, "1", false);
              
            } catch (Exception e) {
              // A failure part way through leaves rows partly filled and starts no item load, so
              // itemRows may stay without its placeholder. headerLoaded still fires after the
              // catch.
              e.printStackTrace();
              Toast toast = Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT);
              toast.show();
            }
            changeSupport.firePropertyChange("headerLoaded", false, true);
          }
        },
        // リクエストのエラーリスナー設定
        new Response.ErrorListener() {
          
          // リクエストの失敗時に呼ばれるメソッド
          public void onErrorResponse(VolleyError error) {
            // On a network error, rows keep only the condition rows and itemRows stays empty.
            Toast toast = Toast.makeText(context, "通信エラー", Toast.LENGTH_SHORT);
            toast.show();
            changeSupport.firePropertyChange("headerLoaded", false, true);
          }
        }        
    );
    request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));    
    requestQueue.add(request);
    
    
  }
  
  /**
   * Builds a new list of rows, then a tab marker row only if news exists, then itemRows. The
   * ResultItem objects are shared, not copied. Example: 6 header rows, 2 news rows and 4 item rows
   * give 6 + 1 + 4 = 11 entries.
   */
  public List getBookItems() {
    ArrayList result = new ArrayList();
    
    result.addAll(rows);
    
    if(hasNews()) {
      ResultItem tab = new ResultItem();
      tab.type = "tab";
      result.add(tab);
    }     
    
    result.addAll(itemRows);
    
    return result;
  }
  
  /**
   * Uses the same layout as getBookItems with newsRows after the marker. With no news there is
   * neither a marker nor any news rows, so only the header rows come back.
   */
  public List getNewsItems() {
    ArrayList result = new ArrayList();
    
    result.addAll(rows);
    
    if(hasNews()) {
      ResultItem tab = new ResultItem();
      tab.type = "tab";
      result.add(tab);
    }     
    
    result.addAll(newsRows);
    return result;
  }
  
  /**
   * POSTs for one page of the author's items to /appapi_author/item_page/, appends a future block
   * and a past block to itemRows and fires itemLoaded. It then calls itself while the reply
   * reports a next page, so pages load one after another into the same list. sellSoldSeparated
   * tells whether an earlier page already added a section header.
   */
  public void loadItemPage(String author_id, String page, final boolean sellSoldSeparated) {
    String base_url = AppPrefs.getBaseUrl();
    String url = base_url + "/appapi_author/item_page/";
    
    Map<String,String> params = new HashMap<String,String>();
    params.put("author_id", author_id);
    params.put("page", page);
    params.put("appuid", AppPrefs.getOrCreateUserId(context));

    Request request = new ObjectRequest(Request.Method.POST, url, params,
        // リクエストの成功時のリスナー設定
        new Response.Listener<JSONObject>() {
          
          @Override
          // リクエストの成功時に呼ばれるメソッド
          public void onResponse(JSONObject response) {
            // Starts from the incoming flag and becomes true once this page adds a header. It is
            // passed on to the next page.
            boolean sectionAdded = sellSoldSeparated;
            try {
              // Both values arrive as strings. A non-numeric value throws NumberFormatException,
              // and the catch turns that into a final itemLoaded with no further pages.
              String has_next_page = response.getString("has_next_page");
              String last_page = response.getString("last_page");
              
              int hasNextPage = Integer.parseInt(has_next_page);
              int lastPage = Integer.parseInt(last_page);
              
              JSONArray futureData = response.getJSONArray("future");
              JSONArray pastData = response.getJSONArray("past");
              
              // Needs the placeholder that loadSearch put at index 0. It reads not found only when
              // nothing has been appended yet and this page is empty too. For example, an empty
              // page 2 after page 1 added rows keeps found.
              ResultItem info = (ResultItem)itemRows.get(0);
              
              if(itemRows.size() == 1 && futureData.length() == 0 && pastData.length() == 0) {
                info.title = "not found";
              }
              else {
                info.title = "found";
              }
              itemRows.set(0, info);
              
              // The 発売予定 header is added only on page "1", so future items on later pages continue
              // under it.
              if(futureData.length() > 0 && page.equals("1")) {
                ResultItem section = new ResultItem();
                section.type = "section";
                section.title = "発売予定";
                section.purchaseStatus = "";
                itemRows.add(section);
                sectionAdded = true;
              }
              
              for(int i=0; i<futureData.length(); i++) {
                JSONObject itemData = futureData.getJSONObject(i);
                ResultItem item = new ResultItem();
                
                item.name = "";
                item.title = itemData.getString("title");
                item.url = itemData.getString("url");
                item.rakutenUrl = itemData.getString("rurl");
                item.browseNode = itemData.getString("browsenode");
                item.asin = itemData.getString("asin");
                item.imageUrl = itemData.getString("img");
                item.author = itemData.getString("author");
                item.publisher = itemData.getString("publisher");
                item.actor = itemData.getString("actor");
                item.price = itemData.getString("price");
                
                // Authors come from the optional author_id array. Without that array the item gets
                // an empty list, never null.
                ArrayList<Author> authors = new ArrayList<Author>();
                
                if(itemData.has("author_id")) {
                  JSONArray authorsJson = itemData.getJSONArray("author_id");
                  for(int j=0; j<authorsJson.length(); j++) {
                    Author author = new Author();
                    JSONObject authorJson = authorsJson.getJSONObject(j);
                    author.id = authorJson.getString("id");
                    author.name = authorJson.getString("name");
                    author.kana = authorJson.getString("kana");
                    author.genre = authorJson.getString("genre");
                    authors.add(author);
                  }
                }
                item.authors = authors;
                
                // sale_date is split on "-" and rebuilt with year, month and day suffixes. Three
                // parts give Y年M月D日, two give Y年M月 and one gives Y年; more than three parts leave
                // "-".
                String date = itemData.getString("sale_date");
                String[] parts = date.split("-");
  
                String saleDate = "-";
                if(parts.length == 1) {
                  saleDate = parts[0] + "年";
                }
                if(parts.length == 2) {
                  saleDate = parts[0] + "年" + parts[1] + "月";
                }
                if(parts.length == 3) {
                  saleDate = parts[0] + "年" + parts[1] + "月" + parts[2] + "日";
                }
                item.saleDate = saleDate;
                
                item.regTitle = itemData.getString("reg_title");
                item.available = itemData.getString("available");
                item.type = "item";
                item.isComic = itemData.getString("is_comic");
                item.isNovel = itemData.getString("is_novel");
                item.purchaseStatus = itemData.getString("purchase_status");
                item.product = itemData.getString("product");
                
                itemRows.add(item);
              }
              
              // The 発売済み header is skipped whenever the incoming flag is true, meaning any earlier
              // page added a section header. For example, page 2 after a page 1 that added past
              // rows adds no second header.
              if(pastData.length() > 0 && !sellSoldSeparated) {
                ResultItem section = new ResultItem();
                section.type = "section";
                section.title = "発売済み";
                section.purchaseStatus = "";
                itemRows.add(section);
                sectionAdded = true;
              }
              
              // Past rows are filled the same way as the future rows above.
              for(int i=0; i<pastData.length(); i++) {
                JSONObject itemData = pastData.getJSONObject(i);
                ResultItem item = new ResultItem();
                
                item.name = "";
                item.title = itemData.getString("title");
                item.url = itemData.getString("url");
                item.rakutenUrl = itemData.getString("rurl");
                item.browseNode = itemData.getString("browsenode");
                item.asin = itemData.getString("asin");
                item.imageUrl = itemData.getString("img");
                item.author = itemData.getString("author");
                item.publisher = itemData.getString("publisher");
                item.price = itemData.getString("price");

                ArrayList<Author> authors = new ArrayList<Author>();
                if(itemData.has("author_id")) {
                  JSONArray authorsJson = itemData.getJSONArray("author_id");
                  for(int j=0; j<authorsJson.length(); j++) {
                    Author author = new Author();
                    JSONObject authorJson = authorsJson.getJSONObject(j);
                    author.id = authorJson.getString("id");
                    author.name = authorJson.getString("name");
                    author.kana = authorJson.getString("kana");
                    author.genre = authorJson.getString("genre");
                    authors.add(author);
                  }
                }
                item.authors = authors;
                
                String date = itemData.getString("sale_date");
                String[] parts = date.split("-");

                String saleDate = "-";
                if(parts.length == 1) {
                  saleDate = parts[0] + "年";
                }
                if(parts.length == 2) {
                  saleDate = parts[0] + "年" + parts[1] + "月";
                }
                if(parts.length == 3) {
                  saleDate = parts[0] + "年" + parts[1] + "月" + parts[2] + "日";
                }
                item.saleDate = saleDate;
                item.regTitle = itemData.getString("reg_title");
                item.available = itemData.getString("available");
                item.type = "item";
                item.isComic = itemData.getString("is_comic");
                item.isNovel = itemData.getString("is_novel");
                item.purchaseStatus = itemData.getString("purchase_status");
                item.product = itemData.getString("product");
                
                itemRows.add(item);
              }
              
              // itemLoaded fires after every page, before the next page is queued, so listeners
              // see the list grow page by page.
              changeSupport.firePropertyChange("itemLoaded", false, true);
              
              // 次のページがあれば続けて読み込む
              if(hasNextPage == 1) {
                // The next page number comes from last_page in the reply plus one, not from the
                // page that was sent. For example, last_page 3 requests page "4".
                loadItemPage(
                    author_id, 
                    String.valueOf(lastPage + 1),
                    sectionAdded
                );
              }
              
            } catch (Exception e) {
              // A failure before the placeholder update leaves its title at searching. itemLoaded
              // still fires, and the chain stops.
              e.printStackTrace();
              changeSupport.firePropertyChange("itemLoaded", false, true);
            }
          }
        },
        // リクエストのエラーリスナー設定
        new Response.ErrorListener() {
          
          // リクエストの失敗時に呼ばれるメソッド
          public void onErrorResponse(VolleyError error) {
            // On a network error only the row count decides: not found when the placeholder is
            // alone, found otherwise. No further page is requested.
            Log.d("dbg", "vollley error");
            ResultItem info = (ResultItem)itemRows.get(0);
            if(itemRows.size() == 1) {
              info.title = "not found";
            }
            else {
              info.title = "found";
            }
            itemRows.set(0, info);
            changeSupport.firePropertyChange("itemLoaded", false, true);
          }
        }
    );
    
    request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
    requestQueue.add(request);
    
  }

  public void setCondition(SearchResultAdapter condition) {
    this.condition = condition;
  }

}
