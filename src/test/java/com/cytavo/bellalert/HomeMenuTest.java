/*
 * Clicks every entry of Home's drawer menu that is not of kind "section", and taps each tab of the
 * tab bar, checking which activity each one starts. An entry that starts no activity is recorded
 * as "panel", and each activity that is started is also built, to check that it opens.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.TreeSet;

import v7.SlideMenuItem;

public class HomeMenuTest extends AppHost {
    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void drawerMenuAndTabBarOpenEveryScreenTheyName() {
        Home home = start();
        // The menu list is the first child of the slidemenu view.
        ListView menu = (ListView) ((android.view.ViewGroup) home.findViewById(R.id.slidemenu)).getChildAt(0);
        // Short class names go into a sorted set, so repeated screens collapse into one and the
        // comparison ignores the order of the menu.
        Set<String> opened = new TreeSet<>();
        for (int i = 0; i < menu.getCount(); i++) {
            if (!((SlideMenuItem) menu.getItemAtPosition(i)).kind.equals("section")) {
                menu.performItemClick(null, i, i);
                Intent next = shadowOf(home).getNextStartedActivity();
                opened.add(next == null ? "panel" : next.getComponent().getShortClassName());
                if (next != null) {
                    // Each screen of the menu opens.
                    Robolectric.buildActivity(activityClass(next), next).setup();
                }
            }
        }
        assertEquals(new TreeSet<>(Set.of("panel", ".AlertCalendar", ".AlertNotification", ".SettingAlertList",
                ".PurchaseMain", ".OwnershipShelf", ".SettingMenu", ".Howto", ".ComicMagazineList", ".BookTitleList",
                ".AuthorList", ".PublishCalendar", ".RankingMain", ".NewsList", ".RanobeLabelList", ".MovieTitleList",
                ".MovieOpendateMonthList", ".SearchBooks", ".SearchKindle", ".SearchDvd", ".SearchMusic", ".SearchGames")),
                opened);

        // Each pair holds the text of a tab button and the short class name of the activity that
        // tapping it must start.
        String[][] tabs = {{"ホーム", ".Home"}, {"アラート", ".AlertCalendar"}, {"設定", ".SettingMenu"}};
        for (String[] tab : tabs) {
            tap(home, tab[0]);
            assertEquals(tab[1], shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        }
    }
}
