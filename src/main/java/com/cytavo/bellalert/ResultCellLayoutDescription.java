/*
 * Shows a status cell for a search result list: either a searching indicator on its own, or a head
 * and body message chosen by a status string. The constructor only keeps the context and
 * onFinishInflate looks up the child views, so updateDescription may run only after inflation
 * because it uses those fields directly.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ResultCellLayoutDescription extends RelativeLayout {

	Context context;

	RelativeLayout itemLayout;
	TextView searching;
	TextView descriptionHead;
	TextView descriptionBody;
	
	///////////////////////////
	// コンストラクタ
	public ResultCellLayoutDescription(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public void updateDescription(String status, boolean isSearching) {

		itemLayout.setClickable(false);
		
		if (isSearching) {
			searching.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the message views' space, so the cell does not
			// change height while searching.
			descriptionHead.setVisibility(View.INVISIBLE);
			descriptionBody.setVisibility(View.INVISIBLE);

		} else {
			searching.setVisibility(View.GONE);
			descriptionHead.setVisibility(View.VISIBLE);
			descriptionBody.setVisibility(View.VISIBLE);
			
			// Only "not found" and "no author" set text; any other status shows the head and body
			// with whatever text they already held. A null status throws here.
			if (status.equals("not found")) {
				descriptionHead.setText("検索条件に該当する商品は見つかりませんでした");
				descriptionBody.setText("商品が見つからない場合は検索条件に間違いがあるか、まだ1つも発売されていない商品です。\n今後、この条件で商品が見つかった場合にアラートを受け取りたい場合は「この条件でアラート登録」よりアラートを登録してください。");
			}
			if (status.equals("no author")) {
				descriptionHead.setText("検索条件に該当する商品は見つかりませんでした");
				descriptionBody.setText("著者名は省略せず姓名全てを正しく入力する必要があります。");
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
