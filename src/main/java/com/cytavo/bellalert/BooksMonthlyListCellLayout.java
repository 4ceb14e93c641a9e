/*
 * One row of a monthly book list: it binds a MonthlyBookItem into a cover image, title, date,
 * publisher, author links, price and four buttons, and sends taps either to activities or to
 * callbacks that the host registers. The cover is downloaded on a background thread and set
 * through a Handler on the thread that called bindItem. bindItemWithCalendar binds the row and
 * then registers a PublishCalendar as both the purchase-choice and the buy callback. The
 * image-viewer callback must be set separately before the cover is tapped. A publishCalendarIndex
 * of 0 turns the add button into a premium notice, and because rows are reused each branch sets
 * visibility, listeners and colours again.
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

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;

import app.ui.AddPanelParam;
import app.ui.AppPrefs;
import app.ui.DelayedEnableLayout;
import app.ui.Author;
import model.MonthlyBookItem;

/** 書籍月別一覧の1行分 */
public class BooksMonthlyListCellLayout extends DelayedEnableLayout
{

	/**
	 * Used to start activities from the buttons and from the clickable author spans.
	 */
	Context context;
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
	
    /***********
     * コンストラクタ
     * 
     ***********/
	public BooksMonthlyListCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        
		this.context = context;
	}

	/** 対外部向け(他ページから) */
	public static interface BuyCallback {
	}
    public static interface PurchaseChoiceCallback {
        /**
         * Receives the row's list position and asin when the purchase button is tapped.
         */
        public void onPurchaseChoice(int currentListPosition, String asin);
    }
	private BuyCallback buyCallback;
	private PurchaseChoiceCallback purchaseChoiceCallback;
    public void setCallbacksBuy(BuyCallback callbacks) {
        this.buyCallback = callbacks;
    }

    public void setCallbacksPurchaseChoice(PurchaseChoiceCallback callbacks) {
    	this.purchaseChoiceCallback = callbacks;
    }
    
	/***********
	 * 画像をクリックした時の動作を渡す
	 * 
	 ***********/
    public static interface ImageViewerCallback {
        public void onShowImageViewer(String imageUrl);
    }
    /**
     * bindItem does not set this; the host must register it before the cover is tapped.
     */
    private ImageViewerCallback showImageViewerCallback;
    public void setCallbacksShowImageViewer(ImageViewerCallback callbacks) {
    	this.showImageViewerCallback = callbacks;
    }

    public void bindItem(final MonthlyBookItem item, final String category, final int currentListPosition, final int publishCalendarIndex) {
		// 画像を読み込む
        Handler handler = new Handler();
        // An empty imageUrl shows the placeholder without any network access.
        if (item.imageUrl.equals("")) {
			coverImage.setImageResource(R.drawable.noimage);
		} else {
	        // The image is read on this worker thread; the view is only touched inside handler
	        // posts, which run on the binding thread.
	        new Thread(new Runnable(){
	            public void run() {
					try {
						URL url = new URL(item.imageUrl);
						InputStream istream = url.openStream();
						final Drawable drawable = Drawable.createFromStream(istream, "");
						istream.close();
						handler.post(new Runnable() {
						    public void run() {
								coverImage.setImageDrawable(drawable);
								coverImage.invalidate();
						    }
						});
					} catch (IOException e) {
						e.printStackTrace();
						// On an IOException the placeholder is shown.
						handler.post(new Runnable() {
						    public void run() {
								// NOIMAGE画像載せる
								coverImage.setImageResource(R.drawable.noimage);
								coverImage.invalidate();
						    }
						});
					}
	            }
	        }).start();
		}

		coverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViewTemporarily(1000, v);
				
        		// The viewer receives the URL after AppPrefs.stripImageSizeTags, not the raw
        		// imageUrl.
        		showImageViewerCallback.onShowImageViewer(AppPrefs.stripImageSizeTags(item.imageUrl));
			}
		});
        
        titleView.setText(item.title);
        // Only ownership "1" makes the title a link to OwnershipProduct; otherwise the listener is
        // cleared, so a reused row does not keep a previous item's link.
        if (!item.ownership.isEmpty() && item.ownership.equals("1")) {
        	titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorLink));
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disableViewTemporarily(1000, v);

					Intent intent = new Intent(getContext(), OwnershipProduct.class);
					intent.putExtra("asin", item.asin);
					getContext().startActivity(intent);
				}
			});
        } else {
        	titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorBlack));
			// 所持していない場合はnull
			titleView.setOnClickListener(null);
        }

        // The release date is split on "-": one part is shown as it is, two parts "X-Y" become
        // "X年Y月", and three add "日". Any other number of parts leaves the text empty.
        String[] date = item.releaseDate.split("-");
        String dateStr = "";
        if (date.length == 1) { dateStr = date[0]; }
        if (date.length == 2) { dateStr = date[0] + "年" + date[1] + "月"; }
        if (date.length == 3) { dateStr = date[0] + "年" + date[1] + "月" + date[2] + "日"; }
        dateView.setText(dateStr);
        
        publisherView.setText(item.publisher);
        
		if (item.authors.size() > 0) {
			// 複数の著者の場合はセパレータをはさんで複数着色する
			final SpannableStringBuilder authorStr = new SpannableStringBuilder();
			// offset tracks where each name starts in the builder, and 2 is the length of ", ".
			// Worked example with the names "AB" and "CDE": the first span is 0–2, offset becomes
			// 4, and the second span is 4–7. It advances for names without a span too, so later
			// spans stay aligned.
			int offset = 0;
		    for (int i = 0; i < item.authors.size(); i++) {
		    	final Author author = (Author) item.authors.get(i);
				
				// セパレータチェック
				if (i > 0) {
					authorStr.append(", ");
				}
				// 本文追加
				authorStr.append(author.name);
				// Only an author with a non-empty id gets a clickable span; genre "c" opens the
				// list as comic, and any other genre opens it as ranobe.
				if (!author.id.equals("")) {
					authorStr.setSpan(
							new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									disableViewTemporarily(1000, widget);
									// 作者idがある場合のみクリック可能にした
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
									// The span uses the link colour without an underline, instead
									// of the default link style.
									ds.setColor(ContextCompat.getColor(context, R.color.baColorLink));
									ds.setUnderlineText(false);
								}
						}, offset, offset + author.name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				offset += (2 + author.name.length());
		    }
			authorView.setText(authorStr);
			// LinkMovementMethod is what lets the ClickableSpans receive taps.
			authorView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// 著者一覧がなければただのテキストとして扱う
			authorView.setText(item.authorText);
		}
        
        // The literal string "null" counts as empty. Any other value must parse as an int and is
        // then grouped by the default locale, so "1200" becomes "￥1,200" where the grouping mark
        // is a comma.
        if (item.price.equals("null") || item.price.equals("")) {
    	    priceView.setText("");
        } else {
            NumberFormat format = NumberFormat.getNumberInstance();
            priceView.setText("￥" + format.format(Integer.parseInt(item.price)));
    	}
        
		// アラート追加ボタン
        if (item.premium.equals("1")) {
			// The add button is shown only when premium is "1"; otherwise it is hidden, disabled
			// and left without a listener.
			addButton.setVisibility(View.VISIBLE);
        	addButton.setBackgroundResource(R.drawable.button_premium);
			// 0の場合はプレミアム会員限定の案内を出す
			if (publishCalendarIndex == 0) {
				// With index 0 a tap opens PremiumIndex instead of AddPanel.
				addButton.setText("アラート登録\n(プレミアムユーザー限定)");
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						disableViewTemporarily(1000, v);

						Intent intent = new Intent(context, PremiumIndex.class);
						context.startActivity(intent);
					}
				});
			} else {
				addButton.setEnabled(true);
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						disableViewTemporarily(1000, v);

						AddPanelParam param = new AddPanelParam();
						
						// Both kindle categories share one browse node and the KindleStore index;
						// comic and every other category each have their own node and use the
						// Books index.
						if (category.equals("comic")) {
							param.browseNode = "466280";
						} else if (category.equals("kindle_comic")) {
							param.browseNode = "2275256051";
						} else if (category.equals("kindle_ranobe")) {
							param.browseNode = "2275256051";
						} else {
							param.browseNode = "465610";
						}

						// ID選択に従ってカテゴリーもセット
						if (category.equals("kindle_comic")||category.equals("kindle_ranobe")) {
							param.searchIndex = "KindleStore";
						} else {
							param.searchIndex = "Books";
						}

						param.title = item.title;
						param.author = item.authorText;
						param.publisher = item.publisher;
						// category and masterId are sent empty; sourceList is set only for the
						// four named categories, and otherwise keeps the AddPanelParam default.
						param.category = "";
						param.masterId = "";

						if (category.equals("comic") || category.equals("kindle_comic")) {
							param.sourceList = "ComicMonthlyList";
						} else if (category.equals("ranobe") || category.equals("kindle_ranobe")) {
							param.sourceList = "RanobeMonthlyList";
						}

						// アラート登録を起動する
						Intent intentAddPanel = new Intent(context, AddPanel.class);
						intentAddPanel.putExtra("param",  param);
						intentAddPanel.putExtra("kindleEnable", "1");
						intentAddPanel.putExtra("editable", true);
						context.startActivity(intentAddPanel);
					}
				});
			}
        } else {
			addButton.setEnabled(false);
			addButton.setVisibility(View.INVISIBLE);
			addButton.setOnClickListener(null);
		}
		
		// 購入状態
		// buy 購入済
		// plan 購入予定
		if (item.purchaseStatus.equals("buy")) {
			// "buy" and "plan" set the text, the background and black text; any other status only
			// makes the text white and leaves the text and background as they are.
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
		
		// 購入済みボタン
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViewTemporarily(1000, v);

				// The callback is read when tapped; bindItemWithCalendar registers it, but a row
				// bound through bindItem alone has none.
				purchaseChoiceCallback.onPurchaseChoice(currentListPosition, item.asin);
			}
		});

		// Amazonボタン
		amazonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableViewTemporarily(1000, v);

				// A web target of "internal" opens the link in InternalWeb; any other value hands
				// the parsed URI to ACTION_VIEW.
				if (AppPrefs.getWebTarget(context).equals("internal")) {
					Intent intent = new Intent(context, InternalWeb.class);
					intent.putExtra("url", item.amazonUrl);
					context.startActivity(intent);
				} else {
					Uri uri = Uri.parse(item.amazonUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			}
		});
		
		// 楽天ボタン（楽天ないものもある）
		if (item.rakutenUrl.equals("")) {
    		// INVISIBLE hides the button but keeps its space in the layout.
    		rakutenButton.setVisibility(View.INVISIBLE);
    		rakutenButton.setOnClickListener(null);
		} else {
    		rakutenButton.setVisibility(View.VISIBLE);
    		rakutenButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
					disableViewTemporarily(1000, v);

    				if (AppPrefs.getWebTarget(context).equals("internal")) {
						Intent intent = new Intent(context, InternalWeb.class);
						intent.putExtra("url", item.rakutenUrl);
						context.startActivity(intent);
    				} else {
	    				Uri uri = Uri.parse(item.rakutenUrl);
	    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    				context.startActivity(intent);
    				}
    			}
    		});
		}
	}
	
	public void bindItemWithCalendar(MonthlyBookItem item, String category, int currentListPosition, PublishCalendar calendar, int publishCalendarIndex) {
		bindItem(item, category, currentListPosition,publishCalendarIndex );
		// Registered after bindItem; the listeners read these fields when tapped, so the order is
		// fine.
		this.setCallbacksPurchaseChoice(calendar);
		this.setCallbacksBuy(calendar);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up once after inflation; bindItem uses every one of these views without null
        // checks.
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

}
