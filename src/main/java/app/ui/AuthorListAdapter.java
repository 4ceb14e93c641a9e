/*
 * Shows authors as list cells under a fixed spacer row. Position 0 always renders a spacer of
 * height 55 and is reported as disabled, so the list element at index 0 is never bound. Every
 * other position binds its Author to a cell together with the shared authorList. markDone changes
 * an author in the same list the adapter displays and then refreshes the view.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.AuthorList;
import com.cytavo.bellalert.AuthorListCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.ArrayList;
import java.util.List;

public class AuthorListAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private List items;
	private List displayItems;
	private AuthorList authorList;
	private int layoutResId;


	public AuthorListAdapter(Context context, int layoutResId, List items) {
		super(context, layoutResId, items);
		
		this.items = items;
		this.displayItems = new ArrayList(this.items);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
		
	}
	
	public void setAuthorList(AuthorList authorList) {
		this.authorList = authorList;
	}
	
	/**
	 * Only the first author whose id matches gets both reminder ids set to "done"; the list is
	 * refreshed even when no id matches.
	 */
	public void markDone(String authorId) {
		Author author;
		for (int i = 0; i < items.size(); i++) {
			author = (Author)items.get(i);
			if (author.id.equals(authorId)) {
				author.booksReminderId = "done";
				author.kindleReminderId = "done";
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AuthorListCellLayout cell;
		if (position == 0) {
			XlistSpacerLayout spacer = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
			spacer.setSpacerHeight(55);
			return spacer;
		}
		// A new cell is inflated when there is no view to reuse or its id differs; otherwise the
		// given view is rebound.
		if (view == null || view.getId() != R.layout.author_list_item) {
			cell = (AuthorListCellLayout)inflater.inflate(layoutResId, null);
		} else {
			cell = (AuthorListCellLayout)view;
		}
		// True only for the last position, e.g. position 4 when the list holds 5 items.
		boolean hidesAd = items.size()==(position+1);
		cell.bind((Author)getItem(position), authorList, hidesAd);
		return cell;
	}
	
	@Override
	public boolean isEnabled (int position) {
	    // grey out spacer cell
	    return position != 0;
	}
}
