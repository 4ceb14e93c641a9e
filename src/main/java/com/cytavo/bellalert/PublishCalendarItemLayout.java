/*
 * Renders one book row in a monthly release list; onFinishInflate looks up the child views, and
 * bind must run after it on a thread with a Looper, because it creates a Handler there. bind
 * fetches the cover image on a worker thread and posts the result back through that Handler, while
 * the title, publisher, authors and release date are filled in directly. Taps are routed outward:
 * the cover goes to the registered ImageViewerCallback, an owned title opens OwnershipProduct, and
 * a linked author name opens AuthorTitleList.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.ui.Author;
import model.MonthlyBookItem;
import app.ui.AppPrefs;

public class PublishCalendarItemLayout extends RelativeLayout {

    /**
     * Lets the host screen open a full image viewer when the cover is tapped.
     */
    public interface ImageViewerCallback {
        void onShowImageViewer(String url);
    }

    /**
     * Set through setCallbacksShowImageViewer; the cover click listener calls it directly, so it
     * has to be assigned before the user can tap an image.
     */
    private PublishCalendarItemLayout.ImageViewerCallback callback;

    RelativeLayout itemLayout;
    ImageView imageView;
    ImageView kindleIcon;
    TextView titleView;
    TextView dateView;
    TextView publisherView;
    TextView authorView;
    View endSpace;

    Context context;

    public PublishCalendarItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * type selects the Kindle icon and title prefix ("Books" or "Kindle"), and each call replaces
     * every listener and text set by an earlier call, so a reused row shows only the new item.
     */
    public void bind(final MonthlyBookItem item, final String type) {
        final Handler handler = new Handler();
        // An empty URL shows the placeholder at once and starts no network thread.
        if (item.imageUrl.equals("")) {
            imageView.setImageResource(R.drawable.noimage);
        } else {
            // The download runs off the UI thread, and both the success and failure paths post
            // back through the Handler, because views may only be touched on the thread that owns
            // them.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(item.imageUrl);
                        final InputStream is = url.openStream();
                        final Drawable drawable = Drawable.createFromStream(is, "");
                        is.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageDrawable(drawable);
                                imageView.invalidate();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageResource(R.drawable.noimage);
                                imageView.invalidate();
                            }
                        });
                    }
                }
            });
            thread.start();
        }

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size tags are stripped before the URL is passed on.
                callback.onShowImageViewer(AppPrefs.stripImageSizeTags(item.imageUrl));
            }
        });

        // The icon is hidden only for "Books"; any other type, including "Kindle", shows it.
        if (type.equals("Books")) {
            kindleIcon.setVisibility(View.GONE);
        } else {
            kindleIcon.setVisibility(View.VISIBLE);
        }

        // Only "Kindle" titles get a leading full-width space plus a normal space; other types use
        // the bare title.
        if (type.equals("Kindle")) {
            titleView.setText("　 " + item.title);
        } else {
            titleView.setText(item.title);
        }

        // Only the value "1" makes the title a link; the else branch resets the colour and clears
        // the listener so that a row reused from an owned item stops opening the product screen.
        if (item.ownership.equals("1")) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorLink));
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), OwnershipProduct.class);
                    intent.putExtra("asin", item.asin);
                    getContext().startActivity(intent);
                }
            });
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorBlack));
            titleView.setOnClickListener(null);
        }

        if (item.publisher.equals("")) {
            publisherView.setText("-");
        } else {
            publisherView.setText(item.publisher);
        }

        if (item.authors.size() > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Tracks where the current name starts in sb; after each name it moves by the name
            // length plus 2 for the ", " separator. Example: names "A" and "BC" give spans 0–1 and
            // 3–5 over "A, BC".
            int index = 0;
            for (int i = 0; i < item.authors.size(); i++) {
                final Author author = (Author) item.authors.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(author.name);
                // Authors with an empty id stay plain text but still advance index.
                if (!author.id.equals("")) {
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            // Genre "c" opens the list in the "comic" category; every other genre
                            // uses "ranobe".
                            if (author.genre.equals("c")) {
                                Intent intent = new Intent(context, AuthorTitleList.class);
                                intent.putExtra("id", author.id);
                                intent.putExtra("name", author.name);
                                intent.putExtra("kana", author.kana);
                                intent.putExtra("category", "comic");
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, AuthorTitleList.class);
                                intent.putExtra("id", author.id);
                                intent.putExtra("name", author.name);
                                intent.putExtra("kana", author.kana);
                                intent.putExtra("category", "ranobe");
                                context.startActivity(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ContextCompat.getColor(context, R.color.baColorLink));
                            ds.setUnderlineText(false);
                        }
                    }, index, index + author.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                index += author.name.length() + 2;
            }
            authorView.setText(sb);
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            authorView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // When there is no structured author list, the plain author text is shown and no links
            // are made.
            authorView.setText(item.authorText);
        }

        String str = "";
        // One part is shown as is, two parts become year年month月, and three parts add 日. Four or
        // more parts leave the label empty, and an empty releaseDate splits into one empty part,
        // which also shows as empty.
        String[] date = item.releaseDate.split("-");
        if (date.length == 1) {
            str = date[0];
        }
        if (date.length == 2) {
            str = date[0] + "年" + date[1] + "月";
        }
        if (date.length == 3) {
            str = date[0] + "年" + date[1] + "月" + date[2] + "日";
        }
        dateView.setText(str);
    }

    /**
     * Simply repeats bind, so the same reset rules apply.
     */
    public void rebind(final MonthlyBookItem item, final String type) {

        bind(item, type);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must finish before bind runs, since bind uses the fields without checks.
        itemLayout = (RelativeLayout) findViewById(R.id.itemLayout);
        imageView = (ImageView) findViewById(R.id.img);
        kindleIcon = (ImageView) findViewById(R.id.kindleIcon);
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.date);
        publisherView = (TextView) findViewById(R.id.publisher);
        authorView = (TextView) findViewById(R.id.author);
        endSpace = (View) findViewById(R.id.endSpace);
    }

    public void setCallbacksShowImageViewer(PublishCalendarItemLayout.ImageViewerCallback callback) {

        this.callback = callback;

    }

}
