/*
 * Shows one DONE date and wires its edit and delete buttons to the fragment passed to bindDone.
 * Unlike the other rows, this one has no setters: bindDone makes that fragment both callbacks, so
 * OwnershipStatusFragment must implement both interfaces.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;

/**
 * One DONE date (the label holds its server id, the value its date) with edit and delete buttons.
 */
public class OwnershipProductDetailStatusDone extends RelativeLayout {
    TextView dateView;
    IconButton editButton, deleteButton;

    private EditDoneCallback editDoneCallbacks;
    private DeleteDoneCallback deleteDoneCallbacks;

    public interface EditDoneCallback {
        void onEditDone(String id, String date);
    }
    public interface DeleteDoneCallback {
        void onDeleteDone(String id);
    }

    public OwnershipProductDetailStatusDone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callbacks are assigned after the listeners are set; this works because the listeners
     * read the fields only when tapped.
     */
    public void bindDone(final LabelValue done, OwnershipStatusFragment fragment) {
        dateView.setText(ProductDetail2.formatDate(done.value));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit passes the id and the raw stored date, not the formatted text shown.
                editDoneCallbacks.onEditDone(done.label, done.value);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDoneCallbacks.onDeleteDone(done.label);
            }
        });
        editDoneCallbacks = fragment;
        deleteDoneCallbacks = fragment;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateView = (TextView) findViewById(R.id.date);
        editButton = (IconButton) findViewById(R.id.editButton);
        deleteButton = (IconButton) findViewById(R.id.deleteButton);
    }
}
