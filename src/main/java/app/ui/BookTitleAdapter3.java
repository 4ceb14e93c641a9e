/*
 * Supplies the list rows for book titles. Position 0 is always a 55-high spacer that cannot be
 * selected, and every other position is a cell bound in "comic" mode to its BookTitleItem, the
 * screen given through setTitleList and a flag for the last row. markDone finds an item in the
 * shared backing list by id, marks both of its reminders "done" and redraws the list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.BookTitleListCellLayout;
import com.cytavo.bellalert.ComicMagazineTitleList;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.List;

public class BookTitleAdapter3 extends ArrayAdapter{
    /**
     * The same list that was handed to the superclass, so edits made through it change what the
     * adapter shows.
     */
    private List items;
    private LayoutInflater inflater;
    private int layoutId;
    private ComicMagazineTitleList titleList;

    public BookTitleAdapter3(Context context, int layoutId, List titles){
        super(context, layoutId, titles);
        this.items = titles;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
    }

    public void setTitleList(ComicMagazineTitleList r){
        this.titleList = r;
    }

    public void markDone(String itemId){
        // Only the first item with a matching id is changed; if none matches, nothing changes but
        // the list is still redrawn.
        for(int i=0;i<this.items.size();i++){
            BookTitleItem item = (BookTitleItem)this.items.get(i);
            if(item.id.equals(itemId)){
                item.booksReminderId = "done";
                item.kindleReminderId = "done";
                break;
            }
        }
        // Needed because the items were edited in place, which the adapter does not detect on its
        // own.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if(position == 0){
            XlistSpacerLayout spacer = (XlistSpacerLayout)this.inflater.inflate(R.layout.xlist_spacer_item, null);
            spacer.setSpacerHeight(55);
            return spacer;
        }

        // The last-row flag passed to the cell is true only when position + 1 equals getCount(),
        // e.g. position 9 of 10 rows.
        int id = R.layout.book_titlelist_item;
        if (v == null || v.getId() != id){
            v = this.inflater.inflate(this.layoutId, null);
        }

        ((BookTitleListCellLayout)v).bindToComicMagazineList((BookTitleItem)this.getItem(position), "comic", this.titleList, getCount() == position + 1);
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // The spacer row at position 0 can never be clicked or selected; every other row can.
        return (position != 0);
    }
}
