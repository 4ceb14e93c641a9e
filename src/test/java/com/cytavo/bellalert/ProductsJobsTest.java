/*
 * Robolectric tests that drive the product page, ownership screen, bookshelf and purchase list
 * activities against the server at the "bellalert.baseUrl" system property, using the launch, tap,
 * click, screen, waitFor and answered helpers and the server user record from AppHost. The helpers
 * here read text out of view trees and adapter rows, find buttons and dialogs, and send form posts
 * as a second client would. Each test follows the same pattern. It seeds state through post or by
 * editing the server's user JSON, drives the UI, asserts that the expected request path was
 * answered, then checks both the screen and the user JSON. finished is cleared before an action
 * whose request path was already answered earlier in the same test.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import app.ui.AppPrefs;

public class ProductsJobsTest extends AppHost {
    /**
     * Walks the tree depth-first and appends the text of each visible, non-empty TextView followed
     * by " | ". Buttons are TextViews, so their labels count too. Only the TextView's own
     * visibility is checked, so children inside an invisible group are still read. For example, a
     * row with a visible title "A" and a hidden date yields "A | ".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        // The loop condition doubles as the type check: for a view that is not a ViewGroup it runs
        // zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The list's rows as its adapter builds them, a line each. */
    private static String rows(ListView list) {
        // Each row is built fresh with a null convertView, so rows outside the visible area are
        // included. The text reflects the adapter's current state, not a view built earlier.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /** The last row of the list that shows the text. */
    private static View row(ListView list, String text) {
        // found is overwritten on every match, so when several rows contain the text the last one
        // wins. For example, row(list, "青") skips a "青春" row listed before the "青" row.
        View found = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            found = texts(row).contains(text) ? row : found;
        }
        // With no match, the error message lists every row so the failure can be read directly.
        if (found == null) {
            throw new AssertionError("no row " + text + " in\n" + rows(list));
        }
        return found;
    }

    /** Taps the button of the latest dialog that shows the text. */
    private static void dialogTap(String text) {
        // Only the most recent dialog is searched, so the action that opens it must come first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " in\n" + screenOf(dialog));
        }
        click(button);
    }

    /** The button that shows the text. */
    private static View find(View view, String text) {
        // Only Buttons match, and the label must equal the text exactly. A plain TextView with the
        // same words, or "OK" inside a longer label, is not picked.
        return find(view, v -> v instanceof Button && ((Button) v).getText().toString().equals(text));
    }

    private static View find(View view, Class<?> type) {
        // isInstance also accepts subclasses. The tests use this to reach a dialog's DatePicker or
        // its first EditText.
        return find(view, type::isInstance);
    }

    private static String appuid() {
        // The user id the app keeps in AppPrefs, so posts from this class act for the same user as
        // the UI under test.
        return AppPrefs.getOrCreateUserId(RuntimeEnvironment.getApplication());
    }

    /** A request of the test's own, as another client of the server would send it. */
    private static void post(String path, String... form) throws Exception {
        // The form is given as name/value pairs; an odd count throws at form[i + 1]. Only the
        // values are URL-encoded as UTF-8, so a space in "青春 お気に入り" is sent as '+'. Names and
        // appuid are sent as they are.
        StringBuilder body = new StringBuilder("appuid=" + appuid());
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        // If the property is unset, the string starts with "null" and the URL constructor throws
        // MalformedURLException.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("bellalert.baseUrl") + path).openConnection();
        // With output enabled, HttpURLConnection sends the body as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test. The response body is then opened and closed
        // unread.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    /**
     * Launches the product page with the asin extra and requires the index request to be answered
     * before returning.
     */
    private static OwnershipProduct openProduct(String asin) {
        OwnershipProduct product = launch(OwnershipProduct.class, "asin", asin);
        assertTrue(answered("/appapi_product/index/"));
        return product;
    }

    private static void refresh(OwnershipProduct product) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets onRefresh run as a pull would, without a gesture. If the library renames
        // the field, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Cleared before the refresh, because the same index path was already answered when the
        // page opened and is asserted again just below.
        finished.clear();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(product.findViewById(R.id.refresh))).onRefresh();
        assertTrue(answered("/appapi_product/index/"));
    }

    @Test
    public void productPageShowsTheReviewTreeByPagesAndOpensItsLinks() throws Exception {
        // Row 0 is the header with title, release date and author. Later rows hold the review
        // tree, whose first page leaves out the "しおり" review.
        OwnershipProduct product = openProduct("B000000001");
        ListView list = product.findViewById(R.id.ListView);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("空色アルペジオ 1 | 2026年09月04日 発売 | 青山 みずき"));
        String tree = rows(list);
        assertTrue(tree, tree.contains("この商品の所有管理情報はまだありません") && tree.contains("夜更かし") && tree.contains("読書家")
                && tree.contains("ねこまち") && !tree.contains("しおり"));

        // A spoiler is hidden until it is tapped.
        TextView spoiler = row(list, "ねこまち").findViewById(R.id.review);
        // A spoiler starts in the page's plain background color. After the tap, the row is rebuilt
        // and read again to see black text.
        assertEquals(ContextCompat.getColor(product, R.color.baColorPlainBG), spoiler.getCurrentTextColor());
        click(spoiler);
        assertEquals(ContextCompat.getColor(product, R.color.baColorBlack),
                ((TextView) row(list, "ねこまち").findViewById(R.id.review)).getCurrentTextColor());

        // Shown to its end, the list asks for the next page of reviews.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        assertTrue(answered("/appapi_product/new_review_tree/"));
        View longReview = row(list, "しおり");
        // Before 全文 is tapped, the long review is shown without its closing sentence. The tap
        // fetches the whole text.
        assertFalse(texts(longReview).contains("待ち遠しいです。"));
        click(find(longReview, "全文"));
        assertTrue(answered("/product/get_whole_review/"));
        assertTrue(texts(row(list, "しおり")).contains("発売日が今から待ち遠しいです。"));

        // After the refresh, the list holds only the first page again.
        refresh(product);
        assertFalse(rows(list).contains("しおり"));

        // The Amazon button opens InternalWeb on the dp URL for the asin, and the 楽天 button's URL
        // also carries the asin.
        tap(product, "Amazon");
        Intent amazon = shadowOf(product).getNextStartedActivity();
        assertEquals(InternalWeb.class.getName(), amazon.getComponent().getClassName());
        assertEquals("https://www.amazon.co.jp/dp/B000000001", amazon.getStringExtra("url"));
        tap(product, "楽天");
        assertTrue(shadowOf(product).getNextStartedActivity().getStringExtra("url").contains("B000000001"));
        // The authors text carries a ClickableSpan. The first span is called directly, and it must
        // open AuthorTitleList with id "a1".
        TextView authors = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.authors);
        ((Spanned) authors.getText()).getSpans(0, authors.length(), ClickableSpan.class)[0].onClick(authors);
        Intent author = shadowOf(product).getNextStartedActivity();
        assertEquals(AuthorTitleList.class.getName(), author.getComponent().getClassName());
        assertEquals("a1", author.getStringExtra("id"));
    }

    @Test
    public void commentsAskForTheNicknameFirstThenArePostedEditedAndDeleted() throws Exception {
        // The first tap on コメントする, with no nickname set, only brings up a dialog asking for one.
        OwnershipProduct product = openProduct("B000000004");
        ListView list = product.findViewById(R.id.ListView);
        click(find(row(list, "コメントする"), "コメントする"));
        assertTrue(screenOf(ShadowDialog.getLatestDialog()).contains("ニックネームの登録が必要です"));

        // The nickname is written into the server's user record, and the refresh makes the page
        // load it.
        user().put("nickname", "テスター");
        refresh(product);
        click(find(row(list, "コメントする"), "コメントする"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comment)).setText("続きが気になります");
        dialogTap("OK");
        assertTrue(answered("/product/post_comment/"));
        // A posted comment's row begins with the poster's nickname.
        assertTrue(rows(list), texts(row(list, "続きが気になります")).startsWith("テスター | "));

        click(row(list, "続きが気になります").findViewById(R.id.editButton));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comment)).setText("三巻も楽しみです");
        dialogTap("OK");
        assertTrue(answered("/product/edit_comment/"));
        // The edit is checked against the first entry of the user's comments on the server.
        assertEquals("三巻も楽しみです", user().getJSONArray("comments").getJSONObject(0).getString("comment"));

        click(row(list, "三巻も楽しみです").findViewById(R.id.deleteButton));
        dialogTap("削除");
        assertTrue(answered("/product/delete_comment/"));
        assertFalse(rows(list).contains("三巻も楽しみです"));
        assertEquals(0, user().getJSONArray("comments").length());
    }

    @Test
    public void ownershipSetsThePurchaseTheStatesAndTheDoneDates() throws Exception {
        // 予約・購入予定 stores purchase status "0" for this asin.
        OwnershipProduct product = openProduct("B000000007");
        click(product.findViewById(R.id.ownershipButton));
        tap(product, "予約・購入予定");
        assertTrue(answered("/product/change_purchase/"));
        assertEquals("0", user().getJSONArray("purchases").getJSONObject(0).getString("status"));
        // Cleared because change_purchase is asked for a second time below.
        finished.clear();
        tap(product, "購入済み");
        ((android.widget.DatePicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.DatePicker.class))
                .updateDate(2026, 11, 10);
        dialogTap("OK");
        assertTrue(answered("/product/change_purchase/"));
        assertEquals("2026-12-10", user().getJSONArray("purchases").getJSONObject(0).getString("purchase_date"));
        // 積読・未見 sets piled to "1" in the user's ownership entry for the asin.
        tap(product, "積読・未見");
        assertTrue(answered("/product/set_ownership_status/"));
        assertEquals("1", user().getJSONObject("ownership").getJSONObject("B000000007").getString("piled"));

        // The added date is left at its default, so its row is then found by today's date in the
        // display format of ProductDetail2.formatDate.
        tap(product, "日付を追加");
        dialogTap("OK");
        assertTrue(answered("/product/add_done/"));
        ListView dones = product.findViewById(R.id.listView);
        click(row(dones, ProductDetail2.formatDate(LocalDate.now().toString())).findViewById(R.id.editButton));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dateInput)).setText("2026年12月01日");
        dialogTap("OK");
        assertTrue(answered("/product/update_done/"));
        assertEquals("2026-12-01", user().getJSONArray("dones").getJSONObject(0).getString("date"));
        click(row(dones, "2026年12月01日").findViewById(R.id.deleteButton));
        dialogTap("削除");
        assertTrue(answered("/product/delete_done/"));
        assertEquals(0, user().getJSONArray("dones").length());
    }

    /**
     * Returns the first top-level fragment of the type in the activity's support fragment manager,
     * and throws if there is none.
     */
    private static <T extends androidx.fragment.app.Fragment> T fragment(OwnershipProduct product, Class<T> type) {
        for (androidx.fragment.app.Fragment f : product.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void ownReviewIsAutosavedPostedAndDeleted() throws Exception {
        // The nickname is set before the page opens, so no refresh is needed before writing a
        // review.
        user().put("nickname", "テスター");
        OwnershipProduct product = openProduct("B000000010");
        ListView list = product.findViewById(R.id.ListView);
        click(find(row(list, "この商品の感想はまだありません"), "ここをタップして感想を書く"));
        OwnershipProductReviewFragment review = fragment(product, OwnershipProductReviewFragment.class);
        // Posted before anything is written, the empty review is refused by the server.
        tap(product, "投稿");
        assertTrue(answered("/product/save_review/"));
        // The refusal is seen as a toast carrying the server's length message.
        assertTrue(waitFor(() -> "感想は1文字以上10000文字以内で入力してください".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Cleared so that the second save_review below is checked anew.
        finished.clear();
        click(review.getView().findViewById(R.id.review));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.review)).setText("司書さんが頼もしい。");
        dialogTap("OK");
        assertTrue(answered("/product/auto_save_review/"));
        JSONObject saved = user().getJSONObject("reviews").getJSONObject("B000000010");
        assertEquals("司書さんが頼もしい。", saved.getString("draft"));
        // An autosave stores only a draft, and published stays without a date, so its formatted
        // form contains no "20" of a year.
        assertFalse(ProductDetail2.formatDate(saved.getString("published")).contains("20"));

        tap(product, "投稿");
        assertTrue(answered("/product/save_review/"));
        // saved is not read again from user(). This check relies on the server changing that same
        // JSON object in place.
        assertEquals("司書さんが頼もしい。", saved.getString("review"));
        assertTrue(saved.getString("published").startsWith(LocalDate.now().toString()));

        tap(product, "削除");
        dialogTap("削除");
        assertTrue(answered("/product/delete_review/"));
        assertFalse(user().getJSONObject("reviews").has("B000000010"));
    }

    @Test
    public void tagsAreSuggestedAddedAndDeletedWhole() throws Exception {
        // Tags on another product register "青春" and "お気に入り" as suggestions for this page.
        post("/product/update_tags/", "asin", "B000000002", "tags", "青春 お気に入り");
        OwnershipProduct product = openProduct("B000000001");
        click(product.findViewById(R.id.ownershipButton));
        ((TabLayout) product.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a suggestion adds it as the product's only tag.
        tap(product, "青春");
        assertTrue(answered("/product/update_tags/"));
        assertEquals("青春", user().getJSONObject("tags").getString("B000000001"));

        OwnershipTagFragment tags = fragment(product, OwnershipTagFragment.class);
        // A typed name is appended after a space, giving "青春 青".
        tags.header.newShelfNameField.setText("青");
        finished.clear();
        tap(product, "追加");
        assertTrue(answered("/product/update_tags/"));
        assertEquals("青春 青", user().getJSONObject("tags").getString("B000000001"));

        finished.clear();
        // row picks the last row containing "青". That is the "青" row, not "青春", so the right tag
        // is deleted.
        click(row(tags.listView, "青").findViewById(R.id.deleteButton));
        assertTrue(answered("/product/update_tags/"));
        assertEquals("青春", user().getJSONObject("tags").getString("B000000001"));
        // The deleted tag stays registered, so it is offered again beside the others.
        assertTrue(find(tags.tagContainer, "青") != null && find(tags.tagContainer, "お気に入り") != null);
    }

    @Test
    public void bookshelfPagesSortsFiltersRenamesAndIsSetUp() throws Exception {
        // Eight products are moved to bought. Two of them get tags, and one gets a done date of
        // today.
        post("/appapi_purchase/to_already/", "asin",
                "B000000001,K000000001,B000000004,K000000004,B000000007,K000000007,B000000010,K000000010");
        post("/product/update_tags/", "asin", "B000000001", "tags", "青春");
        post("/product/update_tags/", "asin", "B000000004", "tags", "冒険");
        post("/product/add_done/", "asin", "B000000010", "particular_date", LocalDate.now().toString());
        // An empty userId with shelfId "0" opens the user's own whole shelf.
        OwnershipShelf shelf = launch(OwnershipShelf.class, "userId", "", "shelfId", "0");
        assertTrue(answered("/appapi_shelf/index/"));
        assertTrue(screen(shelf).contains("商品登録数：8"));
        // Before paging, the adapter holds 6 entries and the graph adapter 2. Index 5 of the
        // summaries gives the counts checked here.
        assertEquals(6, shelf.adapter.getCount());
        assertEquals(2, shelf.graphAdapter.getCount());
        assertEquals("8", shelf.bookShelf.purchaseSummary.get(5));
        assertEquals("320", shelf.bookShelf.pageSummary.get(5));

        // Laying the list out to its end asks for the remaining items, bringing the adapter to 8.
        shelf.shelfList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        shelf.shelfList.layout(0, 0, 1080, 40000);
        assertTrue(answered("/shelf/get_item_data/"));
        assertEquals(8, shelf.adapter.getCount());

        finished.clear();
        tap(shelf, "並び替え");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertTrue(answered("/appapi_shelf/index/"));
        assertEquals("猫町ダイアリー 1", ((app.model.ShelfItem) shelf.adapter.getItem(0)).title);
        finished.clear();
        tap(shelf, "絞り込み");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertTrue(answered("/appapi_shelf/index/"));
        assertEquals(4, shelf.bookShelf.itemCount);

        // The first tag shelf's id reopens the screen on that shelf.
        String id = shelf.bookShelf.shelfTags.get(0).id;
        finished.clear();
        shelf = launch(OwnershipShelf.class, "userId", "", "shelfId", id);
        assertTrue(answered("/appapi_shelf/index/"));
        tap(shelf, "名前変更");
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("冒険");
        dialogTap("変更");
        assertTrue(answered("/shelf/save_setting/"));
        dialogTap("統合");
        assertTrue(answered("/shelf/unify_shelf/"));
        // shelf is reassigned above, so a lambda cannot capture it. This effectively final copy is
        // used in the waits instead.
        OwnershipShelf unified = shelf;
        // After the merge, the shelf is titled 冒険 with 2 items, and B000000001's tag becomes 冒険.
        assertTrue(waitFor(() -> unified.bookShelf.itemCount == 2 && unified.bookShelf.shelfTitle.equals("冒険")));
        assertEquals("冒険", user().getJSONObject("tags").getString("B000000001"));

        finished.clear();
        click(shelf.header.findViewById(R.id.settingButton));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(answered("/shelf/save_setting/"));
        assertEquals("1", user().getJSONArray("shelves").getJSONObject(0).getString("format"));
        finished.clear();
        click(shelf.header.findViewById(R.id.settingButton));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(answered("/shelf/delete_setting/"));
        assertTrue(waitFor(() -> unified.bookShelf.shelfId.equals("0") && unified.bookShelf.itemCount == 8));
        assertEquals(0, user().getJSONArray("shelves").length());
    }

    /**
     * Linear search of the user's purchases by asin. Returns null when the asin is absent, and
     * reads user() anew on each access.
     */
    private static String status(String asin) throws Exception {
        for (int i = 0; i < user().getJSONArray("purchases").length(); i++) {
            if (user().getJSONArray("purchases").getJSONObject(i).getString("asin").equals(asin)) {
                return user().getJSONArray("purchases").getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    /**
     * The qualifier sets a 400dp by 4000dp screen, so the whole list is laid out and screen(main)
     * can read every item.
     */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void purchaseListsFilterSortMoveAndSearch() throws Exception {
        post("/appapi_purchase/to_yet/", "asin", "B000000001,B000000002,B000000003,D000000001");
        PurchaseMain main = launch(PurchaseMain.class);
        assertTrue(answered("/appapi_purchase/get_yet/"));
        String yet = screen(main);
        // By default "空色アルペジオ 3" is listed before 2; 発売日↑ below puts 1 before 2.
        assertTrue(yet, yet.contains("4個の商品") && yet.indexOf("空色アルペジオ 3") < yet.indexOf("空色アルペジオ 2"));
        finished.clear();
        // 発売前 narrows the four items to one, and すべて brings back the full list.
        tap(main, "発売前");
        assertTrue(answered("/appapi_purchase/get_yet/"));
        assertTrue(screen(main).contains("1個の商品"));
        finished.clear();
        tap(main, "すべて");
        assertTrue(answered("/appapi_purchase/get_yet/"));
        finished.clear();
        tap(main, "発売日↑");
        assertTrue(answered("/appapi_purchase/get_yet/"));
        String ascending = screen(main);
        assertTrue(ascending.indexOf("空色アルペジオ 1") < ascending.indexOf("空色アルペジオ 2"));

        // 購入済にする moves B000000001 to status "1". 全選択 and 不要へ then set the remaining items,
        // including D000000001 and B000000003, to "999".
        tap(main, "購入済にする");
        assertTrue(answered("/appapi_purchase/to_already/"));
        assertEquals("1", status("B000000001"));
        tap(main, "全選択");
        tap(main, "不要へ");
        dialogTap("OK");
        assertTrue(answered("/appapi_purchase/to_unnecessary/"));
        assertEquals("999", status("D000000001"));
        assertEquals("999", status("B000000003"));

        // Search matches on the keyword, so both アルペジオ volumes are found and 夜明けのレイルウェイ is not.
        click(main.findViewById(R.id.purchaseSearchLink));
        ((EditText) main.findViewById(R.id.keyword)).setText("アルペジオ");
        tap(main, "検索");
        assertTrue(answered("/appapi_purchase/search/"));
        String found = screen(main);
        assertTrue(found, found.contains("空色アルペジオ 1") && found.contains("空色アルペジオ 3") && !found.contains("夜明けのレイルウェイ"));
    }

    @Test
    public void aReviewersShelfOpensReadOnlyWithoutTheirPrivateItems() throws Exception {
        // The seeded reviewer's B000000004 is marked private, which leaves one visible item on
        // that reviewer's shelf.
        server.userOf("seed-products-1").getJSONObject("ownership").put("B000000004", new JSONObject()
                .put("active", "0").put("active_date", "").put("piled", "0").put("piled_date", "")
                .put("private", "1").put("private_date", "2026-12-01"));
        OwnershipProduct product = openProduct("B000000001");
        ListView list = product.findViewById(R.id.ListView);
        // Tapping the reviewer's name opens their shelf. It has the reviewer's title, hides the
        // settings and edit buttons, and counts only 1 item.
        click(row(list, "夜更かし").findViewById(R.id.userName));
        OwnershipShelf shelf = follow(product, OwnershipShelf.class);
        assertTrue(answered("/appapi_shelf/index/"));
        assertEquals("夜更かしのシェルフ", shelf.toolbar.getTitle().toString());
        assertEquals(View.GONE, shelf.header.findViewById(R.id.settingButton).getVisibility());
        assertEquals(View.GONE, shelf.header.findViewById(R.id.editButton).getVisibility());
        assertEquals(1, shelf.bookShelf.itemCount);

        finished.clear();
        // Opening the same user's shelf directly by id shows the same single public item.
        OwnershipShelf other = launch(OwnershipShelf.class, "userId", server.userOf("seed-products-1").getString("id"), "shelfId", "0");
        assertTrue(answered("/appapi_shelf/index/"));
        assertEquals(1, other.bookShelf.itemCount);
        assertEquals("空色アルペジオ 1", other.bookShelf.items.get(0).title);
    }

    @Test
    public void aBoughtItemsPurchaseDateIsChanged() throws Exception {
        // Seeded as bought with a date, so the ownership screen shows 購入日を変更.
        post("/product/change_purchase/", "asin", "B000000007", "status", "1", "purchase_date", "2026-12-10");
        OwnershipProduct product = openProduct("B000000007");
        click(product.findViewById(R.id.ownershipButton));
        tap(product, "購入日を変更");
        ((android.widget.DatePicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.DatePicker.class))
                .updateDate(2026, 11, 24);
        dialogTap("OK");
        assertTrue(answered("/product/change_purchase/"));
        assertEquals("2026-12-24", user().getJSONArray("purchases").getJSONObject(0).getString("purchase_date"));
    }

    @Test
    public void aShelfItemOpensItsProductPage() throws Exception {
        post("/appapi_purchase/to_already/", "asin", "B000000004");
        OwnershipShelf shelf = launch(OwnershipShelf.class, "userId", "", "shelfId", "0");
        assertTrue(answered("/appapi_shelf/index/"));
        // Row 0 is the shelf's header.
        shelf.shelfList.performItemClick(null, 1, 1);
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        assertEquals(OwnershipProduct.class.getName(), opened.getComponent().getClassName());
        assertEquals("B000000004", opened.getStringExtra("asin"));
    }

    /** Chooses the entry at the index in the list dialog on top, and waits for the shelf it loads. */
    private static void chooseShelf(OwnershipShelf shelf, int index) {
        // Cleared because the shelf index path was already answered when the screen opened.
        finished.clear();
        tap(shelf, "シェルフ選択");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        assertTrue(answered("/appapi_shelf/index/"));
    }

    @Test
    public void theShelfButtonOpensTheFixedShelvesAndTheTagShelves() throws Exception {
        post("/appapi_purchase/to_already/", "asin", "B000000001,B000000004");
        // B000000004 is flagged PILED, and B000000001 gets a tag with the same name, 積読.
        post("/product/set_ownership_status/", "asin", "B000000004", "status", "PILED", "flag", "1");
        // A tag shelf named like a fixed shelf is a shelf of its own.
        post("/product/update_tags/", "asin", "B000000001", "tags", "積読");
        OwnershipShelf shelf = launch(OwnershipShelf.class, "userId", "", "shelfId", "0");
        assertTrue(answered("/appapi_shelf/index/"));
        // Entry 2 opens the fixed PILED shelf, holding only B000000004, with its edit button
        // invisible.
        chooseShelf(shelf, 2);
        assertEquals("PILED", shelf.bookShelf.shelfId);
        assertEquals("B000000004", shelf.bookShelf.items.get(0).asin);
        assertEquals(1, shelf.bookShelf.itemCount);
        assertEquals(View.INVISIBLE, shelf.header.findViewById(R.id.editButton).getVisibility());
        // Entry 5 opens the 積読 tag shelf instead, holding only B000000001, with its edit button
        // visible.
        chooseShelf(shelf, 5);
        assertEquals("B000000001", shelf.bookShelf.items.get(0).asin);
        assertEquals(1, shelf.bookShelf.itemCount);
        assertEquals(View.VISIBLE, shelf.header.findViewById(R.id.editButton).getVisibility());
    }

    @Test
    public void aSortedShelfPagesOnFromItsFirstPage() throws Exception {
        post("/appapi_purchase/to_already/", "asin",
                "B000000001,K000000001,B000000004,K000000004,B000000007,K000000007,B000000010,K000000010");
        OwnershipShelf shelf = launch(OwnershipShelf.class, "userId", "", "shelfId", "0");
        assertTrue(answered("/appapi_shelf/index/"));
        // shelf is effectively final here, so the lambda can capture it. Each run lays the list
        // out to its end and triggers the next page.
        Runnable showAll = () -> {
            shelf.shelfList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
            shelf.shelfList.layout(0, 0, 1080, 40000);
        };
        showAll.run();
        assertTrue(answered("/shelf/get_item_data/"));
        finished.clear();
        tap(shelf, "並び替え");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertTrue(answered("/appapi_shelf/index/"));
        // After sorting, the shelf reloads its first page of 6, and paging brings it back to all
        // 8.
        assertEquals(6, shelf.adapter.getCount());
        showAll.run();
        assertTrue(answered("/shelf/get_item_data/"));
        assertEquals(8, shelf.adapter.getCount());
    }

    @Test
    public void aProductPageShowsItsCoverAndBlursItBehindTheList() {
        OwnershipProduct product = openProduct("B000000001");
        ListView list = product.findViewById(R.id.ListView);
        // The page background becomes a bitmap, and the header's cover must become a bitmap not
        // created from the noimage resource.
        assertTrue(waitFor(() -> list.getBackground() instanceof android.graphics.drawable.BitmapDrawable));
        android.widget.ImageView cover = list.getAdapter().getView(0, null, list).findViewById(R.id.imageView);
        assertTrue(waitFor(() -> cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.noimage));
    }

    @Test
    public void backFromTheOwnershipScreenShowsTheProductPageAgain() {
        // The ownership screen is left twice on the same page, once by its back button and once by
        // onBackPressed.
        OwnershipProduct product = openProduct("B000000007");
        click(product.findViewById(R.id.ownershipButton));
        click(product.findViewById(R.id.backButton));
        assertTrue(screen(product), product.findViewById(R.id.ownershipButton) != null);
        click(product.findViewById(R.id.ownershipButton));
        product.onBackPressed();
        // Idling the main looper runs any work posted by the back press before the page is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(product), product.findViewById(R.id.ownershipButton) != null);
        // The product page listens to the product only while it has a view.
        assertEquals(1, java.util.Arrays.stream(product.productModel.changeSupport.getPropertyChangeListeners())
                .filter(listener -> listener.getClass().getEnclosingClass() == OwnershipProductFragment.class).count());
    }
}
