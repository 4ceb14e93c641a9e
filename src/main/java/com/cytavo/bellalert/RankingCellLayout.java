/*
 * Row view for a ranking list: it finds its four text views and end spacer once after inflation.
 * bind then fills them from a RankingItem and shows the spacer only under the last row.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.RankingItem;

public class RankingCellLayout  extends LinearLayout {
	TextView rank;
	TextView title;
	TextView info;
	TextView count;
	View endSpace;

	public RankingCellLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up here, so bind must not run before inflation finishes.
		rank     = (TextView)findViewById(R.id.rank);
		title = (TextView)findViewById(R.id.title);
		info = (TextView)findViewById(R.id.info);
		count = (TextView)findViewById(R.id.count);
		endSpace = findViewById(R.id.endSpace);
	}
	public void bind(RankingItem item,boolean isLastItem) {
		rank.setText(item.rank);
		title.setText(item.title);
		info.setText(item.info);
		// The count gets the 人 suffix, so 12 is shown as 12人.
		count.setText(item.count+"人");
		if (isLastItem)
			endSpace.setVisibility(View.VISIBLE);
		else
			endSpace.setVisibility(View.GONE);
	}
}
