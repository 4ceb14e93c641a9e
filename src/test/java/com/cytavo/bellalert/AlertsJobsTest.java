/*
 * Drives the alert screens of the app under Robolectric against the local server that AppHost
 * runs. Each test seeds the app user's stored alerts through user(), opens a screen with start,
 * launch or follow, and then checks two things: what the screen shows, and what the server stored
 * or answered. The private helpers find rows and text views in the laid-out list, pick entries of
 * a list dialog and press dialog buttons. The helpers that click idle the main looper so queued
 * listeners run before the next assertion. Tests call finished.clear() right before a step whose
 * request is then checked with answered, so that check refers to the step just taken rather than
 * an earlier request to the same path.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.AppPrefs;

/**
 * The 2000dp screen height lets the ListView lay out many children at once, which row() relies on
 * because it only walks children already attached to the list.
 */
@Config(qualifiers = "h2000dp")
public class AlertsJobsTest extends AppHost {
    /** Registers an alert for the app's user as /appapi_reminder430/add/ stores it. */
    private static String addAlert(String title, String searchIndex, String workId) throws Exception {
        JSONArray alerts = user().optJSONArray("alerts");
        if (alerts == null) {
            alerts = new JSONArray();
            user().put("alerts", alerts);
        }
        String id = String.valueOf(100 + alerts.length());
        alerts.put(new JSONObject().put("id", id).put("title", title).put("kana", "").put("search_index", searchIndex)
                .put("master_id", workId).put("exclude", new JSONObject()));
        return id;
    }

    /** The list row (a child of the screen's list) that shows the text. */
    private static ViewGroup row(Activity activity, String text) {
        // Only the list's attached children are searched, so a row that is not laid out is not
        // found. The failure message carries the whole screen text to show what was there instead.
        ViewGroup list = activity.findViewById(R.id.ListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in\n" + screen(activity));
    }

    private static boolean has(View view, String text) {
        return find(view, text) != null;
    }

    /** The shown text view under the view that shows the text. */
    private static View find(View view, String text) {
        // The match needs the full text of a shown TextView, so partial text or text inside a
        // hidden view does not count. The walk itself is done by AppHost's predicate overload of
        // find.
        return find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    /** Chooses the entry of the list dialog that shows over the screen. */
    private static void choose(String label) {
        // Every dialog Robolectric has recorded is checked, and the list of the last one still
        // showing wins, whether it is a framework or an AppCompat AlertDialog. If none is showing,
        // list stays null, the loop below never runs and the "no entry" error is thrown. Items are
        // compared by their toString(), and the looper is idled after the click so the dialog's
        // listener has run on return.
        android.widget.ListView list = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog) {
                list = ((android.app.AlertDialog) dialog).getListView();
            } else if (dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog) {
                list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
            }
        }
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(label)) {
                list.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    private static void press(int which) {
        // Only the latest dialog is used. Anything that is not a framework AlertDialog is cast to
        // the AppCompat one, so the dialog must be one of these two types.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        click(button);
    }

    @Test
    public void calendarListsTheMonthsReleasesOfTheAlertsAndMovesThemBetweenTabs() throws Exception {
        // Three alerts in three categories; the third has an empty work id, yet its release still
        // shows in the calendar below.
        addAlert("空色アルペジオ", "Books", "w1");
        addAlert("夜明けのレイルウェイ", "DVD", "w7");
        addAlert("ひかりのうた", "Music", "");
        Home home = start();
        tap(home, "アラート");
        // Following the tap to AlertCalendar must produce the calendar request, and the current
        // month's list must show the books release and its total.
        AlertCalendar calendar = follow(home, AlertCalendar.class);
        assertTrue(answered("/appapi_calendar430/"));
        assertTrue(waitFor(() -> screen(calendar).contains("空色アルペジオ 2")));
        assertTrue(screen(calendar).contains("合計金額：￥660"));

        finished.clear();
        MaterialCalendarView month = calendar.findViewById(R.id.calendarView);
        // Moving back a month fetches that month afresh. The lists then swap: the DVD and music
        // releases appear, the current month's book disappears, and the total changes to match.
        month.goToPrevious();
        assertTrue(answered("/appapi_calendar430/"));
        assertTrue(waitFor(() -> screen(calendar).contains("夜明けのレイルウェイ [Blu-ray]")));
        assertTrue(screen(calendar).contains("ひかりのうた"));
        assertFalse(screen(calendar).contains("空色アルペジオ 2"));
        assertTrue(screen(calendar).contains("合計金額：￥8,100"));

        // This calendar library counts months from zero, so month index 10 is shown as the
        // eleventh month (11月). Selecting a day narrows the list to that day's releases, which
        // drops the music title, and the 月全体を表示 tab brings the whole month back.
        calendar.onDateSelected(month, CalendarDay.from(2026, 10, 20), true);
        assertTrue(waitFor(() -> !screen(calendar).contains("ひかりのうた")));
        assertTrue(screen(calendar).contains("2026年11月20日"));
        tap(calendar, "月全体を表示");
        assertTrue(screen(calendar).contains("ひかりのうた"));

        finished.clear();
        // Tapping 済み on a row sends to_already. The server then holds status "1" for that row's
        // item, and the screen shows a 購入済み subtotal.
        click(find(row(calendar, "ひかりのうた"), "済み"));
        assertTrue(answered("/appapi_purchase/to_already/"));
        assertEquals("1", localserver.LocalServer.purchaseStatus(user(), "M000000001"));
        assertTrue(waitFor(() -> screen(calendar).contains("購入済み：￥3,300")));
        finished.clear();
        // Marking the Blu-ray 不要 removes it from the current tab. The 不要 tab then lists it and
        // nothing else from this month.
        click(find(row(calendar, "夜明けのレイルウェイ [Blu-ray]"), "不要"));
        assertTrue(answered("/appapi_purchase/to_unnecessary/"));
        assertTrue(waitFor(() -> !screen(calendar).contains("夜明けのレイルウェイ [Blu-ray]")));
        tap(calendar, "不要");
        assertTrue(screen(calendar).contains("夜明けのレイルウェイ [Blu-ray]"));
        assertFalse(screen(calendar).contains("ひかりのうた"));
        // Each new list rebinds the header, which keeps one banner.
        assertEquals(1, ((ViewGroup) calendar.findViewById(R.id.calendarBannerAdViewContainer)).getChildCount());

        // The row's title text opens OwnershipProduct with the item's asin. Its Amazon button
        // opens InternalWeb with the product address, and its image opens the image dialog through
        // the framework fragment manager.
        click(find(row(calendar, "夜明けのレイルウェイ [Blu-ray]"), "夜明けのレイルウェイ [Blu-ray]"));
        assertEquals("D000000001", follow(calendar, OwnershipProduct.class).getIntent().getStringExtra("asin"));
        click(find(row(calendar, "夜明けのレイルウェイ [Blu-ray]"), "Amazon"));
        assertEquals("https://www.amazon.co.jp/dp/D000000001", follow(calendar, InternalWeb.class).getIntent().getStringExtra("url"));
        click(row(calendar, "夜明けのレイルウェイ [Blu-ray]").findViewById(R.id.img));
        assertTrue(calendar.getFragmentManager().findFragmentByTag("imageDialog") != null);
    }

    @Test
    public void notificationsListTheNotifiedItemsByDateAndPageOnMore() throws Exception {
        addAlert("空色アルペジオ", "Books", "w1");
        addAlert("鋼の渡り鳥", "Books", "w2");
        addAlert("転生図書館の司書さん", "Books", "w4");
        addAlert("夜明けのレイルウェイ", "DVD", "w7");
        // The notification flag is set beforehand so the next assert can show that opening
        // AlertNotification clears it.
        AppPrefs.setNotificationStatus(RuntimeEnvironment.getApplication(), true);
        AlertNotification notices = launch(AlertNotification.class);
        assertFalse(AppPrefs.getNotificationStatus(RuntimeEnvironment.getApplication()));
        assertTrue(answered("/appapi_noticed640/index/latest/"));
        // The first page ends with a 続きを読む footer. Its entries are ordered newest date first and
        // hold fewer entries than there are, so one alert's item is still missing.
        assertTrue(waitFor(() -> screen(notices).contains("続きを読む")));
        String first = screen(notices);
        assertTrue(first.contains("2026/12/04") && first.contains("空色アルペジオ 2") && first.contains("発売開始"));
        assertTrue(first.indexOf("2026/12/04") < first.indexOf("2026/11/20"));
        assertFalse(first.contains("鋼の渡り鳥 1"));

        // Clicking the footer requests the page that starts at offset 5. Once that page is loaded,
        // the missing item appears and the footer goes away because nothing more remains.
        click(row(notices, "続きを読む"));
        assertTrue(answered("/appapi_noticed640/index/5/"));
        assertTrue(waitFor(() -> screen(notices).contains("鋼の渡り鳥 1")));
        assertFalse(screen(notices).contains("続きを読む"));

        // A notified row opens its Amazon product page in InternalWeb.
        click(row(notices, "夜明けのレイルウェイ [Blu-ray]"));
        assertEquals("https://www.amazon.co.jp/dp/D000000001", follow(notices, InternalWeb.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void registeredAlertsFilterByCategoryAndTheirOptionsDeleteSwitchAndOpen() throws Exception {
        String books = addAlert("空色アルペジオ", "Books", "w1");
        String dvd = addAlert("夜明けのレイルウェイ", "DVD", "w7");
        SettingAlertList list = launch(SettingAlertList.class);
        assertTrue(answered("/appapi_alert_list430/"));
        assertTrue(waitFor(() -> screen(list).contains("夜明けのレイルウェイ")));
        // The 紙 tab keeps only book alerts, so the DVD alert drops out of view.
        tap(list, "紙");
        assertTrue(screen(list).contains("空色アルペジオ"));
        assertFalse(screen(list).contains("夜明けのレイルウェイ"));

        // The 紙⇔電子 option, confirmed with 変更, sends switch_category. The stored search_index then
        // becomes KindleStore, and the alert moves from the 紙 tab to the 電子 tab.
        click(row(list, "空色アルペジオ"));
        choose("紙⇔電子 切換");
        tap(list, "変更");
        assertTrue(answered("/appapi_reminder430/switch_category/"));
        assertEquals("KindleStore", user().getJSONArray("alerts").getJSONObject(0).getString("search_index"));
        assertTrue(waitFor(() -> !screen(list).contains("空色アルペジオ")));
        tap(list, "電子");
        assertTrue(screen(list).contains("空色アルペジオ"));

        // The 発売一覧 and アラート修正 options both pass the alert's id to their screens as the alert_id
        // extra.
        click(row(list, "空色アルペジオ"));
        choose("発売一覧");
        assertEquals(books, follow(list, AlertRegsold.class).getIntent().getStringExtra("alert_id"));
        click(row(list, "空色アルペジオ"));
        choose("アラート修正");
        assertEquals(books, follow(list, SettingAlertEdit.class).getIntent().getStringExtra("alert_id"));

        // Back on 全て so the DVD alert's row is visible to delete.
        tap(list, "全て");
        click(row(list, "夜明けのレイルウェイ"));
        choose("アラート削除");
        tap(list, "削除");
        assertTrue(answered("/appapi_reminder430/del/"));
        assertTrue(waitFor(() -> !screen(list).contains("夜明けのレイルウェイ")));
        assertEquals(1, user().getJSONArray("alerts").length());
        // The deleted id must no longer appear anywhere in the stored array; it is matched as a
        // quoted string.
        assertFalse(user().getJSONArray("alerts").toString().contains("\"" + dvd + "\""));
    }

    @Test
    public void alertEditRenamesSetsExclusionsAndDeletesBackToTheList() throws Exception {
        addAlert("猫町ダイアリー", "Books", "w3");
        // A stored kana reading is set so the edit screen has a value to prefill the name field
        // with.
        user().getJSONArray("alerts").getJSONObject(0).put("kana", "ねこまちだいありー");
        SettingAlertList list = launch(SettingAlertList.class);
        assertTrue(waitFor(() -> screen(list).contains("猫町ダイアリー")));
        click(row(list, "猫町ダイアリー"));
        choose("アラート修正");
        SettingAlertEdit edit = follow(list, SettingAlertEdit.class);
        assertTrue(answered("/appapi_reminder430/get_reminder/"));
        android.widget.EditText name = edit.findViewById(R.id.name_input);
        assertTrue(waitFor(() -> name.getText().toString().equals("ねこまちだいありー")));

        // Kanji input fails the reading check and shows the validation message. Katakana input is
        // accepted, and the stored reading comes back in hiragana.
        name.setText("猫町");
        tap(edit, "修正");
        assertTrue(waitFor(() -> screen(edit).contains("読み仮名は、ひらがな、カタカナ以外は入力できません。")));
        tap(edit, "OK");
        name.setText("ネコマチ");
        tap(edit, "修正");
        assertTrue(waitFor(() -> screen(edit).contains("更新完了")));
        tap(edit, "OK");
        assertEquals("ねこまち", user().getJSONArray("alerts").getJSONObject(0).getString("kana"));

        // The exclusion panel opens as a dialog; its セット control is clicked, and 更新 then sends
        // update_exclude, which stores set as "1".
        click(edit.findViewById(R.id.excludeLayout));
        click(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "セット"));
        finished.clear();
        tap(edit, "更新");
        assertTrue(answered("/appapi_reminder430/update_exclude/"));
        assertEquals("1", user().getJSONArray("alerts").getJSONObject(0).getJSONObject("exclude").getString("set"));

        // Deleting takes two dialogs. The positive button confirms and sends del; the negative
        // button of the 削除完了 dialog then finishes the edit screen.
        click(edit.findViewById(R.id.deleteButton));
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(answered("/appapi_reminder430/del/"));
        assertTrue(waitFor(() -> screen(edit).contains("削除完了")));
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        assertEquals(0, user().getJSONArray("alerts").length());
        finished.clear();
        // Robolectric does not pass activity results back by itself, so the edit screen's result
        // is handed to the list by hand. The list reloads and shows its empty message.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(edit).getResultIntent());
        assertTrue(answered("/appapi_alert_list430/"));
        assertTrue(waitFor(() -> screen(list).contains("登録されたアラートはありません")));
    }

    @Test
    public void anAlertsListsShowItsMatchedNotifiedAndPurchaseItems() throws Exception {
        String id = addAlert("空色アルペジオ", "Books", "w1");
        // Each per-alert screen is opened with the alert's id as the alert_id extra.
        AlertRegsold sold = launch(AlertRegsold.class, "alert_id", id);
        assertTrue(answered("/appapi_regsold6100/"));
        assertTrue(waitFor(() -> screen(sold).contains("空色アルペジオ 3")));
        // The sold list shows an アラート条件 header with the released volumes under it.
        assertTrue(screen(sold).contains("アラート条件") && screen(sold).contains("空色アルペジオ 1"));

        AlertRegnoticed noticed = launch(AlertRegnoticed.class, "alert_id", id);
        assertTrue(answered("/appapi_regnoticed430/"));
        assertTrue(waitFor(() -> screen(noticed).contains("空色アルペジオ 2")));
        assertFalse(screen(noticed).contains("空色アルペジオ 3"));
        // The noticed list holds volume 2 but not volume 3. Its Amazon button first records the
        // purchase click with buy, then opens the product page.
        click(find(row(noticed, "空色アルペジオ 2"), "Amazon"));
        assertTrue(answered("/appapi_purchase/buy/"));
        assertEquals("https://www.amazon.co.jp/dp/B000000002", follow(noticed, InternalWeb.class).getIntent().getStringExtra("url"));

        AlertRegpurchase purchase = launch(AlertRegpurchase.class, "alert_id", id);
        assertTrue(answered("/appapi_regpurchase620/index/"));
        assertTrue(waitFor(() -> screen(purchase).contains("空色アルペジオ 3")));
        // 購入済みにする sets the server's status for volume 1 to "1".
        click(find(row(purchase, "空色アルペジオ 1"), "購入済みにする"));
        assertTrue(answered("/appapi_purchase/to_already/"));
        assertEquals("1", localserver.LocalServer.purchaseStatus(user(), "B000000001"));

        // Hiding an item needs confirmation. The server then records "1" under that item in the
        // alert's regpurchase map, and the row leaves the list.
        click(row(purchase, "空色アルペジオ 3").findViewById(R.id.removeButton));
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(answered("/appapi_regpurchase620/hide/"));
        assertTrue(waitFor(() -> !screen(purchase).contains("空色アルペジオ 3")));
        assertEquals("1", user().getJSONObject("regpurchase").getJSONObject(id).getString("B000000003"));

        tap(purchase, "商品を追加");
        AlertRegpurchaseSearch search = follow(purchase, AlertRegpurchaseSearch.class);
        // onTitleChanged sets the search title before 検索 runs the search. Results hold only the
        // searched work, not the alert's own work.
        search.onTitleChanged(search.findViewById(R.id.ListView), "鋼の渡り鳥");
        tap(search, "検索");
        assertTrue(answered("/appapi_regpurchase620/search/"));
        assertTrue(waitFor(() -> screen(search).contains("鋼の渡り鳥 2")));
        assertFalse(screen(search).contains("空色アルペジオ 2"));
        // The first add stores the item in the regpurchase map. Repeating it brings the duplicate
        // toast, and an unknown item id brings the failure toast.
        click(row(search, "鋼の渡り鳥 2").findViewById(R.id.addButton));
        assertTrue(answered("/appapi_regpurchase620/add/"));
        assertTrue(user().getJSONObject("regpurchase").getJSONObject(id).has("B000000005"));
        finished.clear();
        click(row(search, "鋼の渡り鳥 2").findViewById(R.id.addButton));
        assertTrue(answered("/appapi_regpurchase620/add/"));
        assertEquals("指定された商品は既にリストに追加済みです。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        finished.clear();
        search.onAddItem("Z000000000");
        assertTrue(answered("/appapi_regpurchase620/add/"));
        assertEquals("指定された商品をリストに追加できませんでした。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Navigating up sets the search screen's result, which is then delivered by hand; the
        // purchase list reloads with the added item.
        search.onSupportNavigateUp();
        shadowOf(purchase).receiveResult(shadowOf(purchase).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(search).getResultIntent());
        assertTrue(waitFor(() -> screen(purchase).contains("鋼の渡り鳥 2")));
    }

    @Test
    public void recommendationsListWorksNearTheAlertsAndRemoveOne() throws Exception {
        addAlert("空色アルペジオ", "Books", "w1");
        SettingAlertRecommend recommend = launch(SettingAlertRecommend.class);
        assertTrue(answered("/appapi_recommend430/index/"));
        assertTrue(waitFor(() -> screen(recommend).contains("鋼の渡り鳥")));
        // Only works near the registered alert are recommended, so 猫町ダイアリー is absent.
        assertFalse(screen(recommend).contains("猫町ダイアリー"));
        android.widget.ListView list = recommend.findViewById(R.id.ListView);
        View title = row(recommend, "鋼の渡り鳥");
        // The row view is passed to performItemClick, and the item click opens ComicLanding with
        // the work's id.
        list.performItemClick(title, list.getPositionForView(title), 0);
        assertEquals("w2", follow(recommend, ComicLanding.class).getIntent().getStringExtra("id"));

        // Removing a recommendation needs confirmation and sends remove_from_list. The ノベル tab
        // then shows its empty message, and a fresh launch shows the removal was kept on the
        // server.
        click(row(recommend, "鋼の渡り鳥").findViewById(R.id.removeButton));
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(answered("/appapi_recommend430/remove_from_list/"));
        assertTrue(waitFor(() -> !screen(recommend).contains("鋼の渡り鳥")));
        tap(recommend, "ノベル");
        assertTrue(screen(recommend).contains("オススメはありません"));
        finished.clear();
        SettingAlertRecommend again = launch(SettingAlertRecommend.class);
        assertTrue(answered("/appapi_recommend430/index/"));
        assertTrue(waitFor(() -> screen(again).contains("オススメはありません")));
    }

    @Test
    public void calendarSyncSendsAFreeUserToPremiumAndAMemberToTheServersPage() throws Exception {
        // A free user sees the premium-only label on the link button, and tapping it opens
        // PremiumIndex.
        SettingGoogleCalendar free = launch(SettingGoogleCalendar.class);
        assertTrue(answered("/appapi_google_calendar/info/"));
        tap(free, "Googleカレンダーに連携\n(プレミアムユーザー限定)");
        follow(free, PremiumIndex.class);

        String uid = AppPrefs.getOrCreateUserId(RuntimeEnvironment.getApplication());
        // After the user is marked premium and given an email, loading SettingProfile fetches the
        // user and sets the pfg flag to 1. The calendar screen then offers the plain link label.
        server.setPremium(uid, true);
        user().put("email", "taro@example.com");
        finished.clear();
        launch(SettingProfile.class);
        assertTrue(answered("/appapi_user/get_by_appuid/"));
        assertTrue(waitFor(() -> AppPrefs.checkPfg(RuntimeEnvironment.getApplication()) == 1));
        finished.clear();
        SettingGoogleCalendar member = launch(SettingGoogleCalendar.class);
        assertTrue(answered("/appapi_google_calendar/info/"));
        tap(member, "Googleカレンダーに連携");
        // The member's tap starts a view intent for the server's auth page. That page is fetched
        // for real from the local server to check it is served.
        String page = shadowOf(member).getNextStartedActivity().getDataString();
        assertEquals(System.getProperty("bellalert.baseUrl") + "/calendar_sync/google_auth/", page);
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(page).openStream(), "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole page as one token.
            assertTrue(in.useDelimiter("\\A").next().contains("Googleカレンダー連携"));
        }

        // A linked account with a calendar name, so the screen shows the time settings and the
        // disconnect button.
        user().getJSONObject("google_calendar").put("status", "enabled").put("calendar_name", "発売日カレンダー");
        SettingGoogleCalendar linked = launch(SettingGoogleCalendar.class);
        // The screens load their settings twice (onCreate and onResume), each load behind its own
        // progress dialog, and each load fills the times.
        assertTrue(waitFor(() -> screen(linked).contains("発売日カレンダー") && !screen(linked).contains("Loading...")));
        click(linked.findViewById(R.id.throughout));
        ((TextView) linked.findViewById(R.id.startTime)).setText("21:00");
        ((TextView) linked.findViewById(R.id.endTime)).setText("20:00");
        // A start time after the end time is refused with a dialog, whose negative button
        // dismisses it before valid times are entered.
        tap(linked, "保存");
        assertTrue(waitFor(() -> screen(linked).contains("開始時刻は終了時刻より前にしてください")));
        press(android.content.DialogInterface.BUTTON_NEGATIVE);
        ((TextView) linked.findViewById(R.id.startTime)).setText("21:00");
        ((TextView) linked.findViewById(R.id.endTime)).setText("22:00");
        finished.clear();
        // A valid range is saved with save and the start time is stored. 連携解除, once confirmed,
        // sends disconnect and the status becomes disabled.
        tap(linked, "保存");
        assertTrue(answered("/appapi_google_calendar/save/"));
        assertEquals("21:00", user().getJSONObject("google_calendar").getString("start"));
        tap(linked, "連携解除");
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(answered("/appapi_google_calendar/disconnect/"));
        assertEquals("disabled", user().getJSONObject("google_calendar").getString("status"));
    }

    @Test
    public void pushMessagesPostTheNotificationOfTheirScreenAndTokensReachTheServer() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service, so onMessageReceived runs as the push library would
        // call it.
        MyFirebaseMessagingService service = org.robolectric.Robolectric.setupService(MyFirebaseMessagingService.class);
        android.os.Bundle report = new android.os.Bundle();
        report.putString("message", "今月の発売予定が届きました");
        report.putString("pushType", "MonthlyReport");
        // A MonthlyReport push posts notification 1, whose content intent opens AlertCalendar. It
        // leaves the notification flag false and starts DialogActivity; that dialog's 開く button
        // opens AlertCalendar too.
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(report));
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        android.app.Notification posted = shadowOf(manager).getNotification(1);
        assertEquals(AlertCalendar.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(AppPrefs.getNotificationStatus(app));
        android.content.Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        DialogActivity shown = org.robolectric.Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        tap(shown, "開く");
        follow(shown, AlertCalendar.class);

        // With alertMode "1" in the conf preferences, a push without pushType replaces
        // notification 1 with one that opens AlertNotification. It sets the flag and starts no
        // dialog.
        app.getSharedPreferences("conf", android.content.Context.MODE_PRIVATE).edit().putString("alertMode", "1").commit();
        android.os.Bundle notice = new android.os.Bundle();
        notice.putString("message", "空色アルペジオ 2 が発売されました");
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(notice));
        assertEquals(AlertNotification.class.getName(),
                shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(AppPrefs.getNotificationStatus(app));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Opening the notifications screen cancels notification 1.
        launch(AlertNotification.class);
        assertEquals(null, shadowOf(manager).getNotification(1));

        String uid = AppPrefs.getOrCreateUserId(app);
        // The push service's worker thread hands on each refreshed token.
        java.util.concurrent.ExecutorService pusher = java.util.concurrent.Executors.newSingleThreadExecutor();
        // get() only waits for onNewToken to return, so the token reaching the server is awaited
        // separately. The second token must replace the first.
        pusher.submit(() -> service.onNewToken("token-41")).get();
        assertTrue(waitFor(() -> "token-41".equals(server.deviceToken(uid))));
        pusher.submit(() -> service.onNewToken("token-42")).get();
        pusher.shutdown();
        assertTrue(waitFor(() -> "token-42".equals(server.deviceToken(uid))));
        // Registration ends with "complete" stored under a preference file and key both named by
        // the PROPERTY_REG_STATUS string.
        assertTrue(waitFor(() -> "complete".equals(app.getSharedPreferences(app.getString(R.string.PROPERTY_REG_STATUS), 0)
                .getString(app.getString(R.string.PROPERTY_REG_STATUS), ""))));
    }

    @Test
    public void emptyListsShowTheirMessagesAndANewMonthOpensOnTheNeedTab() throws Exception {
        AlertNotification notices = launch(AlertNotification.class);
        assertTrue(answered("/appapi_noticed640/index/latest/"));
        // With no alerts, each list shows its own empty message.
        assertTrue(waitFor(() -> screen(notices).contains("通知はありません")));
        SettingAlertList list = launch(SettingAlertList.class);
        assertTrue(waitFor(() -> screen(list).contains("登録されたアラートはありません")));
        // The empty-message row is not an alert, so clicking it must not open the alert selector
        // dialog.
        click(row(list, "登録されたアラートはありません"));
        assertEquals(null, list.getSupportFragmentManager().findFragmentByTag("alertSelectorDialog"));

        addAlert("空色アルペジオ", "Books", "w1");
        AlertCalendar calendar = launch(AlertCalendar.class);
        assertTrue(waitFor(() -> screen(calendar).contains("空色アルペジオ 2")));
        // The 不要 tab has its own empty message when no item of the month is marked unnecessary.
        tap(calendar, "不要");
        assertTrue(screen(calendar).contains("この月の不要に設定された商品はありません。"));
        finished.clear();
        ((MaterialCalendarView) calendar.findViewById(R.id.calendarView)).goToNext();
        assertTrue(answered("/appapi_calendar430/"));
        assertTrue(waitFor(() -> screen(calendar).contains("この月の発売商品はありません。")));
    }

    @Test
    public void anAuthorAlertListsItsAuthorsReleasesOnTheCalendar() throws Exception {
        // As the author page registers it: the author's id, source "author", no title.
        user().put("alerts", new JSONArray().put(new JSONObject().put("id", "100").put("title", "").put("author", "青山 みずき")
                .put("search_index", "Books").put("master_id", "a1").put("source", "author").put("exclude", new JSONObject())));
        Home home = start();
        tap(home, "アラート");
        AlertCalendar calendar = follow(home, AlertCalendar.class);
        assertTrue(answered("/appapi_calendar430/"));
        // The author alert matches releases by its author, so that author's volume is listed and
        // another author's is not. The screen text is the failure message.
        assertTrue(screen(calendar), waitFor(() -> screen(calendar).contains("空色アルペジオ 2")));
        assertFalse(screen(calendar).contains("猫町ダイアリー 2"));
    }

    @Test
    public void everyAlertScreenHasTheTabBar() throws Exception {
        String id = addAlert("空色アルペジオ", "Books", "w1");
        Activity[] screens = {launch(AlertCalendar.class), launch(AlertNotification.class), launch(AlertRegnoticed.class, "alert_id", id),
                launch(AlertRegsold.class, "alert_id", id), launch(SettingAlertList.class), launch(SettingAlertRecommend.class)};
        // Each listed screen carries a 設定 tab that opens SettingMenu.
        for (Activity screen : screens) {
            tap(screen, "設定");
            follow(screen, SettingMenu.class);
        }
    }
}
