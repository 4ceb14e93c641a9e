/*
 * Builds the row views for an alert list backed by AlertListItem objects. Position 0 always shows
 * a spacer of height 55 that cannot be selected. Every other row picks its view by the item's
 * kind: null gives a thin spacer, section a header, condition a condition cell, exclude an
 * exclusion cell, and anything else a product cell. Product cells receive the shared RequestQueue
 * and whatever AlertRegsold was last passed to setRegsold.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import model.AlertListItem;
import model.LandingItem;
import model.ResultItem;

import java.util.List;

import com.android.volley.RequestQueue;

public class AlertRegsoldAdapter extends ArrayAdapter
{
	private LayoutInflater inflater;
	private int layoutResId;
	/**
	 * Passed to each product cell as its image-viewer callback target; null until setRegsold is
	 * called.
	 */
	private AlertRegsold regsold;
	private RequestQueue requestQueue;

	public AlertRegsoldAdapter(Context context, int resource, List objects, RequestQueue requestQueue)
	{
		super(context, resource, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = resource;
		this.requestQueue = requestQueue;
	}
	
	public void setRegsold(AlertRegsold regsold)
	{
		this.regsold = regsold;
	}
	
	/**
	 * Position 0 is the leading spacer, so it is the only row reported as not selectable.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Position 0 never calls getItem, so the object at index 0 of the backing list is never
		// rendered.
		if (position == 0)
		{
			XlistSpacerLayout spacer = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
			spacer.setSpacerHeight(55);
			v = spacer;
		} else {
			AlertListItem row = (AlertListItem)getItem(position);
			// A row with no kind acts as a divider, drawn as a spacer of height 1.
			if (row.kind == null)
			{
				XlistSpacerLayout spacer = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
				spacer.setSpacerHeight(1);
				v = spacer;
			} else {
				if (row.kind.equals("section"))
				{
					SectionHeader sectionHeader = null;
					// A recycled view is reused only when its id equals this layout id; otherwise
					// a new view is inflated.
					if (convertView != null && convertView.getId() == R.layout.section_header)
					{
						sectionHeader = (SectionHeader)convertView;
					} else {
						sectionHeader = (SectionHeader)inflater.inflate(R.layout.section_header, null);
					}
					sectionHeader.setTitle(row.text);
					v = sectionHeader;
					
				} else if (row.kind.equals("condition")) {
					ResultCellLayoutCond cell = null;
					if (convertView != null && convertView.getId() == R.layout.result_cell_cond)
					{
						cell = (ResultCellLayoutCond)convertView;
					} else {
						cell = (ResultCellLayoutCond)inflater.inflate(R.layout.result_cell_cond, null);
					}
					// The condition cell binds a ResultItem, so the row's text is carried as the
					// url and its label as the title.
					ResultItem param = new ResultItem();
					param.url = row.text;
					param.title = row.label;
					cell.bind(param);
					v = cell;
					
				} else if (row.kind.equals("exclude")) {
					AlertRegsoldItemCellLayout cell = null;
					if (convertView != null && convertView.getId() == R.layout.alert_regsold_item)
					{
						cell = (AlertRegsoldItemCellLayout)convertView;
					} else {
						cell = (AlertRegsoldItemCellLayout)inflater.inflate(R.layout.alert_regsold_item, null);
					}
					cell.setTitle(row.text);
					v = cell;
				}else {
					LandingItemLayout cell = null;
					if (convertView != null && convertView.getId() == R.layout.landing_item)
					{
						cell = (LandingItemLayout)convertView;
					} else {
						cell = (LandingItemLayout)inflater.inflate(R.layout.landing_item, null);
					}
					// Copies the row into a LandingItem: url and reviewUrl go to the item's two
					// URL fields, and flag goes to ownership.
					LandingItem item = new LandingItem();
					item.title = row.text;
					item.date = row.date;
					item.imageUrl = row.imageUrl;
					item.asin = row.asin;
					item.amazonUrl = row.url;
					item.rakutenUrl = row.reviewUrl;
					item.ownership = row.flag;
					// True only for the final position; with getCount() of 5, position 4 is last.
					boolean lastItem = getCount() == position + 1;
					cell.bind(item, row.searchIndex, requestQueue, lastItem);
					cell.setCallbacksShowImageViewer(regsold);
					v = cell;
					
				}
			}
		}
		return v;
	}
}
