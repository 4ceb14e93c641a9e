package com.cytavo.bellalert;

/**
 * The 映画 landing page of one work (extras id, title).
 */
public class MovieLanding extends LandingActivity {

    @Override
    protected String getKind() {
        return "movie";
    }

    @Override
    protected int getToolbarColor() {
        return R.color.baColorMovie;
    }
}
