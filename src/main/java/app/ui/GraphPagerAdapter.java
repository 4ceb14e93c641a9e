/*
 * Supplies the pages of the statistics pager. The tab list is rebuilt from the current data on
 * every call: it always starts with purchases and adds pages and viewing time only when their
 * lists are non-empty. getItem maps each tab title to a GraphFragment holding the matching list
 * and the shared labels. setPageData and setWatchData must be called before the pager first asks
 * for its count; purchase data and labels must be set before getItem runs.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class GraphPagerAdapter extends FragmentPagerAdapter {

    private ArrayList purchaseData;
    private ArrayList pageData;
    private ArrayList watchData;
    private ArrayList labels;

    public GraphPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Example: empty page data and three watch values give the tabs 購入数 and 視聴時間, so position 1
     * shows viewing time.
     */
    private ArrayList buildTabTitles(){
        ArrayList titles = new ArrayList();
        String purchaseNum = "購入数";
        titles.add(purchaseNum);
        if(pageData.size() > 0){
            titles.add("ページ数");
        }
        if(watchData.size() > 0){
            titles.add("視聴時間");
        }
        return titles;
    }

    public void setWatchData(ArrayList watchData) {
        this.watchData = watchData;
    }

    @Override
    public int getCount() {
        return this.buildTabTitles().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (String)this.buildTabTitles().get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment graphFragment = null;
        String pageTitle = (String)this.buildTabTitles().get(position);

        // Switching on the title rather than the position keeps each page matched to its data when
        // optional tabs are missing.
        switch(pageTitle) {
            case "購入数":
                graphFragment = GraphFragment.newInstance(pageTitle, this.purchaseData, this.labels);
                break;
            case "ページ数":
                graphFragment = GraphFragment.newInstance(pageTitle, this.pageData, this.labels);
                break;
            case "視聴時間":
                graphFragment = GraphFragment.newInstance(pageTitle, this.watchData, this.labels);
                break;
        }

        return graphFragment;
    }

    public void setLabels(ArrayList labels) {
        this.labels = labels;
    }

    public void setPageData(ArrayList pageData) {
        this.pageData = pageData;
    }

    public void setPurchaseData(ArrayList purchaseData) {
        this.purchaseData = purchaseData;
    }
}
