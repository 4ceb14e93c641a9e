/*
 * Supplies the three pages of a fragment pager: a status page, a review page and a tag page, each
 * with a Japanese tab title. getItem builds a new fragment on each call, and
 * FragmentStatePagerAdapter keeps and restores page state.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cytavo.bellalert.OwnershipProductReviewFragment;
import com.cytavo.bellalert.OwnershipStatusFragment;
import com.cytavo.bellalert.OwnershipTagFragment;

public class ShelfPagerAdapter extends FragmentStatePagerAdapter {
    private OwnershipFragment listener;

    public ShelfPagerAdapter(FragmentManager fm){
        super(fm);
    }

    @Override
    public int getCount(){
        // The count is fixed at 3, so i runs from 0 to 2 and the else branches below handle page
        // 2.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int i){
        // The titles follow the same index order as getItem, so tab names and pages stay paired.
        if(i == 0){
            return "所有管理";
        }else if(i == 1){
            return "感想";
        }else{
            return "シェルフ整理";
        }
    }

    @Override
    public Fragment getItem(int i){
        if(i == 0){
            return OwnershipStatusFragment.newInstance();
        }else if(i == 1){
            return OwnershipProductReviewFragment.newInstance();
        }else{
            return OwnershipTagFragment.newInstance();
        }
    }

    public void setListener(OwnershipFragment listener){
        this.listener = listener;
    }
}
