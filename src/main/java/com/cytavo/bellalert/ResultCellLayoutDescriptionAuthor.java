/*
 * Shows a status cell for an author's item list, driven by one status string: "searching" shows
 * only the searching view, and any other value shows the head and body messages instead. Child
 * views are looked up in onFinishInflate, so updateAuthorDescription must run after inflation.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ResultCellLayoutDescriptionAuthor extends RelativeLayout {

	Context context;

	RelativeLayout itemLayout;
	TextView searching;
	TextView descriptionHead;
	TextView descriptionBody;
	
	///////////////////////////
	// コンストラクタ
	public ResultCellLayoutDescriptionAuthor(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public void updateAuthorDescription(String status) {

		itemLayout.setClickable(false);
		
		// A null status throws at this first equals check.
		if (status.equals("searching")) {
			searching.setVisibility(View.VISIBLE);
			descriptionHead.setVisibility(View.INVISIBLE);
			descriptionBody.setVisibility(View.INVISIBLE);

		} else {
			searching.setVisibility(View.GONE);
			descriptionHead.setVisibility(View.VISIBLE);
			descriptionBody.setVisibility(View.VISIBLE);
			
			// Only "not found" sets text; other non-searching statuses show the head and body with
			// whatever text they already held.
			if (status.equals("not found")) {
				descriptionHead.setText("この著者の商品は見つかりませんでした");
				descriptionBody.setText("今後、この著者の商品が見つかった場合にアラートを受け取りたい場合は「この著者をアラート登録」よりアラートを登録してください。");
			}
		}

	}

	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// レイアウト定義の取得
		itemLayout = (RelativeLayout) findViewById(R.id.itemLayout);
		searching = (TextView) findViewById(R.id.searching);
		descriptionHead = (TextView) findViewById(R.id.descriptionHead);
		descriptionBody = (TextView) findViewById(R.id.descriptionBody);
		
	    
	}
	
}
