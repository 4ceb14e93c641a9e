/*
 * Adapts the ownership item list for a ListView. Each LabelValue is bound to an
 * OwnershipProductDetailStatusDone row, together with the OwnershipStatusFragment given through
 * setOwner. setOwner must run before rows are drawn, or bindDone receives a null owner.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class DoneStatusAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private int itemLayout;
	private OwnershipStatusFragment owner;

	public DoneStatusAdapter(Context context, int itemLayout, List objects) {
		super(context, itemLayout, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayout = itemLayout;
	}

	public void setOwner(OwnershipStatusFragment fragment){
		this.owner = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LabelValue item = (LabelValue) getItem(position);
		OwnershipProductDetailStatusDone row;
		if ( convertView == null || convertView.getId() != R.layout.ownership_product_detail_status_done) {
			row = (OwnershipProductDetailStatusDone)inflater.inflate(R.layout.ownership_product_detail_status_done, null);
		} else {
			row = (OwnershipProductDetailStatusDone) convertView;
		}
		row.bindDone(item, this.owner);
		return (View) row;
	}

	@Override
	public boolean isEnabled(int position) {
	  // Rows act only through their own controls, and the list never treats a row as clickable or
	  // selectable.
	  return false;
	}
}
