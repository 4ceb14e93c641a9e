/*
 * Shows and edits a product's ownership status: a header of purchase, piled, active and private
 * switches over a list of finished dates, all read from and written to the host OwnershipProduct's
 * productModel. onActivityCreated wires the header controls and the list, then registers a
 * listener. A model "OwnershipStatusChanged" event rebinds the header and refreshes the list.
 * Finished dates are added, edited and deleted through DoneDateDialog and DeleteDoneDialog, which
 * write to the model themselves; the fragment only opens them, from the add button and from row
 * callbacks. The updating flag marks a rebind so that guarded switch handlers do not send the
 * rebound state back to the model.
 */
package com.cytavo.bellalert;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.ui.AppPrefs;

public class OwnershipStatusFragment extends Fragment
        implements OwnershipProductDetailStatusDone.EditDoneCallback,
                    OwnershipProductDetailStatusDone.DeleteDoneCallback,
                    PurchaseDateDialog.PurchaseDateListener
{
    // Confirmation dialog for deleting a finished date
    public static class DeleteDoneDialog extends DialogFragment {
        @Override
        public void onPause(){
            super.onPause();

            // Close the dialog whenever the fragment is paused
            dismiss();
        };

        /**
         * Requires an OwnershipProduct host and an "id" argument, as set by onDeleteDone. The
         * subject text in the title and message differs for products of type "Books".
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final OwnershipProduct product = (OwnershipProduct) getActivity();
            final String id = getArguments().getString("id");
            String subject;

            if(product.productModel.product.type.equals("Books")){
                subject = "読み終わった日";
            } else {
                subject = "見終わった日";
            }

            return new AlertDialog.Builder(getActivity())
                    .setTitle(subject+"の削除")
                    .setMessage(subject+"を削除します。")
                    .setPositiveButton("削除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The dialog never touches the list. Any refresh depends on the model
                            // firing "OwnershipStatusChanged", which the fragment's listener
                            // handles.
                            product.productModel.deleteDone(id);
                            dismiss();
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .create();
        }
    }

    // Dialog for entering or editing a finished date
    public static class DoneDateDialog extends DialogFragment {
        @Override
        public void onPause(){
            super.onPause();

            // Close the dialog whenever the fragment is paused
            dismiss();
        };

        /**
         * Reads "id" (empty for a new entry) and "date" (the stored form) from arguments. The OK
         * button then adds or updates through the activity's productModel.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final OwnershipProduct product = (OwnershipProduct) getActivity();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.date_input_dialog,
                    (ViewGroup) getActivity().findViewById(R.id.layout_root));

            final EditText dateInput = (EditText) layout.findViewById(R.id.dateInput);
            final CheckBox unknownCheck = (CheckBox) layout.findViewById(R.id.unknownCheck);

            final String id = getArguments().getString("id");
            String date = getArguments().getString("date");
            // An empty string or any of the three all-zero forms counts as unknown: the field
            // shows the unknown-date placeholder, is locked, and the checkbox starts checked.
            if(date.equals("") || date.equals("0000-00-00") || date.equals("0000-00-00 00:00:00") || date.equals("0000-00-00 00:00")){
                dateInput.setText("日付不明");
                dateInput.setEnabled(false);
                dateInput.setFocusable(false);
                unknownCheck.setChecked(true);
            } else {
                // The click and OK handlers below split the field on 年 and 月 and drop 日, so the
                // displayed text must use those markers.
                date = AppPrefs.formatDate(date);
                dateInput.setText(date);
                dateInput.setEnabled(true);
                dateInput.setFocusable(true);
                unknownCheck.setChecked(false);
            }

            // Toggling swaps the field between the locked placeholder and today's date in
            // yyyy年MM月dd日 form. Unchecking therefore always starts from today, not from any
            // earlier date.
            unknownCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton ch, boolean isChecked) {
                    if (isChecked) {
                        dateInput.setText("日付不明");
                        dateInput.setEnabled(false);
                        dateInput.setFocusable(false);

                    } else {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                        Date date = new Date(System.currentTimeMillis());

                        dateInput.setText(dateFormat.format(date));
                        dateInput.setEnabled(true);
                        dateInput.setFocusable(true);
                    }
                }
            });

            // Tapping the field hides the keyboard and opens a DatePickerDialog seeded from the
            // field's current text.
            dateInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    int y, m, d;
                    if(dateInput.getText().toString().equals("日付不明")){
                        Calendar calendar = Calendar.getInstance();
                        y = calendar.get(Calendar.YEAR);
                        m = calendar.get(Calendar.MONTH);
                        d = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        // Replacing 年 and 月 with dashes and dropping 日 turns yyyy年07月09日 into
                        // three parts, giving month 7 and day 9.
                        String[] dateArray = dateInput.getText().toString().replaceAll("[年月]", "-").replace("日", "").split("-");
                        y = Integer.parseInt(dateArray[0]);
                        m = Integer.parseInt(dateArray[1]);
                        d = Integer.parseInt(dateArray[2]);
                    }

                    // No picker opens while the field is disabled, which is the unknown-date
                    // state.
                    if(v.isEnabled()) {
                        // The picker takes a zero-based month, so a parsed month 7 is passed as 6.
                        // onDateSet adds 1 back before writing the field.
                        DatePickerDialog dialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker dp, int y, int m, int d) {
                                        String m2 = app.ui.AppPrefs.formatTwoDigits(m + 1);
                                        String d2 = app.ui.AppPrefs.formatTwoDigits(d);
                                        // The written text ends with the day digits and no 日. The
                                        // OK handler only removes 日 when present, so it still
                                        // produces dash-separated year, month and day.
                                        dateInput.setText(y + "年" + m2 + "月" + d2);
                                    }
                                },
                                y, m-1, d);
                        dialog.show();
                    }
                }
            });

            // Same Books-dependent subject choice as DeleteDoneDialog, used here as the title.
            String subject = "見終わった日";
            if(product.productModel.product.type.equals("Books")){
                subject = "読み終わった日";
            }

            return new AlertDialog.Builder(getActivity())
                    .setTitle(subject)
                    .setView(layout)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This yields "2024-03-05" from "2024年03月05日". When the unknown box
                            // is checked, an empty date is stored instead.
                            String date = unknownCheck.isChecked() ? "" : dateInput.getText().toString().replaceAll("[年月]", "-").replace("日", "");

                            // An empty id comes from the add button and creates an entry. Any
                            // other id came from a row and is updated in place.
                            if(id.equals("")) {
                                ((OwnershipProduct) getActivity()).productModel.addDone(date);
                            } else {
                                ((OwnershipProduct) getActivity()).productModel.updateDone(id, date);
                            }
                            dismiss();
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .create();
        }
    }

    public static OwnershipStatusFragment newInstance(){
        OwnershipStatusFragment fragment = new OwnershipStatusFragment();

        // このフラグメントを新たに利用する場合に必要な初期化項目
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    View rootView;
    OwnershipProduct product;
    ListView listView;
    DoneStatusAdapter adapter;
    OwnershipProductDetailStatusHeader header;
    /**
     * Kept so onDestroyView can unregister the same instance that onActivityCreated registered.
     */
    PropertyChangeListener listener;
    /**
     * True only while the change listener rebinds the header. The yet switch, and the uncheck path
     * of the already switch, skip model writes while it is set.
     */
    Boolean updating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Reports this screen to Firebase Analytics under a fixed name each time the fragment is
        // created.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "商品別所有管理設定：感想", null /* class override */);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without a parent; onActivityCreated looks up the list inside rootView, so it
        // must be set here first.
        rootView = inflater.inflate(R.layout.ownership_product_detail_status, null);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Relies on onActivityCreated having run, because product and listener are assigned there.
        product.productModel.removeListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The host activity must be an OwnershipProduct. Its productModel supplies the shown data
        // and receives the changes.
        product = (OwnershipProduct)getActivity();

        // Set variables
        adapter = new DoneStatusAdapter(
                getContext(),
                R.layout.ownership_product_detail_status_done,
                product.productModel.ownership.items
        );
        // ArrayAdapter keeps the list it is given, so the adapter shows the model's
        // ownership.items directly and notifyDataSetChanged picks up the model's changes. setOwner
        // hands each row this fragment for its edit and delete callbacks.
        adapter.setOwner(this);

        header = (OwnershipProductDetailStatusHeader) product.getLayoutInflater().inflate(R.layout.ownership_product_detail_status_header, listView, false);
        // The switches are set from the model before any listener is attached, so this first bind
        // cannot trigger writes.
        header.bindStatus(product.productModel);
        header.yetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!updating) {
                    // Skipped while updating, so the listener's rebind of this switch does not
                    // write the same status back.
                    product.productModel.updatePurchaseStatus(isChecked);
                }
            }
        });
        header.alreadySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking opens PurchaseDateDialog with this fragment as target. onCancelled
                // below puts the switch back to the model's purchase state.
                if(isChecked){
                    FragmentManager fragmentManager = product.getSupportFragmentManager();
                    PurchaseDateDialog dialog = new PurchaseDateDialog();
                    dialog.setTargetFragment(OwnershipStatusFragment.this, 0);
                    dialog.show(fragmentManager, "purchaseDateDialog");
                } else {
                    if(!updating) {
                        // Unchecking clears the purchase status with an empty date at once,
                        // without a dialog.
                        product.productModel.updatePurchaseStatusWithDate(false, "");
                    }
                }
            }
        });
        // Opens the same purchase date dialog without changing the switch.
        header.editPurchaseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = product.getSupportFragmentManager();
                PurchaseDateDialog dialog = new PurchaseDateDialog();
                dialog.setTargetFragment(OwnershipStatusFragment.this, 0);
                dialog.show(fragmentManager, "purchaseDateDialog");
            }
        });
        header.piledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The piled, active and private switches each write their own status key, with "1"
                // for checked and "0" for unchecked.
                product.productModel.setOwnershipStatus("PILED", isChecked ? "1" : "0");
            }
        });
        header.activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                product.productModel.setOwnershipStatus("ACTIVE", isChecked ? "1" : "0");
            }
        });
        header.privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                product.productModel.setOwnershipStatus("PRIVATE_ITEM", isChecked ? "1" : "0");
            }
        });
        header.addDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button seeds the dialog with today's date in yyyy-MM-dd form and an
                // empty id, which DoneDateDialog treats as a new entry.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());

                FragmentManager fragmentManager = product.getSupportFragmentManager();
                DoneDateDialog dialog = new DoneDateDialog();
                Bundle bundle = new Bundle();
                bundle.putString("id", "");
                bundle.putString("date", dateFormat.format(date));
                dialog.setArguments(bundle);
                dialog.show(fragmentManager, "doneDateDialog");
            }
        });

        listView = (ListView)rootView.findViewById(R.id.listView);
        // Added as a non-selectable header view before setAdapter, so the header scrolls with the
        // finished-date rows.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);

        listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Only "OwnershipStatusChanged" is handled; other events from the shared model are
                // ignored.
                if(e.getPropertyName().equals("OwnershipStatusChanged")){
                    updating = true;
                    header.bindStatus(product.productModel);
                    adapter.notifyDataSetChanged();
                    updating = false;
                    // After the view refresh, the product's bellAlert is flagged both refreshing
                    // and pending.
                    product.bellAlert.isRefreshing = true;
                    product.bellAlert.isPending = true;
                }
            }
        };
        product.productModel.addListener(listener);
    }

    @Override
    public void onCancelled(){
        // Undoes the check that opened the purchase dialog: the switch ends checked only when
        // purchase.key equals "1".
        header.alreadySwitch.setChecked((product.productModel.purchase.key.equals("1")));
    }

    @Override
    public void onEditDone(String id, String date){
        FragmentManager fragmentManager = product.getSupportFragmentManager();
        DoneDateDialog dialog = new DoneDateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("date", date);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "doneDateDialog");
    }

    @Override
    public void onDeleteDone(String id){
        FragmentManager fragmentManager = product.getSupportFragmentManager();
        DeleteDoneDialog dialog = new DeleteDoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "deleteDoneDialog");
    }
}
