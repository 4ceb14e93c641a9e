/*
 * Fills one music search-result row from a ResultItem and wires up its taps. onFinishInflate must
 * run first, because bindItem uses every view it looks up. bindItem writes the cover, title, date,
 * artist and price, and sets up the add, purchase and two store buttons. The cover is downloaded
 * on a background thread and posted back through a Handler made on the binding thread. Taps either
 * start activities through the Context kept at construction or call the purchase-choice and
 * image-viewer listeners, which the host must set before the user can tap.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;

import model.ResultItem;
import app.ui.AddPanelParam;
import app.ui.AppPrefs;
import app.ui.DelayedEnableLayout;

/**
 * Custom view built from layout XML; the two-argument constructor is the one the layout inflater
 * calls.
 */
public class ResultCellLayoutMusic extends DelayedEnableLayout {
    RelativeLayout itemLayout;

    ImageView coverImage;
    TextView titleView;
    TextView dateView;
    TextView artistView;

    TextView priceView;
    Button addButton;
    Button purchaseButton;
    Button amazonButton;
    Button rakutenButton;

    /**
     * These are set by the setCallbacks methods; purchaseChoiceListener and imageViewerListener
     * are read in click handlers with no null check, so they must be set before the first tap.
     */
    private BuyListener buyListener;
    private PurchaseChoiceListener purchaseChoiceListener;
    private ImageViewerListener imageViewerListener;

    /**
     * Context captured at construction and used to start the add, premium and store activities;
     * the title tap uses getContext() instead.
     */
    Context context;

    public ResultCellLayoutMusic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    /**
     * Binds the row, then registers result as the purchase-choice listener, so SearchResult must
     * implement PurchaseChoiceListener; setting it after bindItem is enough because the field is
     * only read on tap.
     */
    public void bindSearchResult(final ResultItem item, final int position, SearchResult result, String search_word, int myuser_kind) {
        bindItem(item, position, search_word, myuser_kind);
        setCallbacksPurchaseChoice(result);
    }
    /**
     * Same as bindSearchResult, with the scanned-code result screen as the listener, so
     * SearchScannedResult must implement PurchaseChoiceListener.
     */
    public void bindScannedResult(final ResultItem item, final int position, SearchScannedResult result, String search_word, int myuser_kind) {
        bindItem(item, position, search_word, myuser_kind);
        setCallbacksPurchaseChoice(result);
    }
    /**
     * Each text field of item is compared with equals, so none may be null. position is returned
     * to the purchase-choice listener, and search_word becomes the keyword of an add request.
     * myuser_kind 0 sends the add tap to PremiumIndex; any other value opens AddPanel.
     */
    public void bindItem(final ResultItem item, final int position, final String search_word, int myuser_kind) {
        // Handler() with no arguments binds to the calling thread's Looper, so bindItem must run
        // on a thread that has one; the loader posts through it because views may only be touched
        // on the UI thread.
        final Handler handler = new Handler();
        // An empty imageUrl skips the network and shows the bundled placeholder at once.
        if (item.imageUrl.equals("")) {
            coverImage.setImageResource(R.drawable.noimage);
        } else {
            // URL.openStream blocks, so the download runs on a new thread started by each bind
            // with a non-empty URL.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream istr = new URL(item.imageUrl).openStream();
                        final Drawable drawable = Drawable.createFromStream(istr, "");
                        istr.close();
                        //load success
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                coverImage.setImageDrawable(drawable);
                                coverImage.invalidate();
                            }
                        });
                    } catch (IOException e) {
                        //load fail
                        e.printStackTrace();
                        // On an IOException the placeholder is shown instead, again posted to the
                        // UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                coverImage.setImageResource(R.drawable.noimage);
                                coverImage.invalidate();
                            }
                        });
                    }
                }
            }).start();
        }
        // The cover tap passes the URL through AppPrefs.stripImageSizeTags before handing it to
        // the image-viewer listener.
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableViewTemporarily(1000, view);
                imageViewerListener.onShowImage(AppPrefs.stripImageSizeTags(item.imageUrl));
            }
        });

        titleView.setText(item.title);
        // Only product "1" makes the title a link that opens OwnershipProduct with the item's
        // asin. Any other value resets the colour and clears the listener, so a link from an
        // earlier bind of this view does not remain.
        if (item.product.equals("1")) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorLink));
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableViewTemporarily(1000, view);
                    final Intent intent = new Intent(getContext(), OwnershipProduct.class);
                    intent.putExtra("asin", item.asin);
                    getContext().startActivity(intent);
                }
            });
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorBlack));
            titleView.setOnClickListener(null);
        }

        dateView.setText(item.saleDate);
        // An empty artist shows "-" instead of a blank field.
        if (item.artist.equals("")) {
            artistView.setText("-");
        } else {
            artistView.setText(item.artist);
        }

        if (!item.price.equals("")) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            priceView.setText("\uffE5" + nf.format(Integer.parseInt(item.price)));
        } else {
            priceView.setText("");
        }

        // Only available "1" shows the add button. Any other value disables it, hides it and
        // removes its listener; INVISIBLE keeps its space in the layout.
        if (item.available.equals("1")) {
            addButton.setVisibility(VISIBLE);
            addButton.setBackgroundResource(R.drawable.button_premium);
            // For myuser_kind 0 the button is labelled as limited to premium users, and tapping it
            // opens PremiumIndex instead of the add panel.
            if (myuser_kind == 0) {
                addButton.setText("アラート登録\n(プレミアムユーザー限定)");
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableViewTemporarily(1000, view);
                        final Intent intent = new Intent(context, PremiumIndex.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                addButton.setEnabled(true);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disableViewTemporarily(1000, view);
                        // Only artist, category and the search keyword are carried; title,
                        // categoryKey and kindKey are sent empty. The panel opens editable, with
                        // kindleEnable set to "0".
                        final AddPanelParam param = new AddPanelParam();
                        param.searchIndex = "Music";
                        param.title = "";
                        param.artist = item.artist;
                        param.category = item.category;
                        param.categoryKey = "";
                        param.kindKey = "";
                        param.keyword = search_word;

                        Intent intent = new Intent(context, AddPanel.class);
                        intent.putExtra("param", param);
                        intent.putExtra("editable", true);
                        intent.putExtra("kindleEnable", "0");
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            addButton.setEnabled(false);
            addButton.setVisibility(INVISIBLE);
            addButton.setOnClickListener(null);
        }

        // "buy" and "plan" each set their own label and background. Any other status only turns
        // the text white and keeps the label and background from the layout or an earlier bind.
        if (item.purchaseStatus.equals("buy")) {
            purchaseButton.setText("購入済");
            purchaseButton.setBackgroundResource(R.drawable.button_purchase_already);
            purchaseButton.setTextColor(getResources().getColor(R.color.baColorBlack));
        } else if (item.purchaseStatus.equals("plan")) {
            purchaseButton.setText("購入予定");
            purchaseButton.setBackgroundResource(R.drawable.button_purchase_yet);
            purchaseButton.setTextColor(getResources().getColor(R.color.baColorBlack));
        } else {
            purchaseButton.setTextColor(getResources().getColor(R.color.baColorWhite));
        }
        // Nothing changes here on tap; the position given to bindItem and the asin go to the
        // listener, which decides what to do.
        purchaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableViewTemporarily(1000, view);
                purchaseChoiceListener.onPurchaseChosen(position, item.asin);
            }
        });

        amazonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                disableViewTemporarily(1000, view);
                // AppPrefs.getWebTarget picks where item.url opens. "internal" starts InternalWeb
                // with the URL as an extra; any other value sends an ACTION_VIEW intent, so the
                // system chooses an app.
                if (AppPrefs.getWebTarget(context).equals("internal")) {
                    final Intent intent = new Intent(context, InternalWeb.class);
                    intent.putExtra("url", item.url);
                    context.startActivity(intent);
                } else {
                    final Uri uri = Uri.parse(item.url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });

        // The second store button shows only when rakutenUrl is non-empty, and opens that URL by
        // the same internal-or-external rule.
        if (item.rakutenUrl.equals("")) {
            rakutenButton.setVisibility(INVISIBLE);
            rakutenButton.setOnClickListener(null);
        } else {
            rakutenButton.setVisibility(VISIBLE);
            rakutenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableViewTemporarily(1000, view);
                    if (AppPrefs.getWebTarget(context).equals("internal")) {
                        final Intent intent = new Intent(context, InternalWeb.class);
                        intent.putExtra("url", item.rakutenUrl);
                        context.startActivity(intent);
                    } else {
                        final Uri uri = Uri.parse(item.rakutenUrl);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Runs once the children are inflated; the layout XML must contain every id looked up here,
     * since bindItem uses them all without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemLayout = (RelativeLayout) findViewById(R.id.itemLayout);
        coverImage = (ImageView) findViewById(R.id.img);
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.date);
        artistView = (TextView) findViewById(R.id.artist);
        priceView = (TextView) findViewById(R.id.price);
        addButton = (Button) findViewById(R.id.addButton);
        purchaseButton = (Button) findViewById(R.id.purchaseButton);
        amazonButton = (Button) findViewById(R.id.amazon);
        rakutenButton = (Button) findViewById(R.id.rakuten);
    }

    public void setCallbacksBuy(BuyListener listener) {
        buyListener = listener;
    }
    public void setCallbacksPurchaseChoice(PurchaseChoiceListener listener) {
        purchaseChoiceListener = listener;
    }
    public void setCallbacksShowImageViewer(ImageViewerListener listener) {
        imageViewerListener = listener;
    }

    public interface BuyListener {
    }
    /**
     * Implemented by the screens passed to bindSearchResult and bindScannedResult; called with the
     * row position and asin when the purchase button is tapped.
     */
    public interface PurchaseChoiceListener {
        public void onPurchaseChosen(int position, String asin);
    }
    /**
     * Called with the size-stripped cover URL when the cover image is tapped.
     */
    public interface ImageViewerListener {
        public void onShowImage(String url);
    }
}
