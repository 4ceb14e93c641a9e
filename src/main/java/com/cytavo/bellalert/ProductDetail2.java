/*
 * Holds the client-side state of one product detail view: the product, its authors, the ownership
 * flags and DONE dates, the purchase status, the review tree, the user's own reviews and the tags.
 * It also starts every server request that changes this state. Each request method sets busy and
 * builds a POST parameter map. Most also show a progress dialog, and each then posts a task to a
 * Handler. The task's handlers update these fields, clear busy and notify listeners added through
 * addListener with named events. load must run first, because it stores the user id and ASIN that
 * later requests send.
 */
package com.cytavo.bellalert;

import com.android.volley.RequestQueue;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.ui.AppPrefs;

public class ProductDetail2
{
	/********** Variable **********/
	public ProductDetail    product;				// 作品情報
	/**
	 * Holds AlertData entries with id, name and kana, replaced by ProductLoadSuccess on each load.
	 */
	public ArrayList        authors;                // 著者データ
	/**
	 * The fields are reused: subtitle and url hold the active flag and its date, id and title the
	 * piled flag and date, and type and status the private flag and date. items holds the DONE
	 * dates as LabelValue entries mapping id to date.
	 */
	public SortableItemList ownership;              // 所有状況
	/**
	 * Holds ItemStatus rows made by buildOwnershipItems. It must be rebuilt after any change to
	 * ownership, purchase or myReviews, because buildListEntries and loadWholeReview read only
	 * this list.
	 */
	public ArrayList        listItems;
	/**
	 * key holds the status code and value the purchase date. A key of "1" gives a dated row in
	 * buildOwnershipItems, and any key other than "999" counts in getOwnershipCount.
	 */
	public StringPair       purchase;               // 予約・購入
	/**
	 * A flat list of rows grouped by reviewId. The handlers keep each thread as a "review" row,
	 * then its "comment" rows, then an "end" row.
	 */
	public ArrayList<ReviewData> reviews;                // 感想データ
	public ArrayList<String> registeredTags;		// 登録済みタグ
	public String           nickname;               // ユーザー名
	/**
	 * The first entry is the user's own review and later entries are the user's comments on it.
	 * hasMyReview looks only at the first.
	 */
	public ArrayList<ReviewData> myReviews;              // 自分の感想
	/**
	 * The total reported by the server. ReviewPageSuccess sets it to 999999 when a page comes back
	 * empty, and loadMoreReviews then stops.
	 */
	public int              reviewCount;            // 感想件数
	/**
	 * The last page loaded. loadMoreReviews requests the page after this one.
	 */
	public int              reviewPage;             // 現在の読み込み済み感想ページ数
	public String           errorMessage;           // エラー表示用のメッセージ
	public String           autoSaveMessage;        // 自動保存の結果メッセージ
	public ArrayList<String> tags;                   // タグ
	public Bitmap           coverImage;
	/**
	 * Set by each request method and cleared first in every success and error handler. While it is
	 * true, the request methods that check it return at once.
	 */
	public boolean          busy;                   // 通信中
	RequestQueue                  requestQueue;           // リクエストキュー
	/**
	 * Events are fired with old value false and new value true, so PropertyChangeSupport never
	 * suppresses them as unchanged. Several handlers join event names, such as
	 * "reviewTreeChangedmyReviewChanged".
	 */
	final PropertyChangeSupport changeSupport;
	public String           asin;                   // ASINコード
	Context                 context;                // コンテキスト
	/**
	 * Set only by load, and sent as appuid by every later request.
	 */
	private String          userId;
	/**
	 * "0" before any auto-save and "1" once autoSaveReview starts one. AutoSaveSuccess sets "2"
	 * when a reply is received.
	 */
	String                  autoSaveState = "0";    // 感想の自動保存ステータス
	/********** 共通的なエラーメッセージ **********/
	String                  serverErrorText = "サーバーの処理に失敗しました。しばらくしてからお試しください。"; // サーバー側で失敗
	String                  fallbackErrorText = "リクエストの値が正しくありません。"; // その他のエラー
	/********** コンストラクタ **********/
	public ProductDetail2(Context ctx, RequestQueue queue)
	{
		this.requestQueue = queue;
		this.context = ctx;
		this.changeSupport = new PropertyChangeSupport(this);
		this.busy = false;
		this.product = new ProductDetail();
		this.authors = new ArrayList();
		this.ownership = new SortableItemList();
		this.listItems = new ArrayList();
		this.purchase = new StringPair();
		this.reviews = new ArrayList();
		this.registeredTags = new ArrayList();
		this.myReviews = new ArrayList();
		this.reviewCount = 0;
		// Page 1 counts as already loaded, so the first loadMoreReviews asks for page 2.
		this.reviewPage = 1;
		this.autoSaveMessage = "";
		this.tags = new ArrayList();
		this.errorMessage = "";
	}
	/********** 日付(Y/m/d)書式変換 **********/
	public static String formatDate(String date)
	{
		String formatted = "日付不明";
		if (date != null)
		{
			// Null, empty and all-zero dates keep the unknown-date text.
			if (!date.equals("") && !date.equals("0000-00-00") && !date.equals("0000-00-00 00:00:00"))
			{
				formatted = "";
				// Only the part before the first space is used, so any time is dropped.
				// "YYYY-MM-DD hh:mm:ss" gives YYYY年MM月DD日.
				String[] splitDate = date.split(" ");
				splitDate = splitDate[0].split("-");
				// A date part that does not split into exactly three pieces yields an empty
				// string, not the unknown-date text.
				if (splitDate.length == 3) formatted = splitDate[0] + "年" + splitDate[1] + "月" + splitDate[2] + "日";
			}
		}
		return formatted;
	}
	/********** 日時(Y/m/d H:i)書式変換 **********/
	public static String formatDateTime(String date)
	{
		String formatted = "日付不明";
		String time = "";
		// Unlike formatDate, this does not check for null, so date must not be null.
		if (!date.equals("") && !date.equals("0000-00-00") && !date.equals("0000-00-00 00:00:00"))
		{
			String[] splitDate = date.split(" ");
			String[] splitMonth = splitDate[0].split("-");
			// The date part must have at least three dash-separated pieces, or indexing throws
			// ArrayIndexOutOfBoundsException.
			formatted = splitMonth[0] + "年" + splitMonth[1] + "月" + splitMonth[2] + "日";
			// A date with no time gets "00:00", so "YYYY-MM-DD" gives YYYY年MM月DD日 00:00.
			if (splitDate.length == 1)
			{
				time = "00:00";
			}
			else
			{
				String[] splitTime = splitDate[1].split(":");
				// Seconds are dropped, so "hh:mm:ss" becomes "hh:mm".
				time = splitTime[0] + ":" + splitTime[1];
			}
		}
		// For an unknown date the time is empty, so the result ends with a single space.
		formatted = formatted + " " + time;
		return formatted;
	}
	/********** コメント投稿処理 **********/
	public void postComment(String reviewId, String commentId, String comment)
	{
		// Returns silently while another request is in flight, and the caller gets no error.
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl();
		// An empty commentId means a new comment, and any other value edits that comment.
		// CommentPostSuccess uses the same test.
		if (commentId.equals(""))
			url = url + "/product/post_comment/";
		else
			url = url + "/product/edit_comment/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("投稿中");
		dialog.show();
		// コメントの改行を除去
		String postedComment = comment.replaceAll("\n", "");
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("review_id", reviewId);
		params.put("comment_id", commentId);
		params.put("comment", postedComment);
		busy = true;
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread. The task runs on a later pass of that loop, after
		// the dialog is shown.
		new Handler().post(new CommentPostTask(this, url, params, commentId, reviewId, postedComment, dialog));
	}
	/********** 所有ステータス変更 **********/
	public void setOwnershipStatus(String type, String flag)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/set_ownership_status/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("asin",   this.asin);
		// type selects the flag-and-date pair that PurchaseChangeSuccess updates: "ACTIVE",
		// "PILED" or "PRIVATE_ITEM". Any other value changes nothing locally.
		params.put("status", type);
		params.put("flag",   flag);
		busy = true;
		// flag is passed before type to match the task constructor. The success handler writes
		// today's date when flag is "1".
		new Handler().post(new PurchaseChangeTask(this, url, params, flag, type, dialog));
	}
	/********** 予約・購入の変更 **********/
	public void changePurchase(String s, String d)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/change_purchase/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("asin",   this.asin);
		params.put("status", s);
		params.put("purchase_date", d);
		busy = true;
		// The status and date are kept on the task so OwnershipStatusSuccess can copy them into
		// purchase. An empty date leaves purchase.value as it was.
		new Handler().post(new OwnershipStatusTask(this, url, params, s, d, dialog));
	}
	/********** 感想の投稿処理 **********/
	public void saveReview(String draft, String rate, String spoiler, String isPrivate, String published)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/save_review/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("投稿中");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("asin",   this.asin);
		// The draft is sent under "review" and kept on the task. ReviewPostSuccess writes it into
		// both lists as the review text.
		params.put("review", draft);
		params.put("rate",   rate);
		params.put("spoiler", spoiler);
		params.put("private", isPrivate);
		params.put("published", published);
		busy = true;
		// published is sent but not kept on the task. The stored publish date comes from the
		// reply.
		new Handler().post(new ReviewPostTask(this, url, params, draft, rate, spoiler, isPrivate, dialog));
	}
	/********** タグ登録処理 **********/
	public void updateTags(String inputTags)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/update_tags/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("asin",   this.asin);
		// Sent as one string. TagUpdateSuccess splits the reply's "tags" string on spaces.
		params.put("tags",   inputTags);
		busy = true;
		new Handler().post(new TagUpdateTask(this, url, params, dialog));
	}
	/********** リスナーの追加 **********/
	public void addListener(PropertyChangeListener listener)
	{
		this.changeSupport.addPropertyChangeListener(listener);
	}
	/********** リスナーの削除 **********/
	public void removeListener(PropertyChangeListener listener)
	{
		this.changeSupport.removePropertyChangeListener(listener);
	}
	/********** 指定IDの感想のフラグを設定 **********/
	public void setReviewPublished(String reviewId, boolean isPublished)
	{
		// Changes only the first row in list order whose reviewId matches. It sends nothing and
		// fires no event, so the caller must refresh the view itself.
		for (int r = 0; r < this.reviews.size(); r++)
		{
			if (((ReviewData)this.reviews.get(r)).reviewId.equals(reviewId))
			{
				((ReviewData)this.reviews.get(r)).flagged = isPublished;
				return;
			}
		}
	}
	/********** 予約・購入ステータスの変更 **********/
	public void updatePurchaseStatus(Boolean owned)
	{
		String to = "";
		// Owned maps to "0" and not owned to "999". The request is skipped when purchase.key
		// already holds that code, so a key of "999" with owned false sends nothing.
		if (owned) to = "0";
		else to = "999";
		if (!this.purchase.key.equals(to)) {
			this.changePurchase(to, "");
		}
	}
	/********** 予約・購入ステータスの変更(日付指定) **********/
	public void updatePurchaseStatusWithDate(Boolean owned, String date)
	{
		String to = "";
		// Owned maps to "1", which buildOwnershipItems shows as a dated purchase row.
		if (owned) to = "1";
		else to = "999";
		// A dated purchase is always sent, so a changed date reaches the server while already bought.
		if (owned || !this.purchase.key.equals(to)) {
			this.changePurchase(to, date);
		}
	}
	/********** コメント削除処理 **********/
	public void deleteComment(String commentId)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/delete_comment/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("削除中");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		// Only the id is sent. The task also keeps it so CommentDeleteSuccess can find the row.
		params.put("comment_id", commentId);
		busy = true;
		new Handler().post(new CommentDeleteTask(this, url, params, commentId, dialog));
	}
	/********** DONEリスト日付追加処理 **********/
	public void addDone(String date)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/add_done/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("asin",   this.asin);
		// Sent as given. The entry that is stored uses the date the server returns.
		params.put("particular_date", date);
		busy = true;
		new Handler().post(new DoneAddTask(this, url, params, dialog));
	}
	/********** DONEリスト日付更新処理 **********/
	public void updateDone(String id, String date)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/update_done/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		// id is the label of an ownership.items entry, as set from the server id when the entry
		// was added or loaded.
		params.put("id",     id);
		params.put("particular_date", date);
		busy = true;
		new Handler().post(new DoneUpdateTask(this, url, params, id, dialog));
	}
	/********** DONEリスト日付削除処理 **********/
	public void deleteDone(String id)
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/delete_done/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("id",     id);
		busy = true;
		new Handler().post(new DoneDeleteTask(this, url, params, id, dialog));
	}
	/********** 感想削除処理 **********/
	public void deleteReview()
	{
		if (busy) return;
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/delete_review/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("削除中");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		// No review id is sent, only the user and ASIN. ReviewDeleteSuccess reads the affected id
		// from the reply.
		params.put("appuid", this.userId);
		params.put("asin", this.asin);
		busy = true;
		new Handler().post(new ReviewDeleteTask(this, url, params, dialog));
	}
	/********** 感想の自動保存処理 **********/
	public void autoSaveReview(String draft)
	{
		if (busy) return;
		autoSaveState = "1";
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/product/auto_save_review/";
		// No dialog is shown here. Progress is reported by this false-to-true event instead, and
		// both auto-save handlers end it with true to false.
		changeSupport.firePropertyChange("OwnershipAutoSaving", false, true);
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("asin",   this.asin);
		params.put("draft",  draft);
		busy = true;
		new Handler().post(new AutoSaveTask(this, url, params, draft));
	}
	/********** 商品詳細読み込み処理 **********/
	public void load(String appUid, String asinCode, boolean isRefresh)
	{
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/appapi_product/index/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", appUid);
		params.put("asin",   asinCode);
		// Stored here so every later request method sends the same user and ASIN. Until load runs,
		// those methods send null values.
		this.userId = appUid;
		this.asin   = asinCode;
		// Unlike the other request methods, load does not return early when busy is already set.
		this.busy = true;
		// isRefresh only chooses which event ProductLoadSuccess fires.
		new Handler().post(new ProductLoadTask(this, url, params, isRefresh, dialog));
	}
	/********** リスト表示用ArrayData作成処理 **********/
	public ArrayList buildListEntries()
	{
		// The row order is: the ownership header, then one row per listItems entry or a single
		// no-data row, then the review header, then one row per reviews entry or a single no-data
		// row. loadWholeReview relies on this order to map a list position back to a reviews
		// index.
		ArrayList items = new ArrayList();
		// 管理項目セクションのヘッダー行
		AlertEntry header = new AlertEntry();
		header.type = "ownershipSection";
		header.title = "所有管理";
		items.add(header);
		// 管理項目表示行(データがある場合)
		if (listItems.size() > 0) {
			for (int i = 0; i < listItems.size(); i++) {
				AlertEntry entry = new AlertEntry();
				entry.type = "ownership";
				// Each ownership row carries the string form of its ItemStatus.
				entry.info = ((ItemStatus)listItems.get(i)).toString();
				items.add(entry);
			}
		}
		// データが無い場合の行
		else {
			AlertEntry entry = new AlertEntry();
			entry.type = "ownershipNoData";
			items.add(entry);
		}
		// 感想セクション
		AlertEntry revheader = new AlertEntry();
		revheader.type = "reviewSection";
		revheader.title = "感想";
		items.add(revheader);
		// 実際の感想表示部分
		if (reviewCount > 0) {
			for (int j = 0; j < reviews.size(); j++) {
				AlertEntry entry = new AlertEntry();
				entry.detail = (ReviewData)reviews.get(j);
				entry.type   = "review";
				items.add(entry);
			}
		}
		// 感想データが無い場合の行
		else {
			// This row is chosen by reviewCount, not by reviews.size(). A count of 0 shows it even
			// when rows are held.
			AlertEntry entry = new AlertEntry();
			entry.type = "reviewNoData";
			items.add(entry);
		}
		return items;
	}
	/********** review追加処理 **********/
	public void loadMoreReviews()
	{
		// Returns early while busy, after the end marker 999999 has been set, or when every review
		// is already held.
		if (busy) return;
		// 読み込み終了
		if (reviewCount == 999999) return;
		// 保持している感想の件数を数える
		int count = 0;
		// Only "review" rows are counted, so comment and end rows cannot make a partly loaded tree
		// look complete. With reviewCount 25 and 20 review rows held, another page is requested.
		for (int i = 0; i < reviews.size(); i++) {
			if (((ReviewData)reviews.get(i)).type.equals("review")) {
				count++;
			}
		}
		// 保持している件数が総件数以上であれば、すでにロード済み
		if (reviewCount <= count) {
			return;
		}
		// リクエストURL
		String url = AppPrefs.getBaseUrl() + "/appapi_product/new_review_tree/";
		// 通信時のダイアログ表示
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Loading...");
		dialog.show();
		// リクエストパラメーター
		final Map params = new HashMap();
		params.put("appuid", this.userId);
		params.put("asin",   this.asin);
		// With reviewPage 1 this sends page "2". ReviewPageSuccess advances reviewPage after the
		// reply arrives.
		params.put("page",   String.valueOf(reviewPage + 1));
		this.busy = true;
		new Handler().post(new ReviewPageTask(this, url, params, dialog));
	}
	/********** 所有項目データ作成処理 **********/
	public ArrayList buildOwnershipItems()
	{
		// Each row gets a date and a fixed code: 0 for purchase, 1 for piled, 2 for active, 3 for
		// each DONE date, 4 for a published own review and 5 for private. The comparator below
		// uses the code for ties.
		ArrayList items = new ArrayList();
		// 予約・購入
		if (this.purchase.key.equals("1"))
			items.add(new ItemStatus(this.purchase.value, 0, this.product.type));
		// 所有リスト
		if (this.ownership.id.equals("1"))
			items.add(new ItemStatus(this.ownership.title, 1, this.product.type));
		// 所有品
		if (this.ownership.subtitle.equals("1"))
			items.add(new ItemStatus(this.ownership.url, 2, this.product.type));
		// DONEリスト
		for (int j = 0; j < this.ownership.items.size(); j++) {
			items.add(new ItemStatus(((LabelValue)this.ownership.items.get(j)).value, 3, this.product.type));
		}
		// 自分の感想で公開済み
		if (this.hasMyReview())
			items.add(new ItemStatus(((ReviewData)this.myReviews.get(0)).published, 4, this.product.type));
		// 非公開
		if (this.ownership.type.equals("1"))
			items.add(new ItemStatus(this.ownership.status, 5, this.product.type));
		// 日付順に並び替え
		Collections.sort(items, new Comparator()
		{
			// Rows are ordered by comparing their date strings as text, which is chronological
			// when all dates share one zero-padded year-month-day format. On equal text the lower
			// code goes first, so a purchase and a DONE entry on the same day sort as purchase,
			// then DONE.
			public int compare(Object o1, Object o2)
			{
				int returnVal = 0;
				ItemStatus alert1 = (ItemStatus)o1;
				ItemStatus alert2 = (ItemStatus)o2;
				// 日付が同じ場合は登録ステータスタイプでソート
				if (alert1.title.equals(alert2.title)) {
					if (alert1.actionType <= alert2.actionType) {
						returnVal = -1;
					}
					else if (alert1.actionType > alert2.actionType) {
						returnVal = 1;
					}
				}
				else {
					returnVal = alert1.title.compareTo(alert2.title);
				}
				return returnVal;
			}
		});
		return items;
	}
	/********** 所有項目数確認処理 **********/
	public int getOwnershipCount()
	{
		// Each flag field must hold an integer string, or parseInt throws NumberFormatException.
		int activeCount  = Integer.parseInt(this.ownership.subtitle);
		int pileCount    = Integer.parseInt(this.ownership.id);
		int purchase     = Integer.parseInt(this.purchase.key);
		int privateItem  = Integer.parseInt(this.ownership.type);
		int myReviewCount = 0;
		// 自分の感想で公開済み
		if (this.hasMyReview()) {
			myReviewCount = 1;
		}
		int itemsSize = this.ownership.items.size();
		int allCount = activeCount + pileCount + privateItem + myReviewCount + itemsSize;
		// Any purchase code except 999 counts as one item. With active 1, piled 0, private 0,
		// purchase "0", a published own review and two DONE dates, the total is 1+0+0+1+2+1 = 5.
		if (purchase != 999) {
			allCount += 1;
		}
		return allCount;
	}
	/********** アフィリンクの取得処理 **********/
	public String getAffiliateUrl()
	{
		String affiliateUrl = "";
		String rakutenAffUrlBase = "https://hb.afl.rakuten.co.jp/hgc/YOUR_AFFILIATE_ID/?pc=http%3a%2f%2fsearch%2ebooks%2erakuten%2eco%2ejp%2fbksearch%2fnm%3fg%3d000%26sitem%3d";
		String rakutenAffUrlSub = "%26x%3d%2d1467%26y%3d%2d172%26scid%3daf_link_urltxt%26m%3dhttp%3a%2f%2fm%2erakuten%2eco%2ejp%2fev%2fbook%2f";
		// Books use the ASIN and DVDs use the JAN code as the term placed between the two fixed,
		// already-encoded parts. Any other type returns an empty string.
		if (this.product.type.equals("Books")) {
			affiliateUrl = rakutenAffUrlBase + this.asin + rakutenAffUrlSub;
		}
		else if (this.product.type.equals("DVD")) {
			affiliateUrl = rakutenAffUrlBase + this.product.jan + rakutenAffUrlSub;
		}
		return affiliateUrl;
	}
	/********** 感想全文ロード処理(target はリスト上の位置) **********/
	public void loadWholeReview(int target)
	{
		// 感想の位置を抜き出す
		int reviews_position = target - 2; // セクション見出し2行分を差し引く
		// One row per ownership item, or the single no-data row when there is none.
		reviews_position = reviews_position - Math.max(listItems.size(), 1);
		// With two ownership rows, list position 6 gives 6 - 2 - 2 = 4 - 2 = 2, which is reviews
		// index 2. A target outside the review rows gives an index that get rejects with
		// IndexOutOfBoundsException.
		ReviewData data = (ReviewData)reviews.get(reviews_position);
		// Level "1" fetches the full text, which WholeReviewSuccess stores. Level "2" switches to
		// "9" locally without a request, and any other level does nothing.
		if (data.shortenLevel.equals("1")) {
			// リクエストURL
			String url = AppPrefs.getBaseUrl() + "/product/get_whole_review/";
	
			// 通信時のダイアログ表示
			final ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
			dialog.show();
	
			// リクエストパラメーター
			final Map params = new HashMap();
			params.put("appuid", this.userId);
			params.put("review_id", data.reviewId);
			busy = true;
	
			// The index is fixed here, and WholeReviewSuccess writes to this slot when the reply
			// arrives. reviews must therefore keep its order until then.
			final int position = reviews_position;
			new Handler().post(new WholeReviewTask(this, url, params, position, dialog));
		}
		else if (data.shortenLevel.equals("2")) {
			((ReviewData)reviews.get(reviews_position)).shortenLevel = "9";
			changeSupport.firePropertyChange("reviewTreeChanged", false, true);
		}
	}
	/********** 自分の感想投稿が公開済みかどうかの判定 **********/
	public boolean hasMyReview()
	{
		// 自分の感想が無し
		if (myReviews.size() == 0) return false;
		// Only the first own entry decides. Its published value must not be empty or a zero date
		// in either the seconds or minutes form, and the entry must not be deleted. The
		// placeholder that AutoSaveSuccess creates therefore returns false.
		String published = ((ReviewData)myReviews.get(0)).published;
		// 未公開
		if (published.equals("0000-00-00 00:00:00") ||
		    published.equals("0000-00-00 00:00") ||
		    published.equals("")) return false;
		// 削除済み
		if (((ReviewData)myReviews.get(0)).deleted.equals("1")) return false;
		return true;
	}
	/********** 発売日の日付フォーマットのチェック **********/
	public boolean hasValidSaleDate()
	{
		// 「本」か「DVD」以外は対象外
		if (!this.product.type.equals("Books") && !this.product.type.equals("DVD")) return false;
		String saleDate[] = this.product.saleDate.split("-");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = new Date(System.currentTimeMillis());
		try
		{
			// parse reads a leading yyyy-MM-dd and ignores any trailing text. A sale date that
			// does not start that way throws ParseException and the method returns false. Any
			// Books or DVD item with a parseable date returns true, whether the date is past or
			// future.
			Date d2 = sdf1.parse(this.product.saleDate);
			long dt1  = d1.getTime();
			long dt2  = d2.getTime();
			long diff = ((dt2 - dt1) / (1000 * 60 * 60 * 24));
			return true;
		}
		catch (ParseException pe)
		{
			return false;
		}
	}

}
