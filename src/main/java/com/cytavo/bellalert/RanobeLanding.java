package com.cytavo.bellalert;

/**
 * The ノベル landing page of one work (extras id, title).
 */
public class RanobeLanding extends LandingActivity {

    /**
     * Only the kind string and the toolbar colour are set here; everything else comes from
     * LandingActivity.
     */
    @Override
    protected String getKind() {
        return "ranobe";
    }

    @Override
    protected int getToolbarColor() {
        return R.color.baColorRanobe;
    }
}
