/*
 * Supplies the rows of the magazine list. Position 0 is always a 55-high spacer that cannot be
 * selected, and each other position is a cell bound to its MagazineItem with a flag for the last
 * row. sort reorders only the real entries and then puts a blank item back at the top so that
 * position 0 stays the spacer.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.ComicMagazineListCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ComicMagazineAdapter extends ArrayAdapter {
    private List items;
    private List backup;
    private LayoutInflater inflater;
    private int layoutId;

    public ComicMagazineAdapter(Context context, int layoutId, List titles){
        super(context, layoutId, titles);
        this.items = titles;
        // A separate copy of the list as it was at construction; later changes to items do not
        // reach it.
        this.backup = new ArrayList(this.items);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if(position == 0){
            XlistSpacerLayout spacer = (XlistSpacerLayout)this.inflater.inflate(R.layout.xlist_spacer_item, null);
            spacer.setSpacerHeight(55);
            return spacer;
        }
        ComicMagazineListCellLayout cell;
        if (v == null || v.getId() != R.layout.comic_magazinelist_item){
            cell = (ComicMagazineListCellLayout)this.inflater.inflate(this.layoutId, null);
        }else{
            cell = (ComicMagazineListCellLayout)v;
        }
        // items is the adapter's own backing list, so with 5 entries position 4 is flagged as the
        // last row.
        cell.bind((MagazineItem)this.getItem(position), this.items.size() == position + 1);
        return cell;
    }

    @Override
    public boolean isEnabled(int position) {
        return (position != 0);
    }

    // The spacer row at position 0 is taken out before sorting and put back afterwards.
    @Override
    public void sort(Comparator sort) {
        // An empty list is left as it is.
        if(this.items.size() > 0){
            // Drops whatever is at index 0, taken to be the blank top item, so that it does not
            // get sorted among the real entries.
            items.remove(0);
            super.sort(sort);
            // A new blank item goes back in at index 0 so the spacer row stays first after
            // sorting.
            MagazineItem headerTitle = new MagazineItem();
            headerTitle.id = ""; //ID
            headerTitle.kana = "";
            headerTitle.sortKey = ""; //ソートキー
            headerTitle.title = ""; //タイトル
            items.add(0, headerTitle);
        }
    }
}
