/*
 * Binds one video game result to a list cell: it fills the text views, loads the cover image on a
 * background thread, and wires the buttons to open other screens or report back through callbacks.
 * Both bind entry points run bindItem and then register the given result screen as the
 * purchase-choice listener, while the image-viewer listener must be supplied separately through
 * setCallbacksShowImageViewer. Child views are looked up in onFinishInflate, so binding must
 * happen after inflation.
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

public class ResultCellLayoutGames extends DelayedEnableLayout {

	/**
	 * Kept from the constructor and used by click handlers to start activities and read the
	 * web-target preference.
	 */
	Context context;

	RelativeLayout itemLayout;
	ImageView image;
	TextView title;
	TextView date;
	TextView manufacturer;
	TextView platform;
	TextView price;
	Button addButton;
	Button purchaseButton;
	Button amazonButton;
	Button rakutenButton;

	private BuyCallback buyCallback;
	/**
	 * Set by the bind entry points and called from the purchase button's click handler, so it must
	 * be set before that button is pressed.
	 */
	private PurchaseChoiceCallback purchaseChoiceCallback;
	/**
	 * Must be set through setCallbacksShowImageViewer before the cover image is clicked, because
	 * the click handler calls it directly.
	 */
	private ImageViewerCallback imageViewerCallback;
	
	///////////////////////////
	// コンストラクタ
	public ResultCellLayoutGames(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}


	/**
	 * The listener is set after bindItem, which still takes effect because the click handler reads
	 * the field at click time; SearchResult must implement PurchaseChoiceCallback for this call.
	 */
	public void bindSearchResult(final ResultItem item, final int position, SearchResult searchResult, final String safeSearchKeyword, final int addPanelType) {

		bindItem(item, position, safeSearchKeyword, addPanelType);

		setCallbacksPurchaseChoice(searchResult);
	}

	/**
	 * Same as bindSearchResult, except the scan result screen receives the purchase choice.
	 */
	public void bindScannedResult(final ResultItem item, final int position, SearchScannedResult searchScannedResult, final String safeSearchKeyword, final int addPanelType) {

		bindItem(item, position, safeSearchKeyword, addPanelType);

		setCallbacksPurchaseChoice(searchScannedResult);
	}

	/**
	 * Listeners on the title, add button and second store button are set or cleared in both
	 * branches, so binding the cell to another item does not leave the previous item's handler
	 * attached.
	 */
	public void bindItem(final ResultItem item, final int position, final String safeSearchKeyword, final int addPanelType) {

		// The Handler is tied to the calling thread's Looper, so bindItem must run on the UI
		// thread; the download thread posts its result through it because views may only be
		// changed on that thread.
		final Handler handler = new Handler();

		// 画像(開くとイメージビューア)
		if (item.imageUrl.equals("")) {
			// noimage
			image.setImageResource(R.drawable.noimage);
		} else {	
			// A new thread per bind fetches the image off the UI thread, where network I/O is not
			// allowed; on IOException the no-image resource is posted instead.
			new Thread(new Runnable() {
				public void run() {
					Drawable drawable;
					try {
						InputStream ins = new URL(item.imageUrl).openStream();
						drawable = Drawable.createFromStream(ins, "");
						ins.close();
						
	                    handler.post(new Runnable() {
	                    	public void run() {
	    					image.setImageDrawable(drawable);
	    					image.invalidate();
	                    	}
	                    });						
					} catch (IOException e) {
						e.printStackTrace();
	                    handler.post(new Runnable() {
	                    	public void run() {
	    					image.setImageResource(R.drawable.noimage);
	    					image.invalidate();
	                    	}
	                    });
						
					}
				}
			}).start();
		}

		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 1秒間連続クリックを禁止してから拡大画像表示
				disableViewTemporarily(1000L, v);

				// The viewer gets the URL after AppPrefs.stripImageSizeTags has processed it, not
				// the URL used for the thumbnail.
				imageViewerCallback.onShowImage(AppPrefs.stripImageSizeTags(item.imageUrl));

			}
		});
		
		
		// タイトル(購入済みの場合はオーナーシップページへの導線ボタン)
		title.setText(item.title);

		// Only product "1" turns the title into a link-coloured button that opens OwnershipProduct
		// for this asin; any other value resets the colour and removes the listener.
		if (item.product.equals("1")) {
			title.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorLink));
			title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 1秒間連続クリックを禁止してからオーナーシップ画面表示
					disableViewTemporarily(1000L, v);

					// インテント
					Intent intent = new Intent(getContext(), OwnershipProduct.class);
					intent.putExtra("asin", item.asin);
					getContext().startActivity(intent);
				}
			});
		} else {
			title.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorBlack));
			title.setOnClickListener(null);
		}

		
		
		// 発売日
		date.setText(item.saleDate);

		// メーカー
		if (item.manufacturer.equals("")) {
			manufacturer.setText("-");
		} else {
			manufacturer.setText(item.manufacturer);
		}

		// 機種
		if (item.platform.equals("")) {
			platform.setText("-");
		} else {
			platform.setText(item.platform);
		}

		// 価格
		if (!item.price.equals("")) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			// Parses the price as a whole number and groups it by the default locale, e.g. "4980"
			// becomes "￥4,980" where commas group digits; a non-integer price throws
			// NumberFormatException.
			price.setText("\uffe5" + nf.format(Integer.parseInt(item.price)));
		} else {
			price.setText("");
		}


		// アラート登録ボタン
		if (item.available.equals("1")) {
			addButton.setVisibility(View.VISIBLE);
			addButton.setBackgroundResource(R.drawable.button_premium);
			
			if (addPanelType == 0) {
				// プレミアムユーザー限定の場合
				addButton.setText("アラート登録\n(プレミアムユーザー限定)");
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 1秒間連続クリックを禁止してからプレミアム画面表示
						disableViewTemporarily(1000L, v);

						// インテント
						Intent intent = new Intent(context, PremiumIndex.class);
						context.startActivity(intent);
					}
				});
				
			} else {
				// Re-enables the button in case an earlier bind of this cell disabled it.
				addButton.setEnabled(true);
				addButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 1秒間連続クリックを禁止してから登録オプション画面表示
						disableViewTemporarily(1000L, v);

						// インテント
						AddPanelParam param = new AddPanelParam();
						// The games panel passes the manufacturer where the DVD cell passes the
						// director, and this search index selects the panel's behaviour.
						param.searchIndex = "VideoGames";
						// Param fields not assigned here keep their initial values; the panel is
						// opened editable, with kindleEnable passed as the string "0".
						param.title = item.regTitle;
						param.manufacturer = item.manufacturer;
						param.option = item.alertOption;
						param.extraText = "";
						param.extraNote = "";
						param.keyword = safeSearchKeyword;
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
			addButton.setVisibility(View.INVISIBLE);
			addButton.setOnClickListener(null);
		}


		// 購入済みボタン(「購入済」「購入予定」)
		if (item.purchaseStatus.equals("buy")) {
			// "buy" and "plan" set label, background and black text; any other status changes only
			// the text colour to white.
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
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1秒間連続クリックを禁止してから購入登録パネル表示
				disableViewTemporarily(1000L, v);

				// Hands the position given to bindItem and the item's asin to the callback; what
				// happens next is up to the callback.
				purchaseChoiceCallback.onPurchaseChosen(position, item.asin);

			}
		});

		
		// Amazonボタン
		amazonButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				// 1秒間連続クリックを禁止してからアマゾン情報遷移
				disableViewTemporarily(1000L, v);

				// The web-target preference is read at click time: "internal" opens the URL in
				// InternalWeb, and any other value sends an ACTION_VIEW intent so the system picks
				// an app.
				if (AppPrefs.getWebTarget(context).equals("internal")) {
					Intent intent = new Intent(context, InternalWeb.class);
					intent.putExtra("url", item.url);
					context.startActivity(intent);
				} else {
					Uri uri = Uri.parse(item.url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
	    	}        		
		});

		
		// 楽天ボタン(取り扱いがあるもののみ)
		if (item.rakutenUrl.equals("")) {
			rakutenButton.setVisibility(View.INVISIBLE);
			rakutenButton.setOnClickListener(null);
		} else {
			rakutenButton.setVisibility(View.VISIBLE);
			rakutenButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 1秒間連続クリックを禁止してから楽天情報遷移
					disableViewTemporarily(1000L, v);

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


	/**
	 * Looks up the child views by id once inflation ends; the bind methods and click handlers rely
	 * on these fields being set.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// レイアウト定義の取得
		itemLayout = (RelativeLayout) findViewById(R.id.itemLayout);
		image = (ImageView) findViewById(R.id.img);
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		manufacturer = (TextView) findViewById(R.id.manufacturer);
		platform = (TextView) findViewById(R.id.platform);
		price = (TextView) findViewById(R.id.price);
		addButton = (Button) findViewById(R.id.addButton);
		purchaseButton = (Button) findViewById(R.id.purchaseButton);
		amazonButton = (Button) findViewById(R.id.amazon);
		rakutenButton = (Button) findViewById(R.id.rakuten);
		
	}

	// コールバックはここで利用せず
	public void setCallbacksBuy(BuyCallback buyCallback) {
		this.buyCallback = buyCallback;
	}

	public interface BuyCallback {
		
	}

	/**
	 * Replaces the listener used by the purchase button; the bind entry points call this after
	 * bindItem.
	 */
	public void setCallbacksPurchaseChoice(PurchaseChoiceCallback purchaseChoiceCallback) {
		this.purchaseChoiceCallback = purchaseChoiceCallback;
	}

	public interface PurchaseChoiceCallback {
		/**
		 * Receives the position passed to bindItem and the item's asin.
		 */
		void onPurchaseChosen(int position, String asin);
	}

	public void setCallbacksShowImageViewer(ImageViewerCallback imageViewerCallback) {
		this.imageViewerCallback = imageViewerCallback;
	}

	public interface ImageViewerCallback {
		void onShowImage(String url);
	}
	
}
