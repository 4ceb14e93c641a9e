/*
 * Picks each row's view from its RankingItem's type: "spacer" gives a 55-high spacer,
 * "profile_link" a profile cell, "tab" a tab cell whose layout depends on rankingType, and
 * anything else a ranking cell bound with a last-row flag. The tab cells take the typeCode,
 * subCode and RankingMain given through the setters, so those and rankingType must be set before
 * any "tab" row is drawn. isEnabled keeps position 0, and a "nodata" row at position 1, from being
 * selected.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.R;
import com.cytavo.bellalert.RankingCellLayout;
import com.cytavo.bellalert.RankingMain;
import com.cytavo.bellalert.RankingProfileCellLayout;
import com.cytavo.bellalert.RankingTabCellLayout;
import com.cytavo.bellalert.RankingTabWithNewCellLayout;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.List;

import model.RankingItem;

public class RankingAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int layoutId;
    private RankingMain rankingMain;
    private String rankingType;
    private String subCode;
    private String typeCode;

    public RankingAdapter(Context context, int layoutId, List ranking){
        super(context, layoutId, ranking);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
    }

    public void setRankingType(String str){
        this.rankingType = str;
    }

    public void setRankingMain(RankingMain r){
        this.rankingMain = r;
    }

    public void setTypeCode(String str){
        this.typeCode = str;
    }

    public void setSubCode(String str){this.subCode = str;}

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        RankingItem rankingItem =  (RankingItem) this.getItem(position);

        // Spacer, profile and tab rows are inflated fresh on each call and never reuse the passed
        // view.
        if(rankingItem.type.equals("spacer")){
            XlistSpacerLayout spacer = (XlistSpacerLayout)this.inflater.inflate(R.layout.xlist_spacer_item, null);
            spacer.setSpacerHeight(55);
            return spacer;
        }
        if(rankingItem.type.equals("profile_link")){
            RankingProfileCellLayout cell = (RankingProfileCellLayout)this.inflater.inflate(R.layout.ranking_profile, null);
            return cell;
        }
        if(rankingItem.type.equals("tab")){
            // A rankingType of "movie" gets the plain tab layout set up through bindSelection; any
            // other value gets the layout with the extra option, set up through applyFilter. Both
            // receive the item's value.
            if(this.rankingType.equals("movie")){
                RankingTabCellLayout cell = (RankingTabCellLayout)this.inflater.inflate(R.layout.ranking_controller, null);
                cell.bindSelection(this.typeCode, this.subCode, this.rankingMain, rankingItem.value);
                return cell;
            }else{
                RankingTabWithNewCellLayout cell = (RankingTabWithNewCellLayout)this.inflater.inflate(R.layout.ranking_controller_with_new, null);
                cell.applyFilter(this.typeCode, this.subCode, this.rankingMain, rankingItem.value);
                return cell;
            }

        }

        // Every type not matched above is drawn as an ordinary ranking row.
        int id = R.layout.ranking_list_item;
        if (v == null || v.getId() != id){
            v = this.inflater.inflate(this.layoutId, null);
        }

        ((RankingCellLayout)v).bind(rankingItem, getCount() == position + 1);

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is never enabled, whatever its type.
        if(position == 0){
            return false;
        }else if(position == 1){
            RankingItem rankingItem =  (RankingItem) this.getItem(position);
            // Only a "nodata" row at position 1 is disabled; elsewhere it stays enabled. Example:
            // [spacer, nodata] leaves both rows disabled.
            if(rankingItem.type.equals("nodata")){
                return false;
            }
        }
        return true;
    }
}
