/*
 * Fills each list row with a NewsListItemCellLayout bound to one NewsItem and to the hosting
 * NewsList, which must be the context passed in because the constructor casts it. A recycled view
 * is reused only when its view id equals the news_list_item layout id; otherwise a new cell is
 * inflated without a parent.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import model.NewsItem;

public class NewsAdapter extends ArrayAdapter {

	private List items;
	private LayoutInflater inflater;
	private int layoutRes;
	private NewsList callbacks;

	public NewsAdapter(Context context, int resource, List items) {
		super(context, resource, items);
		this.items = items;
		this.callbacks = (NewsList) context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutRes = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListItemCellLayout cell;
		if (convertView != null && convertView.getId() == R.layout.news_list_item) {
			cell = (NewsListItemCellLayout) convertView;
		} else {
			cell = (NewsListItemCellLayout) inflater.inflate(layoutRes, null);
		}
		NewsItem item = (NewsItem) getItem(position);
		cell.bindArticle(item);
		cell.setCallbacksShowImageViewer(callbacks);
		return cell;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every position inside the list is enabled.
		if (position >= 0 && position < items.size()) {
			return true;
		}
		return false;
	}
}
