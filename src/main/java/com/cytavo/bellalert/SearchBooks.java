/*
 * Runs the book search form: onCreate fixes the search index and a starting genre node in one
 * SearchParam, then wires three text fields, the genre row, three help buttons and the search
 * button. The genre selection callbacks later overwrite only that parameter's node. The search tap
 * copies the typed text into the same object and hands it to SearchResult when at least one field
 * is non-empty; otherwise it shows an error dialog. browsenodeDialog is assigned only by the genre
 * row's tap handler, so both selection callbacks rely on that tap having come first.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import model.SearchParam;
import app.ui.AppPrefs;
import app.ui.BrowseNodeDatabase;

/**
 * 本の検索画面
 */
public class SearchBooks extends BaseDrawerActivity
	implements BrowseNodeDialogFragment.BrowseNodeListener,
			DialogBrowsenodeCellLayout.BrowsenodeSelectListener {
	// フィールド一覧
	/** ホストするアクティビティのコンテキスト */
	private Context hostContext;
	/** 検索パラメータ */
	private SearchParam searchParams;
	/** タイトル入力欄 */
	private EditText titleInput;
	/** 著者入力欄 */
	private EditText authorInput;
	/** 出版社入力欄 */
	private EditText publisherInput;
	/** ブラウズノード辞書 */
	private BrowseNodeDatabase genreLookup;
	/** ブラウズノードを選択するダイアログのフラグメント */
	private BrowseNodeDialogFragment browsenodeDialog;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 画面表示時の処理 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call below, or each lookup returns
		// null and the listener setup fails.
		setContentView(R.layout.search_books);
		// コンテキストを保存
		hostContext = this;
		// ツールバー
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.tool_bar);
		toolbar.setTitle("検索：本");
		setSupportActionBar(toolbar);
		// パラメータを準備
		searchParams = new SearchParam();
		// The index goes out with every search and also picks the genre table that getBreadcrumb
		// and the genre dialog read; it stays fixed for this screen, while the browse node set
		// next is only a starting value.
		searchParams.searchIndex = "Books";
		// 初期ブラウズノードを設定
		searchParams.browseNode = "465610";
		// ドロワーのセットアップ
		setupDrawer();
		// 　タイトル入力欄準備
		titleInput = (EditText) this.findViewById(R.id.title_input);
		// The same listener is repeated for all three fields: losing focus hides the soft keyboard
		// through the token of that field's window, and HIDE_NOT_ALWAYS leaves a keyboard opened
		// with SHOW_FORCED on screen.
		titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// フォーカスが外れた時
				if (hasFocus == false) {
					// 直ちにキーボード非表示
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// 著者入力欄準備
		authorInput = (EditText) this.findViewById(R.id.author_input);
		authorInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// フォーカスが外れた時
				if (hasFocus == false) {
					// 直ちにキーボード非表示
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// 出版社入力欄準備
		publisherInput = (EditText) this.findViewById(R.id.publisher_input);
		publisherInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// フォーカスが外れた時
				if (hasFocus == false) {
					// 直ちにキーボード非表示
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// ジャンルのレイアウト
		LinearLayout genreLayout = (LinearLayout) this.findViewById(R.id.genreLayout);
		// ジャンル辞書準備
		genreLookup = new BrowseNodeDatabase(this);
		// ブラウズノード(ジャンルID)からパンくずリストを取得して、ジャンル表示部分に表示
		TextView genreText = (TextView) this.findViewById(R.id.genreText);
		// getBreadcrumb turns the index and node into display text. An empty result hides both the
		// label and the row and attaches no click listener, so the genre dialog can then never
		// open and the starting node is searched unchanged.
		String breadcrumb = genreLookup.getBreadcrumb(searchParams.searchIndex, searchParams.browseNode);
		// パンくずリストが空なら
		if (breadcrumb.equals("")) {
			// 「ジャンル：」を表示しない
			((TextView) findViewById(R.id.genre)).setVisibility(View.GONE);
			// ジャンルのレイアウトも消す
			genreLayout.setVisibility(View.GONE);
		} else {
			// ジャンル表示部分にパンくずリストを表示
			genreText.setText(breadcrumb);
			// ジャンルのレイアウトをタップしたことへの対応準備
			genreLayout.setOnClickListener(new View.OnClickListener() {
				// Each tap builds a fresh fragment seeded with the current index and node, so
				// after a selection the dialog reopens at the chosen genre; the field is replaced
				// each time, and the callbacks act on the latest instance.
				public void onClick(View v) {
					// いらちタップ対応のための無効確保1秒
					disableTemporarily(1000L, v);
					// フラグメントとダイアログを準備
					browsenodeDialog = BrowseNodeDialogFragment.newInstance(searchParams.searchIndex,
							searchParams.browseNode);
					// フラグメント(ダイアログ)の表示
					browsenodeDialog.show(getFragmentManager(), "browsenodeDialog");
				}
			});
		}

		// ヘルプ：タイトル
		ImageButton titleQuestion = (ImageButton) this.findViewById(R.id.titleQuestion);
		// Each help button opens WebDocuments with a "url" extra made from the configured base URL
		// plus a help path for that field.
		titleQuestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// いらちタップ対応のための無効確保1秒
				disableTemporarily(1000L, v);
				// ウェブドキュメント
				Intent intent = new Intent(SearchBooks.this, WebDocuments.class);
				intent.putExtra("url", AppPrefs.getBaseUrl() + "/appapi_search/help/books/title/");
				startActivity(intent);
			}
		});
		// ヘルプ：著者
		ImageButton authorQuestion = (ImageButton) this.findViewById(R.id.authorQuestion);
		authorQuestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// いらちタップ対応のための無効確保1秒
				disableTemporarily(1000L, v);
				// ウェブドキュメント
				Intent intent = new Intent(SearchBooks.this, WebDocuments.class);
				intent.putExtra("url", AppPrefs.getBaseUrl() + "/appapi_search/help/books/author/");
				startActivity(intent);
			}
		});
		// ヘルプ：出版社
		ImageButton publisherQuestion = (ImageButton) this.findViewById(R.id.publisherQuestion);
		publisherQuestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// いらちタップ対応のための無効確保1秒
				disableTemporarily(1000L, v);
				// ウェブドキュメント
				Intent intent = new Intent(SearchBooks.this, WebDocuments.class);
				intent.putExtra("url", AppPrefs.getBaseUrl() + "/appapi_search/help/books/publisher/");
				startActivity(intent);
			}
		});
		// 「検索」ボタンをタップしたことに対応
		Button searchButton = (Button) this.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			// Reads all three fields again on every tap, so edits made after an earlier search are
			// picked up; the same SearchParam object is reused across searches.
			public void onClick(View v) {
				// いらちタップ対応のための無効確保1秒
				disableTemporarily(1000L, v);
				// 入力内容のうち、まずはタイトルから
				searchParams.title = titleInput.getText().toString();
				// 著者
				searchParams.author = authorInput.getText().toString();
				// 出版社
				searchParams.publisher = publisherInput.getText().toString();
				// タイトル、著者、出版社のうちのいずれかが指定されているか
				if ((searchParams.title.equals("")) && (searchParams.author.equals(""))
						&& (searchParams.publisher.equals(""))) {
					// 何も指定されていなければエラー
					MessageDialog dialog = new MessageDialog();
					// ダイアログに渡すメッセージ種別を設定
					Bundle args = new Bundle();
					// Only all three fields being exactly empty reaches this branch. For example,
					// title "" and author "abc" goes on to results, and a title of one space also
					// passes because nothing is trimmed.
					args.putString("title", "検索エラー");
					args.putString("message", "タイトル、著者、出版社のいずれかを入力して下さい");
					dialog.setArguments(args);
					dialog.show(getFragmentManager(), "searchErrorDialog");
				} else {
					// 検索結果へ行く
					Intent intent = new Intent(hostContext, SearchResult.class);
					// SearchResult receives the whole parameter object under the key "param",
					// carrying the fixed index, the current genre node and the three typed values.
					intent.putExtra("param", searchParams);
					hostContext.startActivity(intent);
				}
			}
		});
		updateBannerHeight();
	}

	/** オプションメニューの作成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Lets the base class fill the menu, then returns true so the menu is shown.
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/** オプションアイテムの選択対応 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/** 作成完了後の処理 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/** 再開時の処理 */
	@Override
	protected void onResume() {
		super.onResume();
		// Analyticsスクリーン設定
		analytics.setCurrentScreen(this, "検索:本", null);
		// The inherited request queue is started on every resume, after the analytics screen name
		// is recorded.
		requestQueue.start();
	}

	/**
	 * This callback and onNodeSelected below, one for each listener interface, do identical work.
	 * They store the new node so the next search uses it, rebuild the breadcrumb text, and call
	 * onDismiss on the dialog when getShowsDialog is true. Unlike onCreate, an empty breadcrumb
	 * here only blanks the text and leaves the row visible.
	 */
	@Override
	public void onBrowsenodeSelected(String nodeId) {
		// ブラウズノードを保存
		searchParams.browseNode = nodeId;
		// ジャンルをパンズリストに変換して表示し直し
		TextView genreText = (TextView) this.findViewById(R.id.genreText);
		// パンくずリストを取得
		String breadcrumb = genreLookup.getBreadcrumb(
				searchParams.searchIndex, searchParams.browseNode);
		// 表示
		genreText.setText(breadcrumb);
		// ダイアログ表示中なら
		if (browsenodeDialog.getShowsDialog() == true) {
			// ダイアログを閉じる
			browsenodeDialog.onDismiss(browsenodeDialog.getDialog());
		}
	}

	/**
	 * ブラウズノードが選択されたことへの対応
	 * 
	 * @param nodeId
	 *            通知されたブラウズノードID
	 */
	@Override
	public void onNodeSelected(String nodeId) {
		// ブラウズノードを保存
		searchParams.browseNode = nodeId;
		// ジャンルをパンズリストに変換して表示し直し
		TextView genreText = (TextView) this.findViewById(R.id.genreText);
		// パンくずリストを取得
		String breadcrumb = genreLookup.getBreadcrumb(
				searchParams.searchIndex, searchParams.browseNode);
		// 表示
		genreText.setText(breadcrumb);
		// ダイアログ表示中なら
		if (browsenodeDialog.getShowsDialog() == true) {
			// ダイアログを閉じる
			browsenodeDialog.onDismiss(browsenodeDialog.getDialog());
		}
	}
}
