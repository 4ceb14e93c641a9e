/*
 * Shows movie title rows behind a spacer at position 0, binding each cell to an owning
 * MovieTitleList, and filters them by text. items is the same list ArrayAdapter displays, so the
 * filter's clear and add rewrite it, while filtered keeps a separate base copy to filter from.
 * markDone changes an item in place and refreshes the list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.cytavo.bellalert.MovieTitleList;
import com.cytavo.bellalert.MovieTitleListCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.ArrayList;
import java.util.List;

public class TitleListAdapter2 extends ArrayAdapter {

	private List items;
	/**
	 * Snapshot taken at construction, or at the first filter pass if it was empty then; items
	 * added to the adapter later are not in it.
	 */
	private List filtered;
	private LayoutInflater inflater;
	private int  itemLayoutId;
	private MovieTitleList owner;


	public TitleListAdapter2(Context context, int resource, List items) {

		super(context, resource, items);
		this.items = items;
		this.filtered = new ArrayList(items);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayoutId = resource;
	}

	public void setOwner(MovieTitleList owner) {
		this.owner = owner;
	}

	/**
	 * Marks the first item with this id as done. The filter base holds the same item objects, so the
	 * next filter pass sees the change.
	 */
	public void markDone(String itemId){
		for(int i=0;i<items.size();i++){
			MovieTitleItem item = (MovieTitleItem) items.get(i);
			if(item.id.equals(itemId)){
				item.reminderId="done";
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public Filter getFilter() {
	    return new Filter() {

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {

	            clear();
	            // Runs on the UI thread; Filter calls performFiltering on a worker thread and
	            // hands its results here.
	            for (MovieTitleItem item : (List<MovieTitleItem>)results.values) {
	            	add(item);
	            }
	            notifyDataSetChanged();
	        }

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	            FilterResults results = new FilterResults();

	            if (filtered.size() == 0) {
	            	filtered = new ArrayList(TitleListAdapter2.this.items); // keeps a copy of the full data
	            }

	            // A null or empty constraint restores the whole base.
	            if (constraint == null || constraint.toString().length() <= 0 ) {
	                results.values = filtered;
	                results.count = filtered.size();
	            } else {
	                List<MovieTitleItem> filteredList = new ArrayList<MovieTitleItem>();

	                for (MovieTitleItem item : (List<MovieTitleItem>)filtered) {
	                	boolean flag = false;
	                	// Matching is a case-insensitive substring test on whatever
	                	// MovieTitleItem.toString returns: "abc" matches a string containing
	                	// "ABC".
	                	if(item.toString().toLowerCase().contains(constraint.toString().toLowerCase())){
	                		flag = true;
	                	}
	                	// Items with an empty id are kept whatever the text, so a placeholder at
	                	// index 0 survives filtering and the spacer stays at position 0; rows with
	                	// id "header" are kept only if they match.
	                	if(!flag && item.id.equals("")){
	                		flag = true;
	                	}
	                	if(flag == true)
	                		filteredList.add(item);
	                }

	                results.values = filteredList;
	                results.count = filteredList.size();
	            }
	            return results;
	        }

	    };
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		// Position 0 is always drawn as a spacer, so the item at index 0 is never shown and serves
		// as a placeholder.
		if(pos == 0){
			XlistSpacerLayout layout = null;
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
			layout.setSpacerHeight(55);
			return layout;
		}
		
		MovieTitleListCellLayout layout ;
	
		MovieTitleItem item = (MovieTitleItem) getItem(pos);
		if (convertView != null && convertView.getId()== R.layout.movie_titlelist_item)
		{
			layout = (MovieTitleListCellLayout) convertView;
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (MovieTitleListCellLayout)inflater.inflate(itemLayoutId, null);
		}
		boolean isDivider = false;
		// items shares storage with the adapter, so its size equals getCount(); the last position
		// gets the divider.
		if(items.size() == pos+1){
			isDivider = true;
		}
		layout.bindItemForTitleList( (MovieTitleItem)getItem(pos), owner, isDivider);
		return layout;
	}

    @Override
    public boolean isEnabled(int position) {
        // The spacer and any row with an empty id are not clickable.
        if(position==0){
            return false;
        }
        else{
        	MovieTitleItem item = (MovieTitleItem) getItem(position);
        	if(item.id.equals("")){
        		return false;
        	}
        	
            return true;
        }
    }


}
