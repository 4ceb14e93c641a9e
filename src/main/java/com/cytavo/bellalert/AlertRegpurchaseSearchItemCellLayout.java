/*
 * Shows one search result row: a thumbnail, a title, an info line and an add button that reports
 * the item's id to the parent. onFinishInflate looks up the child views, and bind fills them from
 * a TitleItem. The thumbnail is downloaded on a new background thread and posted back through a
 * Handler created in bind. A spacer at the bottom is visible only on the last row.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import model.TitleItem;
import app.ui.DelayedEnableLayout;

public class AlertRegpurchaseSearchItemCellLayout extends DelayedEnableLayout {
    // The list item
    RelativeLayout itemLayout;
    ImageView thumbnail;
    ImageView kindleIcon;
    TextView titleView;
    TextView infoView;
    ImageButton addButton;
    View endSpace;

    Context context;


    public interface AddItemCallback {
        public void onAddItem(String id);
    }
    private AddItemCallback addItemCallback;
    public void setCallbacksAddItem(AddItemCallback callback) {
        addItemCallback = callback;
    }

    // Constructor
    public AlertRegpurchaseSearchItemCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // Called on finish inflating
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Init views
        itemLayout = (RelativeLayout)findViewById(R.id.itemLayout);
        thumbnail = (ImageView)findViewById(R.id.img);
        kindleIcon = (ImageView)findViewById(R.id.kindleIcon);
        titleView = (TextView)findViewById(R.id.title);
        infoView = (TextView)findViewById(R.id.info);
        addButton = (ImageButton)findViewById(R.id.addButton);
        endSpace = (View)findViewById(R.id.endSpace);
    }

    // Bind document data to the layout
    public void bind(TitleItem item, String source, int index, AlertRegpurchaseSearch parent, boolean lastItem) {

        // Created on the thread that calls bind and tied to that thread's Looper, so the posted
        // image updates run there rather than on the download thread.
        final Handler handler = new Handler() ;

        // Set thumbnail
        if(item.imageUrl.equals("")) {
            // An empty imageUrl skips the download and shows the placeholder at once; imageUrl
            // must be non-null for this check.
            thumbnail.setImageResource(R.drawable.noimage);
        }
        else {
            // Each bind with a URL starts its own thread that reads the whole image over the
            // network.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(item.imageUrl);
                        InputStream is = url.openStream();
                        // The drawable is decoded off the calling thread, but the view is updated
                        // only inside the posted Runnable.
                        final Drawable drawable = Drawable.createFromStream(is, "");
                        is.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                thumbnail.setImageDrawable(drawable);
                                thumbnail.invalidate();
                            }
                        });

                    } catch (IOException e) {
                        // When an IOException occurs while opening or reading the URL, the
                        // placeholder is posted in place of the thumbnail.
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                thumbnail.setImageResource(R.drawable.noimage);
                                thumbnail.invalidate();
                            }
                        });
                    }
                }
            });
            thread.start();
        }
        // Set title
        titleView.setText(item.title);
        // Set itemInfo
        infoView.setText(item.info);

        // Set listener for adding item
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1000 and the button to the inherited disableViewTemporarily, then reports
                // the item's id.
                disableViewTemporarily(1000, v);
                addItemCallback.onAddItem(item.id);
            }
        });

        // Only the last row shows endSpace; every other row sets it to GONE.
        if (lastItem) {endSpace.setVisibility(VISIBLE); }
        else {endSpace.setVisibility(GONE); }

        // Set after the click listener, which reads the field only when the button is tapped.
        // parent must implement AddItemCallback.
        setCallbacksAddItem(parent);
    }
}
