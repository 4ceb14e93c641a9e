/*
 * Runs the search screens end to end against the local server: the search forms and genre picker,
 * the result list and its row actions, purchase-list choices, alert registration with its
 * exclusions, and barcode scanning. Private helpers wrap the steps that repeat: searching and
 * following to SearchResult, reading the list back as row strings, building the view of a named
 * row, and opening and answering dialogs. Most steps clear finished first, so each wait on the
 * request queue's finished URLs sees only the requests that step sends.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import model.ResultItem;
import model.SearchParam;

public class SearchJobsTest extends AppHost {
    @After
    public void putTheCodeAway() {
        // ShadowCodeScanner.code is static and is read by every later scan, so it is reset after
        // each test.
        ShadowCodeScanner.code = null;
    }

    /**
     * Opens the scanner in the given mode, selects a search index in its spinner, sets the code
     * the shadow scanner will return and taps scan. It then waits for the search endpoint in
     * "search" mode and for the product endpoint in any other mode.
     */
    private static BarcodeScanner scan(String mode, int index, String code) {
        BarcodeScanner scanner = launch(BarcodeScanner.class, "scanMode", mode);
        ((android.widget.Spinner) scanner.findViewById(R.id.searchIndexSelector)).setSelection(index);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowCodeScanner.code = code;
        finished.clear();
        tap(scanner, "バーコードをスキャン");
        assertTrue(answered(mode.equals("search") ? "/appapi_search/search_scanned_item/" : "/appapi_product/scanned_item/"));
        return scanner;
    }

    /**
     * Idles first, so a dialog opened by the previous click is the newest one shown, and returns
     * that dialog's list.
     */
    private static ListView dialogList() {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView);
    }

    /**
     * Clicks the first entry whose BrowseNode name matches; a missing name fails the test.
     */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((model.BrowseNode) list.getItemAtPosition(i)).name.equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no node " + name);
    }

    /** The rows of a result list: a section's title, else the row's type and its title or name. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.ListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ResultItem item = (ResultItem) list.getAdapter().getItem(i);
            // Null items and items with an empty type are left out of the row strings.
            if (item != null && !item.type.isEmpty()) {
                rows.add(item.type.equals("section") ? item.title : item.type + ":" + (item.title.isEmpty() ? item.name : item.title));
            }
        }
        return rows;
    }

    /** The row of the list that shows the title, as the list draws it. */
    private static View cell(Activity screen, String row) {
        ListView list = screen.findViewById(R.id.ListView);
        // The +1 turns a row string's index into its adapter position, assuming exactly one
        // skipped item comes before it; for example, "add:" at index 0 is drawn at position 1.
        int position = rows(screen).indexOf(row) + 1;
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Searches depth first for the first EditText under the view, the view itself included, and
     * returns null if there is none.
     */
    private static EditText dialogInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText input = dialogInput(((android.view.ViewGroup) view).getChildAt(i));
            if (input != null) {
                return input;
            }
        }
        return null;
    }

    /**
     * Fills the book form's author and publisher and searches, then follows to SearchResult and
     * waits until the list has rows and none of them is "desc:not found".
     */
    private static SearchResult search(String author, String publisher) {
        SearchBooks books = launch(SearchBooks.class);
        ((EditText) books.findViewById(R.id.author_input)).setText(author);
        ((EditText) books.findViewById(R.id.publisher_input)).setText(publisher);
        tap(books, "検索");
        SearchResult result = follow(books, SearchResult.class);
        assertTrue(waitFor(() -> !rows(result).isEmpty() && !rows(result).contains("desc:not found")));
        return result;
    }

    /**
     * Taps the row's purchase button and picks the given entry of the choice dialog. It then waits
     * for an add_ request of the purchase API to finish and returns the button's text.
     */
    private static String choosePurchase(SearchResult result, String row, int choice) {
        finished.clear();
        cell(result, row).findViewById(R.id.purchaseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        assertTrue(waitFor(() -> finished.stream().anyMatch(url -> url.contains("/appapi_purchase/add_"))));
        shadowOf(Looper.getMainLooper()).idle();
        // The cell is built again after idling, so its text reflects the server's answer.
        return ((Button) cell(result, row).findViewById(R.id.purchaseButton)).getText().toString();
    }

    /** Opens the alert form from the row's alert button, as the result list does. */
    private static AddPanel alertForm(SearchResult result, String row) {
        finished.clear();
        cell(result, row).findViewById(R.id.addButton).performClick();
        AddPanel panel = follow(result, AddPanel.class);
        // The form is returned only after its request for the user's data has been answered.
        assertTrue(answered("/appapi_user/get_by_appuid/"));
        return panel;
    }

    private static android.app.Dialog exclusions(AddPanel panel) {
        panel.findViewById(R.id.excludeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the form's button and closes the answer it shows, returning its text. */
    private static String register(AddPanel panel) {
        finished.clear();
        tap(panel, "登録");
        // The answer is a DialogFragment tagged "resultDialog"; dismissing it lets the next
        // register call wait for a new one.
        assertTrue(waitFor(() -> panel.getSupportFragmentManager().findFragmentByTag("resultDialog") != null));
        DialogFragment answer = (DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("resultDialog");
        String text = screenOf(answer.getDialog());
        answer.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void searchFormsSendTheirFieldsAndGenreToTheResultAndAnEmptyFormSearchesNothing() {
        // Each form is paired with one of its input fields and the search index it must send.
        Object[][] forms = {{SearchBooks.class, R.id.author_input, "Books"}, {SearchKindle.class, R.id.publisher_input, "KindleStore"},
                {SearchDvd.class, R.id.actor_input, "DVD"}, {SearchMusic.class, R.id.artist_input, "Music"},
                {SearchGames.class, R.id.manufacturer_input, "VideoGames"}};
        for (Object[] form : forms) {
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<? extends Activity>) form[0]);
            tap(screen, "検索");
            assertTrue(screen(screen).contains("検索エラー"));
            assertNull(shadowOf(screen).getNextStartedActivity());

            ((EditText) screen.findViewById((Integer) form[1])).setText("星");
            tap(screen, "検索");
            SearchParam param = (SearchParam) shadowOf(screen).getNextStartedActivity().getSerializableExtra("param");
            // Joining all five condition fields checks that only the filled one carries "星" and
            // the rest are empty strings rather than null. For DVD, the empty author and publisher
            // plus "星" and two more empty strings give "DVD/星".
            assertEquals(form[2] + "/星", param.searchIndex + "/" + param.author + param.publisher + param.actor + param.artist + param.manufacturer);
        }

        SearchBooks books = launch(SearchBooks.class);
        ((EditText) books.findViewById(R.id.title_input)).setText("空色");
        books.findViewById(R.id.genreLayout).performClick();
        // The genre is picked in two steps, a top-level node and then a child in the next dialog,
        // and that child's id reaches the search as browseNode.
        pick(dialogList(), "コミック・ラノベ・BL");
        pick(dialogList(), "コミック");
        tap(books, "検索");
        Intent next = shadowOf(books).getNextStartedActivity();
        SearchParam param = (SearchParam) next.getSerializableExtra("param");
        assertEquals("空色/46628001", param.title + "/" + param.browseNode);
    }

    @Test
    public void searchResultListsTheMatchesByReleaseOpensTheirScreensAndSearchesAgainOnAChangedCondition() {
        SearchResult result = search("青山", "星光社");
        // The expected order is an add row, then sections for the comic's and the author's pages,
        // a result description, and finally the items split under upcoming and released sections.
        assertEquals(List.of("add:", "コミックの作品ページ", "comic:空色アルペジオ", "著者のページ", "author:青山 みずき", "desc:found",
                "発売予定", "item:空色アルペジオ 3", "発売済み", "item:空色アルペジオ 1", "item:空色アルペジオ 2"), rows(result));

        ListView list = result.findViewById(R.id.ListView);
        list.performItemClick(null, rows(result).indexOf("comic:空色アルペジオ") + 1, 0);
        Intent landing = shadowOf(result).getNextStartedActivity();
        assertEquals(ComicLanding.class.getName() + " w1 空色アルペジオ", landing.getComponent().getClassName() + " "
                + landing.getStringExtra("id") + " " + landing.getStringExtra("title"));
        list.performItemClick(null, rows(result).indexOf("author:青山 みずき") + 1, 0);
        landing = shadowOf(result).getNextStartedActivity();
        assertEquals(AuthorTitleList.class.getName() + " a1 comic", landing.getComponent().getClassName() + " "
                + landing.getStringExtra("id") + " " + landing.getStringExtra("category"));

        // Each of the item row's two store buttons starts a screen with the item's store URL in
        // its "url" extra, and the picture opens an image dialog fragment.
        View cell = cell(result, "item:空色アルペジオ 3");
        cell.findViewById(R.id.amazon).performClick();
        assertEquals("https://www.amazon.co.jp/dp/B000000003", shadowOf(result).getNextStartedActivity().getStringExtra("url"));
        cell.findViewById(R.id.rakuten).performClick();
        assertEquals("https://search.rakuten.co.jp/search/mall/9784000000003/", shadowOf(result).getNextStartedActivity().getStringExtra("url"));
        cell.findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getFragmentManager().findFragmentByTag("imageDialog") != null);

        // The author condition is cleared: the publisher's twelve books come in three pages.
        result.findViewById(R.id.author_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogInput(change.getWindow().getDecorView()).setText("");
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finished.clear();
        tap(result, "この条件で再検索");
        // Waiting until the third index690 request has finished makes sure every page has arrived
        // before the rows are read.
        assertTrue(waitFor(() -> finished.stream().filter(url -> url.endsWith("/index690/")).count() == 3));
        List<String> rows = rows(result);
        assertEquals(List.of("add:", "desc:found", "発売予定"), rows.subList(0, 3));
        assertEquals(12, rows.stream().filter(row -> row.startsWith("item:")).count());
        // A single released section after three pages shows that the pages are merged under one
        // header each instead of repeating it.
        assertEquals(rows.indexOf("発売済み"), rows.lastIndexOf("発売済み"));
    }

    @Test
    public void aPurchaseChoiceFromAResultListsTheItemAndTheCellShowsWhichList() {
        SearchResult result = search("青山", "");
        // Choice 1 puts the item on the bought list and choice 0 on the planned list, as the texts
        // of the purchase button show.
        assertEquals("購入済", choosePurchase(result, "item:空色アルペジオ 1", 1));
        assertEquals("購入予定", choosePurchase(result, "item:空色アルペジオ 2", 0));
        // An item already listed stays in its list, which the server names.
        assertEquals("購入済", choosePurchase(result, "item:空色アルペジオ 1", 0));

        // Searched again, the bought item's title opens its ownership page.
        finished.clear();
        tap(result, "この条件で再検索");
        assertTrue(answered("/appapi_search/index690/"));
        shadowOf(Looper.getMainLooper()).idle();
        cell(result, "item:空色アルペジオ 1").findViewById(R.id.title).performClick();
        Intent owned = shadowOf(result).getNextStartedActivity();
        assertEquals(OwnershipProduct.class.getName() + " B000000001", owned.getComponent().getClassName() + " " + owned.getStringExtra("asin"));
    }

    @Test
    public void anAlertFromAResultRowIsStoredWithItsExclusionsOnceAndTheRowShowsItRegistered() throws Exception {
        SearchResult result = search("青山", "");
        AddPanel panel = alertForm(result, "comic:空色アルペジオ");
        assertEquals("空色アルペジオ/青山 みずき", ((TextView) panel.findViewById(R.id.title_input)).getText() + "/"
                + ((TextView) panel.findViewById(R.id.author_input)).getText());
        android.app.Dialog exclusions = exclusions(panel);
        // One exclusion checkbox is ticked here; the stored alert below shows set as 1.
        exclusions.findViewById(R.id.ex_check_set).performClick();
        exclusions.dismiss();

        ((EditText) panel.findViewById(R.id.name_input)).setText("sora");
        // A reading in Latin letters is refused, and register closes that answer so the form can
        // be sent again.
        assertTrue(register(panel).contains("読み仮名は、ひらがな、カタカナ以外は入力できません。"));
        ((EditText) panel.findViewById(R.id.name_input)).setText("そらいろ");
        assertTrue(register(panel).contains("登録完了"));
        assertTrue(panel.isFinishing());
        // The stored alert is read back from the server's state for the user, and its fields
        // joined by spaces give "w1 Books そらいろ 1 1 0", whose last three values are the set, bunko
        // and comic exclusions.
        org.json.JSONObject alert = user().getJSONArray("alerts").getJSONObject(0);
        assertEquals("w1 Books そらいろ 1 1 0", alert.getString("master_id") + " " + alert.getString("search_index") + " "
                + alert.getString("name") + " " + alert.getJSONObject("exclude").getString("set") + " "
                + alert.getJSONObject("exclude").getString("bunko") + " " + alert.getJSONObject("exclude").getString("comic"));
        // Robolectric does not deliver activity results by itself, so the panel's result is handed
        // to the result screen directly before the row's button is checked.
        shadowOf(result).receiveResult(panel.getIntent(), shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
        assertEquals("アラート\n登録済み", ((Button) cell(result, "comic:空色アルペジオ").findViewById(R.id.addButton)).getText().toString());

        // The same conditions again are refused.
        assertTrue(register(alertForm(result, "comic:空色アルペジオ")).contains("既に同じアラート条件が設定されています。"));
    }

    @Test
    public void theAlertFormRefusesClashingExclusionsAndLeadsAFreeUserToPremium() {
        SearchResult result = search("青山", "");
        // For a free user, both the add row and an item row's alert button lead to PremiumIndex
        // instead of the alert form.
        for (String row : new String[] {"add:", "item:空色アルペジオ 3"}) {
            cell(result, row).findViewById(R.id.addButton).performClick();
            assertEquals(PremiumIndex.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        }
        AddPanel panel = alertForm(result, "comic:空色アルペジオ");
        android.app.Dialog exclusions = exclusions(panel);
        // The exclusion word field is disabled for a free user, and the premium link beside it
        // opens PremiumIndex.
        assertTrue(!exclusions.findViewById(R.id.exclude_word).isEnabled());
        exclusions.findViewById(R.id.premium_offer_link).performClick();
        assertEquals(PremiumIndex.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        exclusions.findViewById(R.id.ex_check_bunko).performClick();
        exclusions.dismiss();
        // Ticking the bunko exclusion on a comic alert is refused by the form without sending
        // anything, which the empty finished list confirms, since register clears it before
        // tapping.
        assertTrue(register(panel).contains("文庫・小説版の通知をご希望の場合はノベルの＠ページよりご登録下さい。"));
        assertTrue(finished.isEmpty());
    }

    @Test
    public void aScannedCodeOpensItsItemOrItsOwnershipPageAndAnUnknownCodeShowsTheScanError() {
        // In search mode with index 0, a book code asks for SearchScannedResult with that code and
        // "Books".
        BarcodeScanner scanner = scan("search", 0, "9784000000004");
        Intent found = shadowOf(scanner).peekNextStartedActivity();
        assertEquals("9784000000004 Books", found.getStringExtra("code") + " " + found.getStringExtra("searchIndex"));
        SearchScannedResult result = follow(scanner, SearchScannedResult.class);
        assertTrue(rows(result).contains("item:鋼の渡り鳥 1"));

        // In ownership mode with index 1, a known code opens OwnershipProduct with its ASIN.
        Intent owned = shadowOf(scan("ownership", 1, "4500000000002")).getNextStartedActivity();
        assertEquals(OwnershipProduct.class.getName() + " D000000002", owned.getComponent().getClassName() + " " + owned.getStringExtra("asin"));

        // In search mode with index 3, an unknown code shows a not-found message that names the
        // code.
        assertTrue(screen(scan("search", 3, "4900000000009")).contains("「4900000000009」に該当するゲームの商品は見つかりませんでした。"));
        // A book's code read as a DVD's is not found either.
        assertTrue(screen(scan("ownership", 1, "9784000000004")).contains("DVD・Blu-rayの商品は見つかりませんでした。"));
    }
}
