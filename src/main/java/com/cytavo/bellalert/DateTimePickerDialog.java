package com.cytavo.bellalert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.AppPrefs;

/**
 * Picks a post date and time and hands it to the target fragment as "yyyy年MM月dd日 HH:mm".
 */
public class DateTimePickerDialog extends DialogFragment {

    public interface DateTimeListener {
        void onDateTimeSelected(String dateText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = new DatePicker(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(getActivity())
                .setTitle("投稿日時")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = datePicker.getYear() + "年" + AppPrefs.formatTwoDigits(datePicker.getMonth() + 1) + "月"
                                + AppPrefs.formatTwoDigits(datePicker.getDayOfMonth()) + "日 "
                                + AppPrefs.formatTwoDigits(timePicker.getHour()) + ":" + AppPrefs.formatTwoDigits(timePicker.getMinute());
                        ((DateTimeListener) getTargetFragment()).onDateTimeSelected(text);
                        dismiss();
                    }
                })
                .setNegativeButton("キャンセル", null)
                .create();
    }
}
