/*
 * Renders MonthlyBookItem rows for a publication calendar list and filters them by an exact,
 * case-insensitive match. Rows keyed nodata show an empty message. For other rows, the display
 * mode picks between a full item view and a monthly cell, and that cell's layout and category key
 * depend on productType and category. productType must be non-null before such rows render outside
 * All mode. Filtering reads from filteredItems, while publishResults rewrites the adapter's own
 * contents.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import model.MonthlyBookItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublishCalendarListAdapter extends ArrayAdapter
{
	/**
	 * The list passed to the constructor; setItemValue edits it by position.
	 */
	private List items;
	private LayoutInflater inflater;
	private int layoutResId;
	private String category;
	private PublishCalendar calendar;
	private int columns;
	private String displayMode;
	private String productType;
	
	/**
	 * Source list for filtering. It starts as a copy of items and can be replaced through
	 * setFilteredItems.
	 */
	private List filteredItems;

	public PublishCalendarListAdapter(Context context, int resource, List objects)
	{
		super(context, resource, objects);
		this.items = objects;
		this.filteredItems = new ArrayList(items);
		// Any mode other than All makes getView use the monthly cell.
		this.displayMode = "Day";

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = resource;
	}
	
	/**
	 * No row is selectable.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}
	
	/**
	 * Sets purchaseStatus on the item at position; the set call stores the same object back into
	 * items.
	 */
	public void setItemValue(int position, String value)
	{
		MonthlyBookItem selected = (MonthlyBookItem)items.get(position);
		selected.purchaseStatus = value;
		items.set(position, selected);
	}
	
	public void setCategory(String category)
	{
		this.category = category;
	}
	
	public void setCalendar(PublishCalendar calendar)
	{
		this.calendar = calendar;
	}
	
	public void setColumns(int columns)
	{
		this.columns = columns;
	}
	
	public Filter getFilter()
	{
		Filter filter = new Filter()
		{
			protected FilterResults performFiltering(CharSequence filterString)
			{
				FilterResults results = new FilterResults();
				
				// An empty source is refilled from items before matching.
				if (filteredItems.size() == 0)
				{
					filteredItems = new ArrayList(items);
				}
				
				boolean doFilter = false;
				
				List filteredList = new ArrayList();
				// A null constraint or the fixed label literal here means no filtering, and all of
				// filteredItems is returned.
				if (filterString != null && !filterString.toString().equals("出版社で絞り込む"))
				{
					for (Iterator it = filteredItems.iterator(); it.hasNext();)
					{
						MonthlyBookItem item = (MonthlyBookItem)it.next();
						// Items with an empty key are skipped. A match needs the item's toString
						// to equal the constraint once both are lower-cased, so ABC matches abc
						// but not abcd.
						if (item.key.equals("")) continue;
						if (item.toString().toLowerCase().equals(filterString.toString().toLowerCase()))
						{
							filteredList.add(item);
						}
					}
					doFilter = true;
				}

				if (doFilter)
				{
					results.values = filteredList;
					results.count = filteredList.size();
				}
				else
				{
					results.values = filteredItems;
					results.count = filteredItems.size();
				}
				return results;
			}

			// Replaces the adapter's contents with the results one item at a time, then notifies
			// the list.
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				PublishCalendarListAdapter.this.clear();

				for (Iterator it = ((List)results.values).iterator(); it.hasNext();)
				{
					PublishCalendarListAdapter.this.add((MonthlyBookItem)it.next());
				}
				PublishCalendarListAdapter.this.notifyDataSetChanged();
			}
		};

		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		
		MonthlyBookItem item = (MonthlyBookItem)this.getItem(position);
		// nodata rows are checked first, so they show the empty message in every display mode.
		if (item.key.equals("nodata"))
		{
			PublishCalendarNoitemCellLayout cell = null;
			
			if (convertView != null && convertView.getId() == R.layout.publish_calendar_noitem)
			{
				cell = (PublishCalendarNoitemCellLayout)convertView;
			}
			else
			{
				cell = (PublishCalendarNoitemCellLayout)inflater.inflate(R.layout.publish_calendar_noitem, null);
			}
			cell.showEmptyMessage();
			v = cell;
		} else {
			if (this.displayMode.equals("All"))
			{
				PublishCalendarItemLayout view = null;
				
				if (convertView != null && convertView.getId() == R.layout.publish_calendar_item)
				{
					view = (PublishCalendarItemLayout)convertView;
				}
				else
				{
					view = (PublishCalendarItemLayout)inflater.inflate(R.layout.publish_calendar_item, null);
				}
				
				view.rebind((MonthlyBookItem)getItem(position), this.productType);
				view.setCallbacksShowImageViewer(calendar);

				v = view;
			} else {
				
				// Stays empty unless productType and category are among the checked values.
				String displayCategory = "";
				
				// 表示カテゴリの設定
				if (this.productType.equals("Books"))
				{
					if (this.category.equals("Comic"))
					{
						displayCategory = "comic";
					}
					else if (this.category.equals("Ranobe"))
					{
						displayCategory = "ranobe";
					}
				}
				else if (this.productType.equals("Kindle"))
				{
					if (this.category.equals("Comic"))
					{
						displayCategory = "kindle_comic";
					}
					else if (this.category.equals("Ranobe"))
					{
						displayCategory = "kindle_ranobe";
					}
				}
				
				BooksMonthlyListCellLayout cell = null;
				
				// Any productType other than Books uses the second monthly layout.
				if (this.productType.equals("Books"))
				{
					if (convertView != null && convertView.getId() == R.layout.books_monthly_list_item)
					{
						cell = (BooksMonthlyListCellLayout)convertView;
					}
					else
					{
						cell = (BooksMonthlyListCellLayout)inflater.inflate(R.layout.books_monthly_list_item, null);
					}
				} else {
					if (convertView != null && convertView.getId() == R.layout.kindle_monthly_list_item)
					{
						cell = (BooksMonthlyListCellLayout)convertView;
					}
					else
					{
						cell = (BooksMonthlyListCellLayout)inflater.inflate(R.layout.kindle_monthly_list_item, null);
					}
					
				}
				
				cell.bindItemWithCalendar((MonthlyBookItem)getItem(position), displayCategory, position, calendar, columns);
				cell.setCallbacksShowImageViewer(calendar);
				v = cell;
			}
		}
		
		
		return v;
	}
	
	public void setDisplayMode(String displayMode)
	{
		this.displayMode = displayMode;
	}
	
	/**
	 * Replaces the filter source with the given list as is; the list is not copied here.
	 */
	public void setFilteredItems(List items)
	{
		this.filteredItems = items;
	}
	
	public void setProductType(String productType)
	{
		this.productType = productType;
	}
}
