/*
 * Shows one shelf name and forwards a tap on its delete button to DeleteTagCallback with that
 * name.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;

/**
 * One shelf name (tag) of the product with its delete button.
 */
public class OwnershipProductDetailTagItem extends RelativeLayout {
    TextView tagView;
    IconButton deleteButton;

    private DeleteTagCallback deleteTagCallbacks;

    public interface DeleteTagCallback {
        void onDeleteTag(String tag);
    }

    public OwnershipProductDetailTagItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tag is captured by the listener. The callback must be set before a tap, because it is
     * called without a null check.
     */
    public void bindTag(final String tag) {
        tagView.setText(tag);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTagCallbacks.onDeleteTag(tag);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tagView = (TextView) findViewById(R.id.tag);
        deleteButton = (IconButton) findViewById(R.id.deleteButton);
    }

    public void setCallbacksDeleteTag(DeleteTagCallback callbacks) {
        this.deleteTagCallbacks = callbacks;
    }
}
