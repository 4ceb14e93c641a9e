/*
 * Binds one shelf item tile: cover image, an info button and two icon texts colored by new-comment
 * and review state, with no title view of its own. The info button hands the item's title to the
 * fragment, which bind registers as the InfoBarListener as its last step; the handler reads the
 * listener only when tapped, so that order works. The cover is fetched on a background thread and
 * posted back through a Handler made on the binding thread, falling back to the placeholder for an
 * empty URL or an IOException.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.cytavo.bellalert.subClasses.FaButton;
import com.cytavo.bellalert.subClasses.FaTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.model.ShelfItem;

public class OwnershipShelfItemThLayout extends RelativeLayout {
    ImageView imageView;
    FaButton infoButton;
    FaTextView commentTextView, reviewTextView;
    Context context;
    /**
     * Callback of InfoBarListener
     */
    private InfoBarListener showInfoBarCallbacks;

    public interface InfoBarListener {
        void onInfoBar(String title);
    }

    public OwnershipShelfItemThLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

    }

    public void bind(final ShelfItem item, OwnershipShelf fragment) {

        // Created on the thread calling bind, so the posted runnables change the ImageView on that
        // thread.
        final Handler handler = new Handler();
        // An empty URL skips the download; the URL must not be null, since equals is called on it.
        if (item.imageUrl.equals("")) {
            imageView.setImageResource(R.drawable.noimage);
        } else {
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
        // The item is captured at bind time, so a tap reports the title of the item bound last to
        // this tile.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoBarCallbacks.onInfoBar(item.title);
            }
        });
        // Same color rules as the list row: newComment "1" and a real review timestamp light their
        // icons, anything else is gray.
        if (item.newComment.equals("1")) {
            commentTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorDelete));
        } else {
            commentTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorGrayOut));
        }
        if (item.reviewPublished.equals("") || item.reviewPublished.equals("0000-00-00 00:00:00")) {
            reviewTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorGrayOut));
        } else {
            reviewTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorAdd));
        }
        setCallbacksShowInfoBar(fragment);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are found after inflation; bind must come after this.
        imageView = (ImageView) findViewById(R.id.img);
        infoButton= (FaButton) findViewById(R.id.infoButton);
        commentTextView = (FaTextView) findViewById(R.id.commentTextView);
        reviewTextView = (FaTextView) findViewById(R.id.reviewTextView);
    }

    public void setCallbacksShowInfoBar(InfoBarListener callbacks) {
        this.showInfoBarCallbacks = callbacks;
    }

}
