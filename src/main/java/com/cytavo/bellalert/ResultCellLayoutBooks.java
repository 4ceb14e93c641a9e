/*
 * Builds a search result cell for one book, used by both the keyword search and the scanned result
 * screens. The two public bind methods run the shared bindBook, then store their screen as the
 * purchase choice listener. The image viewer listener is set only through
 * setCallbacksShowImageViewer and must be in place before the cover is tapped. bindBook loads the
 * cover on a worker thread and makes the title and each author name with an id tappable. It
 * formats the price and sets the add, purchase, Amazon and Rakuten buttons from the item's string
 * flags.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;

import app.ui.AddPanelParam;
import app.ui.AppPrefs;
import app.ui.DelayedEnableLayout;
import app.ui.Author;
import model.ResultItem;

public class ResultCellLayoutBooks extends DelayedEnableLayout {

    RelativeLayout itemLayout;
    ImageView coverImage;
    TextView titleView;
    TextView dateView;
    TextView publisherView;
    TextView authorView;
    TextView priceView;
    Button addButton;
    Button purchaseButton;
    Button amazonButton;
    Button rakutenButton;

    // 画面遷移
    Context context;

    // コールバック宣言(Activityへのデータ受け渡しのため)
    public interface BuyListener {
    }

    private BuyListener buyListener;

    public interface ImageViewerListener {
        void onShowImage(String url);
    }

    private ImageViewerListener imageViewerListener;

    public interface PurchaseChoiceListener {
        void onPurchaseChosen(int responseType, String choice);
    }

    private PurchaseChoiceListener purchaseChoiceListener;

    // コンストラクタ
    public ResultCellLayoutBooks(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        // Kept so the click handlers can start activities from it.
        this.context = context;
    }

    // リソース取得
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All views are looked up once here; every bind method relies on them being non-null.
        itemLayout = (RelativeLayout) findViewById(R.id.itemLayout);
        coverImage = (ImageView) findViewById(R.id.img);
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.date);
        publisherView = (TextView) findViewById(R.id.publisher);
        authorView = (TextView) findViewById(R.id.author);
        priceView = (TextView) findViewById(R.id.price);
        addButton = (Button) findViewById(R.id.addButton);
        purchaseButton = (Button) findViewById(R.id.purchaseButton);
        amazonButton = (Button) findViewById(R.id.amazon);
        rakutenButton = (Button) findViewById(R.id.rakuten);
    }

    // データ設定
    private void bindBook(final ResultItem item, final String mediaType, final String kindleEnabled, final int responseType, final String rawPrice, int addMode) {

        ////////////////////////////////////////
        // 画像
        ////////////////////////////////////////

        final Handler handler = new Handler();

        // An empty URL shows the placeholder at once with no thread. Otherwise a worker thread
        // fetches the image and posts the result to the Handler created above, which belongs to
        // the binding thread, since views may only be changed from that thread.
        if (item.imageUrl.equals("")) {
            coverImage.setImageResource(R.drawable.noimage);
        } else {
            // 画像を別スレッドで取得
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // URL, 画像ソースを設定
                        InputStream is = new URL(item.imageUrl).openStream();
                        // The download and decode run on the worker thread, keeping the network
                        // read off the thread that drew the cell.
                        final Drawable drawable = Drawable.createFromStream(is, "");
                        is.close();
                        // onPostExecute相当の処理
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                coverImage.setImageDrawable(drawable);
                                coverImage.invalidate();
                            }
                        });
                    } catch (IOException e) {
                        // A malformed URL raises MalformedURLException, which is an IOException,
                        // so it lands here too and the placeholder is posted back instead of an
                        // image.
                        e.printStackTrace();
                        // catchの場合はNoImageを設定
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
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000,v);
                // The viewer receives the URL after AppPrefs.stripImageSizeTags, not the item's
                // URL as stored.
                imageViewerListener.onShowImage(AppPrefs.stripImageSizeTags(item.imageUrl));
            }
        });

        // タイトル
        titleView.setText(item.title);
        // Product 1 turns the title into a link to the ownership screen for the item's asin.
        // Otherwise the color is set back to black and the listener is removed, so a reused cell
        // does not keep an earlier link.
        if (item.product.equals("1")) {
            titleView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.baColorLink));
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViewTemporarily(1000,v);
                    Intent i = new Intent(getContext(), OwnershipProduct.class);
                    i.putExtra("asin", item.asin);
                    getContext().startActivity(i);
                }
            });
        } else {
            titleView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.baColorBlack));
            titleView.setOnClickListener(null);
        }
        // 日時
        dateView.setText(item.saleDate);
        // 出版社
        publisherView.setText(item.publisher);
        // 著者情報(著者はクリックアクションあり)
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // offset marks where the next name starts in ssb: each name adds its length plus 2 for the
        // ", " separator. For names Ann and Bo, Ann spans 0 to 3 and Bo spans 5 to 7.
        int offset = 0;
        for (int i = 0; i < item.authors.size(); i++) {
            final Author author = (Author) item.authors.get(i);
            if (i > 0) {
                ssb.append(", ");
            }
            ssb.append(author.name);
            // An author with an empty id is shown as plain text with no span.
            if (!author.id.equals("")) {
                ssb.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View v) {
                                    disableViewTemporarily(1000,v);
                                    // Genre c opens the author's title list in the comic category;
                                    // any other genre opens it as ranobe, with the same id, name
                                    // and kana extras.
                                    if (author.genre.equals("c")) {
                                        Intent i = new Intent(context, AuthorTitleList.class);
                                        i.putExtra("id", author.id);
                                        i.putExtra("name", author.name);
                                        i.putExtra("kana", author.kana);
                                        i.putExtra("category", "comic");
                                        context.startActivity(i);
                                    } else {
                                        Intent i = new Intent(context, AuthorTitleList.class);
                                        i.putExtra("id", author.id);
                                        i.putExtra("name", author.name);
                                        i.putExtra("kana", author.kana);
                                        i.putExtra("category", "ranobe");
                                        context.startActivity(i);
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    // Draws the name in the link color without the default
                                    // underline.
                                    ds.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.baColorLink));
                                    ds.setUnderlineText(false);
                                }
                            }, offset, offset + author.name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // This runs for authors with and without an id, so later spans stay aligned even after
            // a plain name.
            offset += (author.name.length() + 2);
        }
        authorView.setText(ssb);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        authorView.setMovementMethod(LinkMovementMethod.getInstance());

        // 価格
        if (!item.price.equals("")) {
            // price must be a whole-number string, since parseInt throws NumberFormatException on
            // values such as 1,200 or 980.5. In a locale that groups thousands with commas, 1200
            // shows as ￥1,200.
            NumberFormat nf = NumberFormat.getNumberInstance();
            priceView.setText("￥" + nf.format(Integer.parseInt(item.price)));
        } else {
            priceView.setText("");
        }

        // アラート登録ボタン
        if (item.available.equals("1")) {
            // available 1 shows the add button with the premium background in both modes. Any
            // other value disables and hides the button and removes its listener.
            addButton.setVisibility(VISIBLE);
            addButton.setBackgroundResource(R.drawable.button_premium);
            // Mode 0 sends the tap to the premium sign-up screen; every other mode opens AddPanel.
            if (addMode == 0) {
                addButton.setText("アラート登録\n(プレミアムユーザー限定)");
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disableViewTemporarily(1000,v);
                        // プレミアム登録画面へ遷移
                        Intent i = new Intent(context, PremiumIndex.class);
                        context.startActivity(i);
                    }
                });
            } else {
                addButton.setEnabled(true);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disableViewTemporarily(1000,v);
                        AddPanelParam param = new AddPanelParam();
                        param.searchIndex = mediaType;
                        // Registration uses regTitle and sends categoryKey and kindKey empty. The
                        // price comes from the rawPrice argument, not from item.price.
                        param.title = item.regTitle;
                        param.publisher = item.publisher;
                        param.author = item.author;
                        param.category = item.category;
                        param.categoryKey="";
                        param.kindKey="";
                        param.rawPrice = rawPrice;
                        // Each special flag is set to 1 only when its item flag is exactly 1. The
                        // Value fields always copy the raw isComic and isNovel strings.
                        if (item.isComic.equals("1")) {
                            param.specialFlag="1";
                        }
                        if (item.isNovel.equals("1")) {
                            param.specialFlag2 = "1" ;
                        }
                        param.specialFlagValue = item.isComic;
                        param.specialFlag2Value = item.isNovel;
                        // ＡＬＥＲＴパネルを呼び出す
                        Intent i = new Intent(context, AddPanel.class);
                        i.putExtra("param", param);
                        i.putExtra("editable", true);
                        i.putExtra("kindleEnable", kindleEnabled);
                        context.startActivity(i);
                    }
                });
            }
        } else {
            addButton.setEnabled(false);
            addButton.setVisibility(INVISIBLE);
            addButton.setOnClickListener(null);
        }

        // 所持・購入
        if (item.purchaseStatus.equals("buy")) {
            // buy and plan set the label, background and black text; any other status sets only
            // white text.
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
        purchaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000,v);
                // The choice callback receives the responseType given to bind and the item's asin.
                // Both bind methods set this listener right after bindBook, before any tap can
                // arrive.
                purchaseChoiceListener.onPurchaseChosen(responseType, item.asin);
            }
        });

        // Amazon
        amazonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000,v);
                // The web target setting is read at tap time, so changing it affects cells already
                // bound. internal opens InternalWeb, and any other value hands the URL to an
                // external ACTION_VIEW.
                if (AppPrefs.getWebTarget(context).equals("internal")) {
                    // インタナルブラウザ
                    Intent i = new Intent(context, InternalWeb.class);
                    i.putExtra("url", item.url);
                    context.startActivity(i);
                } else {
                    // プレーンブラウザ
                    Uri uri = Uri.parse(item.url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(i);
                }
            }
        });

        // 楽天
        if (item.rakutenUrl.equals("")) {
            // With no Rakuten URL the button is hidden and its listener removed, so a reused cell
            // cannot open an earlier item's link.
            rakutenButton.setVisibility(INVISIBLE);
            rakutenButton.setOnClickListener(null);
        } else {
            rakutenButton.setVisibility(VISIBLE);
            rakutenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViewTemporarily(1000,v);
                    if (AppPrefs.getWebTarget(context).equals("internal")) {
                        // インタナルブラウザ
                        Intent i = new Intent(context, InternalWeb.class);
                        i.putExtra("url", item.rakutenUrl);
                        context.startActivity(i);
                    } else {
                        // プレーンブラウザ
                        Uri uri = Uri.parse(item.rakutenUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                }
            });
        }
    }

    /**
     * For the keyword search screen; SearchResult must implement PurchaseChoiceListener to be
     * passed here.
     */
    public void bindSearchResult(ResultItem item, final String mediaType, final String kindleEnabled, int responseType, SearchResult actionbar, String rawPrice, int addMode) {

        bindBook(item, mediaType, kindleEnabled, responseType, rawPrice, addMode);

        // SearchResult側の設定
        setCallbacksPurchaseChoice(actionbar);
    }

    /**
     * For the scanned result screen; it binds the same way but routes purchase choices to
     * SearchScannedResult.
     */
    public void bindScannedResult(ResultItem item, final String mediaType, final String kindleEnabled, int responseType, SearchScannedResult scannedres, String rawPrice, int addMode) {

        bindBook(item, mediaType, kindleEnabled, responseType, rawPrice, addMode);

        // SearchScannedResult側の設定
        setCallbacksPurchaseChoice(scannedres);
    }

    public void setCallbacksBuy(BuyListener listener) {
        buyListener = listener;
    }

    public void setCallbacksPurchaseChoice(PurchaseChoiceListener listener) {
        purchaseChoiceListener = listener;
    }

    /**
     * Neither bind method calls this, so the owner sets it separately before cover taps can reach
     * the viewer.
     */
    public void setCallbacksShowImageViewer(ImageViewerListener listener) {
        imageViewerListener = listener;
    }
}
