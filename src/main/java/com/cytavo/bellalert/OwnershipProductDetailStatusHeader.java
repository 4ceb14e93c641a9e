/*
 * Writes ProductDetail2's purchase and ownership state into five switches, four date labels, the
 * purchase-date button and the DONE heading. bindStatus only sets values and sets no listeners.
 * The switches and the two buttons are public so that the code hosting this header can wire them.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of the ownership tab: the purchase and ownership switches with their dates, and the
 * buttons that edit the purchase date and add a DONE date.
 */
public class OwnershipProductDetailStatusHeader extends LinearLayout {
    public CompoundButton yetSwitch, alreadySwitch, piledSwitch, activeSwitch, privateSwitch;
    public Button editPurchaseDateButton, addDoneButton;
    TextView purchaseDateView, piledDateView, activeDateView, privateDateView, doneTitleView;

    public OwnershipProductDetailStatusHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Purchase key "0" is reserved, "1" bought (with its date); ownership id, subtitle and type are
     * the piled, active and private flags, with their dates in title, url and status.
     */
    public void bindStatus(ProductDetail2 model) {
        // Key "0" checks only the yet switch, "1" only the already switch, and any other key
        // leaves both unchecked.
        yetSwitch.setChecked(model.purchase.key.equals("0"));
        alreadySwitch.setChecked(model.purchase.key.equals("1"));
        piledSwitch.setChecked(model.ownership.id.equals("1"));
        activeSwitch.setChecked(model.ownership.subtitle.equals("1"));
        privateSwitch.setChecked(model.ownership.type.equals("1"));
        // A date shows only while its flag is on; for example, with the piled flag "1" the
        // formatted title date appears, otherwise the label is emptied.
        bindDate(purchaseDateView, model.purchase.key.equals("1"), model.purchase.value);
        bindDate(piledDateView, model.ownership.id.equals("1"), model.ownership.title);
        bindDate(activeDateView, model.ownership.subtitle.equals("1"), model.ownership.url);
        bindDate(privateDateView, model.ownership.type.equals("1"), model.ownership.status);
        // The purchase-date edit button is only shown once the product is bought.
        editPurchaseDateButton.setVisibility(model.purchase.key.equals("1") ? View.VISIBLE : View.GONE);
        // Type "Books" gives the reading heading; any other type, such as "DVD", gives the
        // watching heading.
        doneTitleView.setText(model.product.type.equals("Books") ? "読み終わった日" : "見終わった日");
    }

    private void bindDate(TextView view, boolean on, String date) {
        view.setText(on ? ProductDetail2.formatDate(date) : "");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        yetSwitch = (CompoundButton) findViewById(R.id.yetSwitch);
        alreadySwitch = (CompoundButton) findViewById(R.id.alreadySwitch);
        piledSwitch = (CompoundButton) findViewById(R.id.piledSwitch);
        activeSwitch = (CompoundButton) findViewById(R.id.activeSwitch);
        privateSwitch = (CompoundButton) findViewById(R.id.privateSwitch);
        editPurchaseDateButton = (Button) findViewById(R.id.editPurchaseDateButton);
        addDoneButton = (Button) findViewById(R.id.addDoneButton);
        purchaseDateView = (TextView) findViewById(R.id.purchaseDate);
        piledDateView = (TextView) findViewById(R.id.piledDate);
        activeDateView = (TextView) findViewById(R.id.activeDate);
        privateDateView = (TextView) findViewById(R.id.privateDate);
        doneTitleView = (TextView) findViewById(R.id.doneTitle);
    }
}
