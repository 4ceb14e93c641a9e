/*
 * Shows the product's title and empties the new shelf name field on each bind; the add button and
 * the field are public so the host can read the name and handle the add.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of the shelf tab: the product's title, the new shelf name field and its add button.
 */
public class OwnershipProductDetailTagHeader extends LinearLayout {
    public Button addButton;
    public EditText newShelfNameField;
    TextView titleView;

    public OwnershipProductDetailTagHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindHeader(ProductDetail2 model) {
        titleView.setText(model.product.title);
        // Clearing here drops any text left from before the bind.
        newShelfNameField.setText("");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        addButton = (Button) findViewById(R.id.addButton);
        newShelfNameField = (EditText) findViewById(R.id.newShelfName);
    }
}
