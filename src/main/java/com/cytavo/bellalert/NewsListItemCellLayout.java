/*
 * Binds a news row from either a NewsItem or a ResultItem to three child views found after
 * inflation, and fetches its image on a background thread. Both bind methods call bind, which sets
 * the texts, starts the image load and installs an image click listener that forwards the URL to
 * the callback. loadImage is static so other rows in the package can use the same
 * placeholder-then-download behaviour.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import model.NewsItem;
import model.ResultItem;

/**
 * One news row: image, title and summary. A tap on the image goes to the image-viewer callback;
 * the row itself is handled by the list's item listener.
 */
public class NewsListItemCellLayout extends LinearLayout {
    /**
     * These three are set in onFinishInflate and stay null until the layout has been inflated, so
     * binding must come after that.
     */
    ImageView image;
    TextView title;
    TextView summary;
    private ImageViewerCallback imageViewerCallback;

    public interface ImageViewerCallback {
        void onImageClick(String imageUrl);
    }

    public NewsListItemCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ニュース一覧の記事
    public void bindArticle(NewsItem item) {
        bind(item.title, item.summary, item.img);
    }

    // 著者ページのニュース（ResultItem: summary は name に入る）
    public void bindEntry(ResultItem item) {
        bind(item.title, item.name, item.imageUrl);
    }

    /**
     * The listener is replaced on every bind, so a tap always uses the URL of the latest bind. No
     * call is made while the callback is unset or the URL is null or empty.
     */
    private void bind(String titleText, String summaryText, final String imageUrl) {
        title.setText(titleText);
        summary.setText(summaryText);
        loadImage(image, imageUrl);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageViewerCallback != null && imageUrl != null && !imageUrl.equals("")) {
                    imageViewerCallback.onImageClick(imageUrl);
                }
            }
        });
    }

    /**
     * Shows the placeholder, then the image at url once it has downloaded off the main thread.
     * Must be called on the main thread.
     */
    static void loadImage(final ImageView view, final String url) {
        view.setImageResource(R.drawable.noimage);
        if (url == null || url.equals("")) {
            return;
        }
        // The Handler attaches to the calling thread's looper, which is why the method must run on
        // the main thread: the decoded image is posted back there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream istream = new URL(url).openStream();
                    // createFromStream gives null when the data cannot be decoded; the null check
                    // below then leaves the placeholder in place.
                    final Drawable drawable = Drawable.createFromStream(istream, "");
                    istream.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (drawable != null) view.setImageDrawable(drawable);
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught; a failed download leaves the placeholder
                    // showing.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setCallbacksShowImageViewer(ImageViewerCallback callback) {
        imageViewerCallback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.img);
        title = (TextView) findViewById(R.id.title);
        summary = (TextView) findViewById(R.id.summary);
    }
}
