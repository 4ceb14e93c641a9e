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

@Config(qualifiers = "h2000dp")
public class AlertsJobsTest extends AppHost {
    /** Registers an alert for the app's user as /appapi_reminder430/add/ stores it. */
    private static String addAlert(String title, String searchIndex, String workId) throws Exception {
        JSONArray alerts = server.userOf(AppPrefs.getOrCreateUserId(RuntimeEnvironment.getApplication())).optJSONArray("alerts");
        if (alerts == null) {
            alerts = new JSONArray();
            server.userOf(AppPrefs.getOrCreateUserId(RuntimeEnvironment.getApplication())).put("alerts", alerts);
        }
        String id = String.valueOf(100 + alerts.length());
        alerts.put(new JSONObject().put("id", id).put("title", title).put("kana", "").put("search_index", searchIndex)
                .put("work_id", workId).put("exclude", new JSONObject()));
        return id;
    }

    private static JSONObject user() throws Exception {
        return server.userOf(AppPrefs.getOrCreateUserId(RuntimeEnvironment.getApplication()));
    }

    /** The list row (a child of the screen's list) that shows the text. */
    private static ViewGroup row(Activity activity, String text) {
        ViewGroup list = activity.findViewById(R.id.ListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in\n" + screen(activity));
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void calendarListsTheMonthsReleasesOfTheAlertsAndMovesThemBetweenTabs() throws Exception {
        addAlert("空色アルペジオ", "Books", "w1");
        addAlert("夜明けのレイルウェイ", "DVD", "w7");
        addAlert("ひかりのうた", "Music", "");
        Home home = start();
        tap(home, "アラート");
        AlertCalendar calendar = follow(home, AlertCalendar.class);
        assertTrue(answered("/appapi_calendar430/"));
        assertTrue(waitFor(() -> screen(calendar).contains("空色アルペジオ 2")));
        assertTrue(screen(calendar).contains("合計金額：￥660"));

        finished.clear();
        MaterialCalendarView month = calendar.findViewById(R.id.calendarView);
        month.goToPrevious();
        assertTrue(answered("/appapi_calendar430/"));
        assertTrue(waitFor(() -> screen(calendar).contains("夜明けのレイルウェイ [Blu-ray]")));
        assertTrue(screen(calendar).contains("ひかりのうた"));
        assertFalse(screen(calendar).contains("空色アルペジオ 2"));
        assertTrue(screen(calendar).contains("合計金額：￥8,100"));

        calendar.onDateSelected(month, CalendarDay.from(2026, 10, 20), true);
        assertTrue(waitFor(() -> !screen(calendar).contains("ひかりのうた")));
        assertTrue(screen(calendar).contains("2026年11月20日"));
        tap(calendar, "月全体を表示");
        assertTrue(screen(calendar).contains("ひかりのうた"));

        finished.clear();
        click(find(row(calendar, "ひかりのうた"), "済み"));
        assertTrue(answered("/appapi_purchase/to_already/"));
        assertEquals("1", user().getJSONObject("purchases").getString("M000000001"));
        assertTrue(waitFor(() -> screen(calendar).contains("購入済み：￥3,300")));
        finished.clear();
        click(find(row(calendar, "夜明けのレイルウェイ [Blu-ray]"), "不要"));
        assertTrue(answered("/appapi_purchase/to_unnecessary/"));
        assertTrue(waitFor(() -> !screen(calendar).contains("夜明けのレイルウェイ [Blu-ray]")));
        tap(calendar, "不要");
        assertTrue(screen(calendar).contains("夜明けのレイルウェイ [Blu-ray]"));
        assertFalse(screen(calendar).contains("ひかりのうた"));

        click(find(row(calendar, "夜明けのレイルウェイ [Blu-ray]"), "夜明けのレイルウェイ [Blu-ray]"));
        assertEquals("D000000001", follow(calendar, OwnershipProduct.class).getIntent().getStringExtra("asin"));
        click(find(row(calendar, "夜明けのレイルウェイ [Blu-ray]"), "Amazon"));
        assertEquals("https://www.amazon.co.jp/dp/D000000001", follow(calendar, InternalWeb.class).getIntent().getStringExtra("url"));
    }
}
