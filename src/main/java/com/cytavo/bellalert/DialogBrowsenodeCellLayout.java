package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.BrowseNode;

/**
 * One row of the browse-node dialog: the node's name, and a button that picks the node itself
 * (a tap on the row opens its children instead). The host activity takes the pick through
 * BrowsenodeSelectListener.
 */
public class DialogBrowsenodeCellLayout extends LinearLayout {

	TextView nameView;
	Button selectButton;
	View separator;

	public DialogBrowsenodeCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nameView = (TextView) findViewById(R.id.browsenodeName);
		selectButton = (Button) findViewById(R.id.browsenodeSelect);
		separator = findViewById(R.id.browsenodeSeparator);
	}

	// データ設定: the last row has no separator under it.
	public void bind(final BrowseNode node, boolean bottom) {
		nameView.setText(node.name);
		separator.setVisibility(bottom ? View.GONE : View.VISIBLE);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof BrowsenodeSelectListener) {
					((BrowsenodeSelectListener) getContext()).onBrowsenodeSelected(node.nodeId);
				}
			}
		});
	}

	public interface BrowsenodeSelectListener {
		public void onBrowsenodeSelected(String id);
	}
}
