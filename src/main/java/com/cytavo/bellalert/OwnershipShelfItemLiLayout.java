/*
 * Binds one shelf item row: cover image, title, and two icon texts whose colors show whether the
 * item has a new comment and whether a review has been published. The cover is downloaded on a new
 * thread and applied through a Handler created on the binding thread, with the placeholder image
 * used for an empty URL or any IOException.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytavo.bellalert.subClasses.FaTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.model.ShelfItem;

public class OwnershipShelfItemLiLayout extends RelativeLayout {
    ImageView imageView;
    TextView titleView;
    FaTextView commentTextView, reviewTextView;
    Context context;

    public OwnershipShelfItemLiLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

    }

    public void bind(final ShelfItem item) {
        // Posts from the download thread run on the looper of the thread calling bind, where the
        // ImageView may be changed.
        final Handler handler = new Handler();
        if (item.imageUrl.equals("")) {
            imageView.setImageResource(R.drawable.noimage);
        } else {
            // Network reads cannot run on the main thread, hence the separate thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = new URL(item.imageUrl).openStream();
                        final Drawable d = Drawable.createFromStream(is, "");
                        is.close();
                        handler.post(new Runnable() {
                            public void run() {
                                imageView.setImageDrawable(d);
                                imageView.invalidate();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            public void run() {
                                imageView.setImageResource(R.drawable.noimage);
                                imageView.invalidate();
                            }
                        });
                    }
                }
            }).start();
        }
        titleView.setText(item.title);
        // Only newComment equal to "1" uses the delete color; any other value is grayed out.
        if (item.newComment.equals("1")) {
            commentTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorDelete));
        } else {
            commentTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorGrayOut));
        }
        // An empty timestamp and the all-zero datetime both count as no review and give the gray
        // color; any other value uses the add color.
        if (item.reviewPublished.equals("") || item.reviewPublished.equals("0000-00-00 00:00:00")) {
            reviewTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorGrayOut));
        } else {
            reviewTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorAdd));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation; bind needs these fields set.
        imageView = (ImageView) findViewById(R.id.img);
        titleView= (TextView) findViewById(R.id.title);
        commentTextView = (FaTextView) findViewById(R.id.commentTextView);
        reviewTextView = (FaTextView) findViewById(R.id.reviewTextView);
    }
}
