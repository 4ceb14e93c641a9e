/*
 * Runs the DVD search form, built the same way as the other search screens but with four text
 * fields and a three-way format choice. onCreate fixes the search index and a starting genre node
 * in one SearchParam and selects the "all formats" button. The genre callbacks later replace only
 * that node. On each search tap the typed values and the chosen format are copied into the same
 * object, which goes to SearchResult unless every text field is empty. browsenodeDialog is set
 * only by the genre row's tap handler, so both selection callbacks rely on that tap having come
 * first.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import model.SearchParam;
import app.ui.BrowseNodeDatabase;

/**
 * DVDの検索画面
 */
public class SearchDvd extends BaseDrawerActivity
	implements BrowseNodeDialogFragment.BrowseNodeListener,
	DialogBrowsenodeCellLayout.BrowsenodeSelectListener {
	// フィールド一覧
	/** ホストするアクティビティのコンテキスト */
	private Context hostContext;
	/** 検索パラメータ */
	private SearchParam searchParams;
	/** タイトル */
	private EditText titleInput;
	/** 出演者入力欄 */
	private EditText actorInput;
	/** 監督入力欄 */
	private EditText directorInput;
	/** DVD形式ボタン */
	private RadioButton dvdFormatButton;
	/** Blu-ray形式ボタン */
	private RadioButton blurayFormatButton;
	/** 全ての形式ボタン */
	private RadioButton allFormatButton;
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
		// Must run before the findViewById calls below, which depend on this layout's IDs.
		setContentView(R.layout.search_dvd);
		// コンテキストを保存
		hostContext = this;
		// ツールバー
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.tool_bar);
		toolbar.setTitle("検索：DVD");
		setSupportActionBar(toolbar);
		// パラメータを準備
		searchParams = new SearchParam();
		// Fixed for this screen; it is sent with each search and selects the genre table used for
		// breadcrumbs and the dialog, while the node set next is only the starting genre.
		searchParams.searchIndex = "DVD";
		// ブラウズノード定数
		searchParams.browseNode = "562002";
		// ドロワーのセットアップ
		setupDrawer();
		// タイトル入力欄準備
		titleInput = (EditText) this.findViewById(R.id.title_input);
		// Every text field gets this same listener, which hides the soft keyboard as soon as the
		// field loses focus, using that field's window token.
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
		// 出演者入力欄準備
		actorInput = (EditText) this.findViewById(R.id.actor_input);
		actorInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// フォーカスが外れた時
				if (hasFocus == false) {
					// 直ちにキーボード非表示
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// 監督入力欄準備
		directorInput = (EditText) this.findViewById(R.id.director_input);
		directorInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// フォーカスが外れた時
				if (hasFocus == false) {
					// 直ちにキーボード非表示
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// DVD形式ボタンの取得
		dvdFormatButton = (RadioButton) this.findViewById(R.id.format_dvd);
		// Blu-rayボタンの取得
		blurayFormatButton = (RadioButton) this.findViewById(R.id.format_bluray);
		// 全てボタンの取得
		allFormatButton = (RadioButton) this.findViewById(R.id.format_all);
		// デフォルトは「全て」
		allFormatButton.setChecked(true);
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
		// An empty breadcrumb hides the genre label and row and attaches no click listener, so the
		// dialog cannot open and the starting node is searched unchanged.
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
				// A new fragment is created on every tap from the current index and node, so the
				// dialog opens at whatever genre was last chosen.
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
		// 「検索」ボタンをタップしたことに対応
		Button searchButton = (Button) this.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			// Reads every field again on each tap, so later edits replace the values left in
			// searchParams by an earlier search.
			public void onClick(View v) {
				// いらちタップ対応のための無効確保1秒
				disableTemporarily(1000L, v);
				// 入力内容のうち、まずはタイトルから
				searchParams.title = titleInput.getText().toString();
				// 出演者
				searchParams.actor = actorInput.getText().toString();
				// 監督
				searchParams.director = directorInput.getText().toString();
				// 出版社
				searchParams.publisher = publisherInput.getText().toString();

				// 形式の指定
				if (dvdFormatButton.isChecked()) {
					// The buttons are checked in order, so the first checked one decides. For
					// example, with only Blu-ray checked the format becomes "Blu-ray", and with
					// "all" it becomes the empty string. If none is checked, format keeps whatever
					// value it already had.
					searchParams.format = "DVD";
				} else if (blurayFormatButton.isChecked()) {
					searchParams.format = "Blu-ray";
				} else if (allFormatButton.isChecked()) {
					searchParams.format = "";
				}				
				// タイトル、出演者、監督、販売元のうちのいずれかが指定されているか
				if ((searchParams.title.equals("")) && (searchParams.actor.equals(""))
						&& (searchParams.director.equals("")) && (searchParams.publisher.equals(""))) {
					// 何も指定されていなければエラー
					MessageDialog dialog = new MessageDialog();
					// ダイアログに渡すメッセージ種別を設定
					Bundle args = new Bundle();
					// The format choice alone never counts as input: with all four text fields
					// empty this dialog shows even when DVD or Blu-ray is selected.
					args.putString("title", "検索エラー");
					args.putString("message", "タイトル、出演者、監督、販売元のいずれかを入力して下さい");
					dialog.setArguments(args);
					dialog.show(getFragmentManager(), "searchErrorDialog");
				} else {
					// 検索結果へ行く
					Intent intent = new Intent(hostContext, SearchResult.class);
					// The whole parameter object, including the format string, goes to
					// SearchResult under the key "param".
					intent.putExtra("param", searchParams);
					hostContext.startActivity(intent);
				}
			}
		});
		// Runs once the layout and all listeners are set up.
		updateBannerHeight();
	}

	/** オプションメニューの作成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The base class builds the menu; returning true keeps it displayed.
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
		analytics.setCurrentScreen(this, "検索:DVD", null);
		// Started again on every resume, after the screen name is sent to analytics.
		requestQueue.start();
	}

	/**
	 * Shared by both listener interfaces together with onNodeSelected below: it saves the node for
	 * the next search, recomputes and shows its breadcrumb, and calls onDismiss on the dialog when
	 * getShowsDialog is true. An empty breadcrumb here leaves the row visible with blank text.
	 */
	@Override
	public void onBrowsenodeSelected(String nodeId) {
		// ブラウズノードを保存
		searchParams.browseNode = nodeId;
		// ジャンルをパンズリストに変換して表示し直し
		TextView genreText = (TextView) this.findViewById(R.id.genreText);
		// パンくずリストを取得
		String breadcrumb = genreLookup.getBreadcrumb(searchParams.searchIndex, searchParams.browseNode);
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
		String breadcrumb = genreLookup.getBreadcrumb(searchParams.searchIndex, searchParams.browseNode);
		// 表示
		genreText.setText(breadcrumb);
		// ダイアログ表示中なら
		if (browsenodeDialog.getShowsDialog() == true) {
			// ダイアログを閉じる
			browsenodeDialog.onDismiss(browsenodeDialog.getDialog());
		}
	}
}
