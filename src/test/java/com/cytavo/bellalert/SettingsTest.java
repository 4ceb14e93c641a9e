/*
 * Drives the settings screens through the shared test host. One test fills the profile form,
 * checks that an impossible birth year is refused with a message, saves a valid year to the local
 * server and reopens the screen to see the saved values come back. The other test taps each menu
 * entry and checks which screen it starts. Both use launch, tap and answered from AppHost, and the
 * shared finished collection is emptied before each later answered check.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsTest extends AppHost {
    @Test
    public void profileIsLoadedFromTheServerAndSavedBack() {
        SettingProfile profile = launch(SettingProfile.class);
        assertTrue(answered("/appapi_user/get_by_appuid/"));
        ((EditText) profile.findViewById(R.id.nickname)).setText("たろう");
        ((EditText) profile.findViewById(R.id.birth_year)).setText("2999");
        ((RadioButton) profile.findViewById(R.id.female)).setChecked(true);
        // The birth year 2999 must be refused with the message below rather than saved; the test
        // then corrects the year and saves again.
        tap(profile, "保存する");
        assertTrue(waitFor(() -> screen(profile).contains("生まれた年を正しく入力してください")));

        ((EditText) profile.findViewById(R.id.birth_year)).setText("1990");
        finished.clear();
        tap(profile, "保存する");
        assertTrue(answered("/appapi_user/profile_update/"));

        finished.clear();
        // The checks read a newly launched screen, not the one typed into, so they cover the round
        // trip through the server.
        SettingProfile again = launch(SettingProfile.class);
        assertTrue(answered("/appapi_user/get_by_appuid/"));
        assertEquals("たろう", ((EditText) again.findViewById(R.id.nickname)).getText().toString());
        assertEquals("1990", ((EditText) again.findViewById(R.id.birth_year)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
    }

    @Test
    public void settingsMenuEntriesOpenTheirScreens() {
        // LinkedHashMap keeps the taps in the written order. Robolectric's getNextStartedActivity
        // removes the intent it returns, so an entry that started nothing, or two screens, would
        // shift every check after it.
        Map<String, Class<?>> entries = new LinkedHashMap<>();
        entries.put("プロフィール", SettingProfile.class);
        entries.put("通知の初期設定", SettingDefault.class);
        entries.put("メールアドレス登録", SettingEmail.class);
        entries.put("アカウント統合", SettingAccount.class);
        entries.put("プレミアムサービス", PremiumIndex.class);
        entries.put("使い方", Howto.class);
        entries.put("アラートからオススメ", SettingAlertRecommend.class);
        SettingMenu menu = launch(SettingMenu.class);
        for (Map.Entry<String, Class<?>> entry : entries.entrySet()) {
            tap(menu, entry.getKey());
            assertEquals(entry.getValue().getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
