/*
 * Adapts a list of tag strings for a ListView, binding each string to an
 * OwnershipProductDetailTagItem row. Each row also gets the owning OwnershipTagFragment as its
 * delete callback.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class TagItemAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private int itemLayout;
	private OwnershipTagFragment owner;

	public TagItemAdapter(Context context, int itemLayout, List objects) {
		super(context, itemLayout, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayout = itemLayout;
	}

	public void setOwner(OwnershipTagFragment fragment){
		this.owner = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = (String) getItem(position);
		OwnershipProductDetailTagItem row;
		if ( convertView == null || convertView.getId() != R.layout.ownership_product_detail_tag_item) {
			row = (OwnershipProductDetailTagItem)inflater.inflate(R.layout.ownership_product_detail_tag_item, null);
		} else {
			row = (OwnershipProductDetailTagItem) convertView;
		}
		row.bindTag(item);
        // Set on every bind, so a recycled row reports deletions to the current owner; the owner
        // is null if setOwner was never called.
        row.setCallbacksDeleteTag(this.owner);
		return (View) row;
	}

	@Override
	public boolean isEnabled(int position) {
	  return false;
	}
}
