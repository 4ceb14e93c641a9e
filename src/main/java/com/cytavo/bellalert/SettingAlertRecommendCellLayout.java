/*
 * Row view for one recommendation. After inflation it holds its title, remove button and end
 * spacer, and bind fills them for a RowItem. Pressing remove disables the button for one second
 * and passes the item's kind and label to the RemoveCallback set during bind.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.RowItem;

public class SettingAlertRecommendCellLayout extends LinearLayout {

    public interface RemoveCallback {
        void onRemoveRequested(String masterId, String title);
    }

    TextView titleText;
    ImageButton removeButton;
    View endSpace;
    private RemoveCallback removeCallback;

    public SettingAlertRecommendCellLayout(final Context context, AttributeSet attrs) {

        super(context, attrs);
    }


    /**
     * The end item shows the spacer below its row; its remove button works like the others.
     */
    public void bind(final RowItem item, boolean isEndItem, final SettingAlertRecommend recommend) {
        titleText.setText(item.label);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, and bind sets it before returning, so any
                // click after bind reaches the activity.
                disableViewTemporarily(1000, v);
                removeCallback.onRemoveRequested(item.kind, item.label);
            }
        });
        endSpace.setVisibility(isEndItem ? View.VISIBLE : View.GONE);
        setCallbacksRemoveRecommendItem(recommend);

    }

    public void disableViewTemporarily(long time, final View v){
        //Button押下後しばらくはできなくする
        //連打したときの挙動がおかしくなるのを防ぐ
        v.setEnabled(false);
        // Handler() uses the looper of the calling thread, here the main thread, so the button is
        // re-enabled on the UI thread after time milliseconds.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        };
        handler.postDelayed(r, time);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up once the children exist. bind uses these fields, so it only works
        // after inflation has finished.
        titleText = (TextView) findViewById(R.id.title);
        removeButton = (ImageButton) findViewById(R.id.removeButton);
        endSpace = (View) findViewById(R.id.endSpace);
    }

    public void setCallbacksRemoveRecommendItem(RemoveCallback cb) {
        this.removeCallback = cb;
    }

}
