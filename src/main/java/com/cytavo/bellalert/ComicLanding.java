package com.cytavo.bellalert;

/**
 * The コミック landing page of one work (extras id, title).
 */
public class ComicLanding extends LandingActivity {

    @Override
    protected String getKind() {
        return "comic";
    }

    @Override
    protected int getToolbarColor() {
        return R.color.baColorComic;
    }
}
