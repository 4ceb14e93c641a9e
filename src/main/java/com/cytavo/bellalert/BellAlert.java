package com.cytavo.bellalert;

import android.app.Application;
import android.content.Context;

import java.util.Date;

import app.ui.AppPrefs;

/**
 * Application-wide state for a count, when it was last fetched, and refresh flags.
 */
public class BellAlert extends Application{
    int count;
    Date lastFetchTime;
    boolean isRefreshing;
    boolean isPending;

    // Shifts katakana characters to the matching hiragana ones.
    public static String convertKatakana(String target) {
        StringBuilder sb = new StringBuilder(target.length());
        for (int i = 0; i < target.length(); i++) {
            // Each UTF-16 unit is handled on its own, so surrogate pairs pass through unchanged.
            int code = target.charAt(i);
            // Only ァ..ヶ and the marks ヽヾ have a hiragana partner; ー, ・ and the rest of the
            // katakana block stay as they are.
            if ((code >= 0x30A1 && code <= 0x30F6) || code == 0x30FD || code == 0x30FE) {
                // Katakana sit 0x60 above their hiragana counterparts, e.g. ア U+30A2 becomes あ
                // U+3042.
                code = code - 96;
                sb.append((char) code);
            } else {
                sb.append((char) code);
            }
        }
        return sb.toString();
    }

    public void reset() {
        // The count is kept once any fetch has happened.
        if(lastFetchTime == null) {
            this.count = 0;
        }
        this.isRefreshing = false;
        this.isPending = false;
    }

    public void loadCount(Context context) {
        int pfg = AppPrefs.checkPfg(context);
        this.count = pfg;
    }

    public boolean isStale() {
        final Date now = new Date();
        // Stale means never fetched or fetched more than 60 000 ms (one minute) ago.
        Date tc = new Date(now.getTime() - 60000);
        return (this.lastFetchTime == null || this.lastFetchTime.compareTo(tc) < 0);
    }

}
