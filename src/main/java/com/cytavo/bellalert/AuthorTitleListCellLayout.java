package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;

import app.ui.AppPrefs;
import app.ui.DelayedEnableLayout;
import model.ResultItem;

/**
 * One release on an author's page: cover, title, date, publisher, price, the purchase state and
 * the store links.
 */
public class AuthorTitleListCellLayout extends DelayedEnableLayout {
    ImageView coverImage;
    TextView titleView;
    TextView dateView;
    TextView publisherView;
    TextView priceView;
    Button purchaseButton;
    Button amazonButton;
    Button rakutenButton;
    Context context;

    public interface BuyListener {
        void onPurchaseChoice(int position, String asin);
    }

    private BuyListener buyListener;

    public interface ImageViewerListener {
        void onImageClick(String url);
    }

    private ImageViewerListener imageViewerListener;

    public AuthorTitleListCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * position is the row's adapter position, handed back with a purchase choice.
     */
    public void bind(final ResultItem item, String mediaType, final int position, AuthorTitleList activity, int tabIndex) {
        NewsListItemCellLayout.loadImage(coverImage, item.imageUrl);
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000, v);
                imageViewerListener.onImageClick(AppPrefs.stripImageSizeTags(item.imageUrl));
            }
        });

        titleView.setText(item.title);
        dateView.setText(item.saleDate);
        publisherView.setText(item.publisher);
        if (item.price.equals("") || item.price.equals("null")) {
            priceView.setText("");
        } else {
            priceView.setText("￥" + NumberFormat.getNumberInstance().format(Integer.parseInt(item.price)));
        }

        if (item.purchaseStatus.equals("buy")) {
            purchaseButton.setText("購入済");
            purchaseButton.setBackgroundResource(R.drawable.button_purchase_already);
        } else if (item.purchaseStatus.equals("plan")) {
            purchaseButton.setText("購入予定");
            purchaseButton.setBackgroundResource(R.drawable.button_purchase_yet);
        } else {
            purchaseButton.setText("未購入");
            purchaseButton.setBackgroundResource(R.drawable.button_purchase_unnecessary);
        }
        purchaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000, v);
                buyListener.onPurchaseChoice(position, item.asin);
            }
        });

        amazonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000, v);
                openUrl(item.url);
            }
        });
        if (item.rakutenUrl.equals("")) {
            rakutenButton.setVisibility(INVISIBLE);
            rakutenButton.setOnClickListener(null);
        } else {
            rakutenButton.setVisibility(VISIBLE);
            rakutenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViewTemporarily(1000, v);
                    openUrl(item.rakutenUrl);
                }
            });
        }
    }

    // "internal" opens the in-app browser; any other setting hands the URL to the system.
    private void openUrl(String url) {
        if (AppPrefs.getWebTarget(context).equals("internal")) {
            Intent intent = new Intent(context, InternalWeb.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void setCallbacksBuy(BuyListener listener) {
        buyListener = listener;
    }

    public void setCallbacksShowImageViewer(ImageViewerListener listener) {
        imageViewerListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (ImageView) findViewById(R.id.img);
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.date);
        publisherView = (TextView) findViewById(R.id.publisher);
        priceView = (TextView) findViewById(R.id.price);
        purchaseButton = (Button) findViewById(R.id.purchaseButton);
        amazonButton = (Button) findViewById(R.id.amazon);
        rakutenButton = (Button) findViewById(R.id.rakuten);
    }
}
