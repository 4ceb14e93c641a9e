/*
 * Fills a product header from a ProductDetail2: title, cover image, sale date, and, depending on
 * the product type string, a description area, a comma-separated list of tappable author names and
 * a store button. onFinishInflate caches the child views, and setProduct must run after it because
 * every branch writes through those fields. The cover is downloaded on a background thread and
 * handed back through a Handler made on the caller's thread, so only that thread touches the
 * ImageView. Type checks compare exact strings, so an unknown or absent type hides every
 * type-specific part.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class OwnershipProductMainHeader extends LinearLayout {
    TextView titleView, saleDateView, descriptionView, authorsView;
    ImageView imageView;
    Button ownershipButton, descriptionButton, amazonButton, rakutenButton;
    Context context;

    public OwnershipProductMainHeader(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

    }

    public void setProduct(ProductDetail2 productDetail) {
        titleView.setText(productDetail.product.title);

        // Created on the thread calling setProduct, so the runnables posted from the download
        // thread run on that thread's looper, where the views may be changed.
        Handler handler = new Handler();
        if (productDetail.product.imageUrl == null || productDetail.product.imageUrl.isEmpty()) {
            imageView.setImageResource(R.drawable.noimage);
        } else {
            // Android forbids network reads on the main thread, hence the separate thread; on any
            // IOException the placeholder image is posted instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream is = new URL(productDetail.product.imageUrl).openStream();
                        Drawable d = Drawable.createFromStream(is, "");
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
        // An empty formatted date clears the field; otherwise the fixed suffix is appended, so the
        // suffix never shows without a date.
        String dateStr = productDetail.formatDate(productDetail.product.saleDate);
        if (dateStr.equals("")) {
            saleDateView.setText("");
        } else {
            saleDateView.setText(dateStr + " 発売");
        }

        //categoryによって説明文の表示とボタン名を変える
        if (productDetail.product.type == null) productDetail.product.type = "";
        // type was turned from null into an empty string just above, so this and the later equals
        // calls never see null; Books and KindleStore get one button label, DVD the other.
        if (productDetail.product.type.equals("Books") || productDetail.product.type.equals("KindleStore") || productDetail.product.type.equals("DVD")) {
            descriptionView.setVisibility(View.VISIBLE);
            if (productDetail.product.type.equals("Books") || productDetail.product.type.equals("KindleStore")) {
                descriptionButton.setText("あらすじ");
            } else {
                descriptionButton.setText("商品詳細");
            }
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        //authorsを処理
        if (productDetail.product.type.equals("Books") || productDetail.product.type.equals("KindleStore")) {
            authorsView.setVisibility(View.VISIBLE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // pos is the start index of the current name in ssb. Each pass adds the name length
            // plus 2 for the ", " the next pass appends first: for authors Ann and Bo the spans
            // cover 0..3 and 5..7 of "Ann, Bo".
            int pos = 0;
            for(int i=0; i < productDetail.authors.size(); i++) {
                final AlertData author = (AlertData) productDetail.authors.get(i);
                if (i > 0) ssb.append(", ");
                ssb.append(author.name);
                // An author with an empty id is shown as plain text with no link.
                if (!author.id.equals("")) {
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            //Show author title list
                            Intent intentAuthor = new Intent(context, AuthorTitleList.class);
                            // The author list screen receives id, name, kana and a fixed category
                            // value.
                            intentAuthor.putExtra("id", author.id);
                            intentAuthor.putExtra("name", author.name);
                            intentAuthor.putExtra("kana", author.kana);
                            intentAuthor.putExtra("category", "ranobe");
                            context.startActivity(intentAuthor);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Draws the link in the app's link color without the default
                            // underline.
                            ds.setColor(getContext().getResources().getColor(R.color.baColorLink));
                            ds.setUnderlineText(false);
                        }
                    }, pos, pos + author.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                pos += 2 + author.name.length();
            }
            authorsView.setText(ssb);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            authorsView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            authorsView.setVisibility(View.GONE);
        }

        //rakutenBooksを処理
        if (productDetail.product.type.equals("Books") || productDetail.product.type.equals("DVD")) {
            // Shown for Books and DVD, a different set from the description and author rules.
            rakutenButton.setVisibility(View.VISIBLE);
        } else {
            rakutenButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation finishes, so the lookups happen here rather than in
        // the constructor.
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        imageView = (ImageView) findViewById(R.id.imageView);
        saleDateView = (TextView) findViewById(R.id.saleDate);
        descriptionView = (TextView) findViewById(R.id.description);
        authorsView = (TextView) findViewById(R.id.authors);
        ownershipButton= (Button) findViewById(R.id.ownershipButton);
        descriptionButton= (Button) findViewById(R.id.descriptionButton);
        amazonButton = (Button) findViewById(R.id.amazonButton);
        rakutenButton = (Button) findViewById(R.id.rakutenButton);
    }
}
