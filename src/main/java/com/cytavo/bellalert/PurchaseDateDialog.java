/*
 * Builds a date picker dialog. OK writes the picked date into the host activity's product model.
 * The cancel button reports back to the target fragment instead.
 */
package com.cytavo.bellalert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for the purchase date and records the product as bought on that date. Cancelling tells
 * the target fragment, which puts its switch back.
 */
public class PurchaseDateDialog extends DialogFragment {

    public interface PurchaseDateListener {
        void onCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Precondition: the host activity must be an OwnershipProduct, or this cast throws.
        final OwnershipProduct product = (OwnershipProduct) getActivity();
        final DatePicker datePicker = new DatePicker(getActivity());
        // Without back or outside-tap dismissal, the dialog closes only through OK or cancel, so
        // the target fragment always hears about a cancel.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("購入日")
                .setView(datePicker)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, so picker month 0 is sent as 1; the
                        // parts are joined as year-month-day with hyphens.
                        String date = datePicker.getYear() + "-" + app.ui.AppPrefs.formatTwoDigits(datePicker.getMonth() + 1)
                                + "-" + app.ui.AppPrefs.formatTwoDigits(datePicker.getDayOfMonth());
                        product.productModel.updatePurchaseStatusWithDate(true, date);
                        dismiss();
                    }
                })
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PurchaseDateListener) getTargetFragment()).onCancelled();
                        dismiss();
                    }
                })
                .create();
    }
}
