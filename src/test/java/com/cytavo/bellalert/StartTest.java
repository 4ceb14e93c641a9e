/*
 * Starts the app from its launcher activity, which must finish at once and hand over to Home. It
 * then checks Home's title line and that the ad limits from the server's remote config reach the
 * saved preferences.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.ui.AppPrefs;

public class StartTest extends AppHost {
    @Test
    public void launcherOpensHomeWhichTakesTheServersAdLimits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Home home = follow(main, Home.class);

        assertTrue(screen(home).startsWith("ベルアラート\n"));
        // A free user's screens are counted for the interstitial limit.
        assertEquals(1, home.adLimit);
        assertTrue(answered("/appapi_remote_config/android/"));
        assertEquals(12, AppPrefs.getAdLimit(home));
        assertEquals(2, AppPrefs.getAdDateSpan(home));
    }
}
