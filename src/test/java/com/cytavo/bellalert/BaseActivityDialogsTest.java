/*
 * Exercises the dialogs the app's activities show on their own: the reminder when notifications
 * are off, the confirmation on a long back press, and the rate prompt. Each test launches through
 * AppHost's start and counts the dialogs still showing by their text, using dialogsSaying.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.AppPrefs;

public class BaseActivityDialogsTest extends AppHost {
    /**
     * Counts only dialogs that are still showing and whose text contains the given text, so
     * dialogs dismissed since they were shown are not counted.
     */
    private static int dialogsSaying(String text) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && screenOf(dialog).contains(text)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void notificationsOffReminderShowsAtMostOnceAWeek() {
        Context context = RuntimeEnvironment.getApplication();
        start();
        assertEquals(0, dialogsSaying("Push通知を有効に"));

        // With notifications switched off, two further launches leave exactly one reminder
        // showing, so the second launch in the same period adds none.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        start();
        start();
        assertEquals(1, dialogsSaying("Push通知を有効に"));
    }

    @Test
    public void longBackPressAsksBeforeLeaving() {
        Home home = start();
        assertTrue(home.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> dialogsSaying("ベルアラートを終了します") == 1);
        assertEquals(1, dialogsSaying("ベルアラートを終了します"));
    }

    @Test
    public void ratePromptShowsOnceWhenFlaggedAndIsDueAfterFifteenLaunches() {
        Context context = RuntimeEnvironment.getApplication();
        AppPrefs.setReviewDialogFlag(context, true);
        Home home = start();
        waitFor(() -> dialogsSaying("アプリの評価") == 1);
        assertEquals(1, dialogsSaying("アプリの評価"));
        assertFalse(AppPrefs.getReviewDialogFlag(context));
        // Shown just now: not due again for a year.
        assertFalse(home.shouldShowRatePrompt());

        // With the shown date set to zero and the trigger count reset, the prompt depends on the
        // count alone: fourteen increments are not enough and the fifteenth makes it due.
        AppPrefs.setReviewDialogShownDate(context, 0);
        AppPrefs.resetReviewDialogTriggerCount(context);
        for (int i = 0; i < 14; i++) {
            AppPrefs.incrementReviewDialogTriggerCount(context);
        }
        assertFalse(home.shouldShowRatePrompt());
        AppPrefs.incrementReviewDialogTriggerCount(context);
        assertTrue(home.shouldShowRatePrompt());
    }
}
