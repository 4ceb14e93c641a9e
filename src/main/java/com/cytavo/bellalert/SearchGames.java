/*
 * Runs the video game search form: onCreate sets a fixed search index and a starting genre node in
 * one SearchParam, then wires a title field, a manufacturer field, the genre row and the search
 * button. The genre dialog callbacks replace only the node. The search tap copies both fields into
 * the same object and opens SearchResult, or shows an error dialog when both are empty.
 * browsenodeDialog is assigned only when the genre row is tapped, so the selection callbacks rely
 * on that tap having come first.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import model.SearchParam;
import app.ui.BrowseNodeDatabase;

/**
 * ゲームの検索画面
 */
public class SearchGames extends BaseDrawerActivity
	implements BrowseNodeDialogFragment.BrowseNodeListener,
	DialogBrowsenodeCellLayout.BrowsenodeSelectListener {
	// フィールド一覧
	/** ホストするアクティビティのコンテキスト */
	private Context hostContext;
	/** 検索パラメータ */
	private SearchParam searchParams;
	/** 商品名入力欄 */
	private EditText titleInput;
	/** メーカー入力欄 */
	private EditText manufacturerInput;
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
		// Must come first, since every findViewById below reads this layout.
		setContentView(R.layout.search_games);
		// コンテキストを保存
		hostContext = this;
		// ツールバー
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.tool_bar);
		toolbar.setTitle("検索：ゲーム");
		setSupportActionBar(toolbar);
		// パラメータを準備
		searchParams = new SearchParam();
		// Sent with each search and used as the genre table for breadcrumbs and the dialog; the
		// node set next is only where genre selection starts.
		searchParams.searchIndex = "VideoGames";
		// 初期ブラウズノードを設定
		searchParams.browseNode = "637872";
		// ドロワーのセットアップ
		setupDrawer();
		// 　商品名入力欄準備
		titleInput = (EditText) this.findViewById(R.id.title_input);
		// Both fields use this same listener, which hides the soft keyboard once the field loses
		// focus.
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
		// メーカー入力欄準備
		manufacturerInput = (EditText) this.findViewById(R.id.manufacturer_input);
		manufacturerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
		// An empty breadcrumb hides the label and row and attaches no tap handler, so the dialog
		// cannot be opened and the starting node is used for every search.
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
				// A new fragment is built on each tap from the current index and node, so the
				// dialog opens at the most recently chosen genre.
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
			// Both fields are read again on each tap, so edits after an earlier search replace the
			// old values in the reused object.
			public void onClick(View v) {
				// いらちタップ対応のための無効確保1秒
				disableTemporarily(1000L, v);
				// 入力内容のうち、まずはタイトルから
				searchParams.title = titleInput.getText().toString();
				// メーカー
				searchParams.manufacturer = manufacturerInput.getText().toString();
				// タイトルまたはメーカーが指定されているか
				if ((searchParams.title.equals("")) && (searchParams.manufacturer.equals(""))) {
					// 何も指定されていなければエラー
					MessageDialog dialog = new MessageDialog();
					// ダイアログに渡すメッセージ種別を設定
					Bundle args = new Bundle();
					// Reached only when title and manufacturer are both exactly empty; a single
					// space in either field passes, since no trimming is done.
					args.putString("title", "検索エラー");
					args.putString("message", "タイトル、メーカーのいずれかを入力して下さい");
					dialog.setArguments(args);
					dialog.show(getFragmentManager(), "searchErrorDialog");
				} else {
					// 検索結果へ行く
					Intent intent = new Intent(hostContext, SearchResult.class);
					// SearchResult receives the whole object under the key "param": index, current
					// node, title and manufacturer.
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
		super.onCreateOptionsMenu(menu);
		// The base class fills the menu; returning true keeps it shown.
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
		analytics.setCurrentScreen(this, "検索:ゲーム", null);
		// Restarted on every resume, after the analytics screen name is set.
		requestQueue.start();
	}

	/**
	 * Does the same work as onNodeSelected below, one for each listener interface: it stores the
	 * node, refreshes the breadcrumb text and calls onDismiss on the dialog when getShowsDialog is
	 * true.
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
