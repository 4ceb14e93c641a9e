/*
 * Shows a list of BookTitleItem objects as a sectioned list: position 0 is always a fixed-height
 * spacer, items with an empty id are drawn as section headers, and all other items are drawn as
 * title cells. Each title cell is bound with the current search text and the owning BookTitleList,
 * so setSearchText and setTitleList should be called before rows are drawn. The filter matches
 * against a snapshot of the items and keeps every header row, then publishResults replaces the
 * adapter's contents. markDone changes one item's status in place and redraws.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.cytavo.bellalert.BookTitleList;
import com.cytavo.bellalert.BookTitleListCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.SectionHeader;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.ArrayList;
import java.util.List;

public class BookTitleAdapter2 extends ArrayAdapter {
    /**
     * This is the list handed to ArrayAdapter, so clear() and add() in publishResults change it;
     * after a filter it holds the rows now shown, and markDone and the isLast check in getView
     * read it.
     */
    private List items;
    /**
     * A copy taken at construction; every filter pass matches against it, so widening the query
     * again can bring back rows that publishResults removed from items.
     */
    private List filteredItems;
    private LayoutInflater inflater;
    private String searchText;
    private int layoutRes;
    private BookTitleList titleList;

    public BookTitleAdapter2(Context context, int layout, List items) {
        super(context, layout, items);
        this.items = items;
        this.filteredItems = new ArrayList(this.items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutRes = layout;
    }

    public void setTitleList(BookTitleList titleList) {
        this.titleList = titleList;
    }

    public void setSearchText(String text) {
        this.searchText = text;
    }

    /**
     * Sets status and statusText to "done" on the first item whose id matches; an unknown id
     * changes nothing but the list is still redrawn.
     */
    public void markDone(String id) {
        for (int i = 0; i < this.items.size(); i++) {
            BookTitleItem bookTitleItem = (BookTitleItem)this.items.get(i);
            String bookTitleItemId = bookTitleItem.id;
            if (bookTitleItemId.equals(id)) {
                bookTitleItem.status = "done";
                bookTitleItem.statusText = "done";
                break;
            }
        }
        super.notifyDataSetChanged();
    }

    //Filterが呼ばれると動作するメソッド
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            //抽出処理
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty snapshot is rebuilt from the current items, for example when the
                // adapter was created with an empty list that was filled later.
                if (BookTitleAdapter2.this.filteredItems.size() == 0) {
                    BookTitleAdapter2.this.filteredItems = new ArrayList(BookTitleAdapter2.this.items);
                }
                // A null or empty query returns the whole snapshot, which restores every row.
                if (constraint == null || constraint.toString().length() <= 0) {
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                    return results;
                }
                List fees = new ArrayList();
                for (BookTitleItem booktitle : (List<BookTitleItem>) filteredItems) {
                    String compare = constraint.toString().toLowerCase();
                    // Matching is a case-insensitive substring test on toString, so the query "AB"
                    // matches a title containing "ab"; header rows (empty id) always pass, so
                    // section headers stay even when none of their titles match.
                    if (booktitle.toString().toLowerCase().contains(compare) || booktitle.id.equals("")) {
                        fees.add(booktitle);
                    }
                }
                results.values = fees;
                results.count = fees.size();
                return results;
            }

            //抽出後の表示処理
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter's contents are replaced with the filtered rows, and
                // notifyDataSetChanged then redraws the list.
                clear();
                for (BookTitleItem item : (List<BookTitleItem>) results.values) {
                    add(item);
                }
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookTitleItem item = (BookTitleItem) this.getItem(position);
        // Position 0 always gets a new spacer 55 high, whatever item is stored there, and
        // convertView is never reused for it.
        if (position == 0) {
            XlistSpacerLayout view = null;
            view = (XlistSpacerLayout) inflater.inflate(R.layout.xlist_spacer_item, null);
            view.setSpacerHeight(55);
            return view;

        } else if( !item.id.equals("") ) {
            BookTitleListCellLayout view = null;
            // A recycled view is reused only when its view id equals the item layout's resource
            // id; otherwise a new cell is inflated from layoutRes.
            if (convertView != null && convertView.getId() == R.layout.book_titlelist_item) {
                view = (BookTitleListCellLayout) convertView;
            } else {
                view = (BookTitleListCellLayout) this.inflater.inflate(layoutRes, null);
            }
            // isLast is true only for the final row of items; for example, with 10 items it is
            // true at position 9.
            boolean isLast = this.items.size() == position + 1 ;
            view.bindToBookTitleList( (BookTitleItem)this.getItem(position), this.searchText, this.titleList, isLast );
            return view;
        }
        // セクションを表示するための設定
        SectionHeader view = null;
        if( convertView != null && convertView.getId() == R.layout.section_header ) {
            view = (SectionHeader) convertView;
        } else {
            view = (SectionHeader) this.inflater.inflate( R.layout.section_header, null );
        }
        view.setTitle( item.title );
        return view;
    }

    // セクションを選択しないようにするための設定
    @Override
    public boolean isEnabled(int position) {
        // The spacer and the header rows cannot be selected; only rows with a non-empty id are
        // enabled.
        if( position == 0 ) {
            return false;
        }
        return !((BookTitleItem) this.getItem(position)).id.equals("");
    }
}
