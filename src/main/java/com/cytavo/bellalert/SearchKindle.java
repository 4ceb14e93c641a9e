package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * Kindle本の検索画面: the books search form on the Kindle store (title, author, publisher and a
 * genre under the Kindle root node). SearchMusic is the same form with other fields: it overrides
 * prepareForm and readForm.
 */
public class SearchKindle extends BaseDrawerActivity
	implements BrowseNodeDialogFragment.BrowseNodeListener,
			DialogBrowsenodeCellLayout.BrowsenodeSelectListener {
	/** 検索パラメータ */
	protected SearchParam searchParams;
	/** ツールバーとAnalyticsの画面名 */
	protected String screenName;
	private EditText titleInput;
	private EditText authorInput;
	private EditText publisherInput;
	/** ブラウズノード辞書 */
	private BrowseNodeDatabase genreLookup;
	private BrowseNodeDialogFragment browsenodeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before prepareForm, which writes into it. An override of prepareForm must
		// also set screenName, because the toolbar title reads it next.
		searchParams = new SearchParam();
		prepareForm();
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.tool_bar);
		toolbar.setTitle("検索：" + screenName);
		setSupportActionBar(toolbar);
		setupDrawer();
		// Must be created before prepareGenreRow, which queries it.
		genreLookup = new BrowseNodeDatabase(this);
		prepareGenreRow();
		Button searchButton = (Button) this.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disableTemporarily(1000L, v);
				String message = readForm();
				// An empty message means the form is valid.
				if (!message.equals("")) {
					MessageDialog dialog = new MessageDialog();
					Bundle args = new Bundle();
					args.putString("title", "検索エラー");
					args.putString("message", message);
					dialog.setArguments(args);
					dialog.show(getFragmentManager(), "searchErrorDialog");
				} else {
					Intent intent = new Intent(SearchKindle.this, SearchResult.class);
					// The whole SearchParam travels as an intent extra.
					intent.putExtra("param", searchParams);
					startActivity(intent);
				}
			}
		});
		updateBannerHeight();
	}

	/** Sets the layout, the index and root node of the search, and the input fields. */
	protected void prepareForm() {
		setContentView(R.layout.search_kindle);
		screenName = "Kindle";
		searchParams.searchIndex = "KindleStore";
		// The starting genre; onNodeSelected replaces it when the user picks another one.
		searchParams.browseNode = "2275256051";
		titleInput = prepareInput(R.id.title_input);
		authorInput = prepareInput(R.id.author_input);
		publisherInput = prepareInput(R.id.publisher_input);
	}

	/** Copies the fields into searchParams; returns the error message when every field is empty. */
	protected String readForm() {
		searchParams.title = titleInput.getText().toString();
		searchParams.author = authorInput.getText().toString();
		searchParams.publisher = publisherInput.getText().toString();
		// One filled field is enough, and a field holding only spaces counts as filled.
		if (searchParams.title.equals("") && searchParams.author.equals("")
				&& searchParams.publisher.equals("")) {
			return "タイトル、著者、出版社のいずれかを入力して下さい";
		}
		return "";
	}

	/** Hides the keyboard when the field loses focus, as the other search forms do. */
	protected EditText prepareInput(int id) {
		EditText input = (EditText) this.findViewById(id);
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		return input;
	}

	/** The genre row shows the breadcrumb of the node and opens the genre dialog; no breadcrumb hides it. */
	private void prepareGenreRow() {
		LinearLayout genreLayout = (LinearLayout) this.findViewById(R.id.genreLayout);
		String breadcrumb = genreLookup.getBreadcrumb(searchParams.searchIndex, searchParams.browseNode);
		// With no breadcrumb the label and the row are hidden, so no genre dialog can open and
		// browseNode keeps its initial value.
		if (breadcrumb.equals("")) {
			((TextView) findViewById(R.id.genre)).setVisibility(View.GONE);
			genreLayout.setVisibility(View.GONE);
			return;
		}
		((TextView) this.findViewById(R.id.genreText)).setText(breadcrumb);
		genreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disableTemporarily(1000L, v);
				browsenodeDialog = BrowseNodeDialogFragment.newInstance(searchParams.searchIndex,
						searchParams.browseNode);
				browsenodeDialog.show(getFragmentManager(), "browsenodeDialog");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		analytics.setCurrentScreen(this, "検索:" + screenName, null);
		requestQueue.start();
	}

	@Override
	public void onBrowsenodeSelected(String nodeId) {
		// Both listener interfaces lead to the same handling.
		onNodeSelected(nodeId);
	}

	@Override
	public void onNodeSelected(String nodeId) {
		searchParams.browseNode = nodeId;
		((TextView) this.findViewById(R.id.genreText)).setText(
				genreLookup.getBreadcrumb(searchParams.searchIndex, searchParams.browseNode));
		// Closes the genre dialog after a choice, but only while it is still showing as a dialog.
		if (browsenodeDialog != null && browsenodeDialog.getShowsDialog()) {
			browsenodeDialog.onDismiss(browsenodeDialog.getDialog());
		}
	}
}
