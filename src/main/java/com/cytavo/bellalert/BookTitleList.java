/*
 * Shows the book titles for one initial and one category in a scrolling list, and tints the
 * toolbar and reorders the slide menu to match the category. onCreate reads the "initial" and
 * "category" extras and builds an adapter over the items list. It then posts an InitialListLoader
 * load to this thread's queue, so the load runs only after onCreate has returned. Tapping a row
 * opens a landing screen for that title. A row's add button reaches onAddPanelRequested, which
 * starts AddPanel with a request code chosen by category, and onActivityResult uses that code to
 * have the adapter mark the registered title. Submitting the search box opens SearchResult with
 * the query as a title search.
 */
package com.cytavo.bellalert;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import app.ui.AddPanelParam;
import app.ui.BookTitleAdapter2;
import app.ui.BookTitleItem;
import app.ui.InitialListLoader;
import model.SearchParam;

import java.util.ArrayList;

/** 頭文字別の書籍タイトル一覧画面 */
public class BookTitleList extends BaseDrawerActivity
implements SearchView.OnQueryTextListener,
	BookTitleListCellLayout.AddPanelCallback
{
	/**
	 * Read from the launching intent's "initial" extra; it forms the toolbar title and the
	 * analytics screen name, and is the key passed to the loader.
	 */
	private String initial;
	/**
	 * Read from the intent and dereferenced without a null check by equals and switch, so the
	 * extra must be present; branches here test for "comic", and the toolbar switch also tests for
	 * "ranobe".
	 */
	private String category;
    private MenuItem searchMenuItem;
	private SearchView searchView;
	/**
	 * The adapter is built over this list and then filled through the loader; this activity does
	 * not add to it itself.
	 */
	private ArrayList<BookTitleItem> items = new ArrayList<BookTitleItem>();
	private BookTitleAdapter2 adapter;
	/**
	 * Taken back from the FragmentManager by its "slidemenu" tag when one exists, so recreating
	 * the activity does not add a second menu fragment.
	 */
	private SlideMenuSelectableFragment slideMenuFragment;
	
    @Override
    public void onAddPanelRequested(AddPanelParam param) {
    	// Request code 110 is used for comic and 111 for every other category; onActivityResult
    	// accepts both, so they must stay in step.
    	Intent intent = new Intent(appContext, AddPanel.class);
    	intent.putExtra("param",  param);
    	intent.putExtra("kindleEnable", "1");
    	
    	// アラート登録を起動する
    	// 登録したかどうかを知るためにカテゴリー別のrequestCodeを使う
    	if (category.equals("comic")) {
        	startActivityForResult(intent, 110);
    	} else {
        	startActivityForResult(intent, 111);
    	}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
		// アラート登録から戻った時
		if (requestCode == 110 ||
				requestCode == 111) {
			// 登録した場合だけ
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK return is read; the masterId that AddPanel puts back tells the
				// adapter which row to mark.
				String result_masterId = "";
				Bundle extras = intent.getExtras();
	        	if (extras != null) {
	        		result_masterId = extras.getString("masterId");
	        		adapter.markDone(result_masterId);
	        	}
			}
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_titlelist);

        // Both values come from the launching intent; later code needs category to be non-null.
        initial = (String) getIntent().getSerializableExtra("initial");
        category = (String) getIntent().getSerializableExtra("category");

        /** メニューフラグメントをフレームにセットする */
		FragmentManager fragManager = getFragmentManager();
		// 初回起動時だけ生成する
		slideMenuFragment = (SlideMenuSelectableFragment) fragManager.findFragmentByTag("slidemenu");
		// commitNow applies the transaction at once, so the fragment is in place before the
		// rebuildMenu calls below.
		if (slideMenuFragment == null) {
			slideMenuFragment = new SlideMenuSelectableFragment();
			fragManager.beginTransaction()
					.replace(R.id.slidemenu, slideMenuFragment, "slidemenu").commitNow();;
		}

        // ツールバーを生成
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("タイトル：" + initial);
        toolbar.setTitleTextColor(getResources().getColor(R.color.baColorWhite));
        
        // Any category other than "comic" or "ranobe" keeps the layout's toolbar colour and the
        // default menu order.
        switch(category) {
        	case "comic" :
                toolbar.setBackgroundColor(getResources().getColor(R.color.baColorComic));
				slideMenuFragment.rebuildMenuComicFirst();
				break;
        	case "ranobe" :
                toolbar.setBackgroundColor(getResources().getColor(R.color.baColorRanobe));
				slideMenuFragment.rebuildMenuRanobeFirst();
        		break;
        }
        setSupportActionBar(toolbar);
        
        adjustLayoutMargins();
        
        // The adapter receives this activity and the category through setSearchText before the
        // list is attached.
        adapter = new BookTitleAdapter2(this, R.layout.book_titlelist_item, items);
		adapter.setTitleList(this);
		adapter.setSearchText(category);

        listView = (ObservableListView) findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item comes from the adapter by position; comic opens ComicLanding, any
                // other category opens RanobeLanding, and both receive the item's id and title.
                BookTitleItem item = (BookTitleItem) adapter.getItem(position);

				if (category.equals("comic")) {
					Intent intent = new Intent(BookTitleList.this, ComicLanding.class);
					intent.putExtra("id", item.id);
					intent.putExtra("title", item.title);
					startActivity(intent);
				} else {
					Intent intent = new Intent(BookTitleList.this, RanobeLanding.class);
					intent.putExtra("id", item.id);
					intent.putExtra("title", item.title);
					startActivity(intent);
				}
            }
        });

        // リストのスクロールに合わせてツールバーを動かす
        listView.setScrollViewCallbacks(this);

    	// The Handler belongs to the thread that runs onCreate; posting defers the network load
    	// until after setupDrawer and the rest of the setup have finished.
    	Handler thisHandler = new Handler();
    	// 読み込みクラスを起動
		final InitialListLoader loader = new InitialListLoader(this, requestQueue, adapter);
		
		thisHandler.post(new Runnable() {
			@Override
			public void run() {
				loader.load(initial, category);
			}
		});
		
		setupDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The search item is built in code, not inflated from a menu resource, and its action view
    	// is the SearchView created below.
    	searchMenuItem = menu.add("Search");
		searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
    	searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    	searchView = new SearchView(this);  // ここでは空のインスタンスを作るだけなのでリソースの引数不要
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(Html.fromHtml("<font color = #d9d9d9>タイトルを検索</font>"));

		// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		// 検索ボックス文字色を白にする部分
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		// The framework's search text field is looked up by its resource name at runtime, and its
		// text is then set to white.
		TextView textView = searchView.findViewById(id);
		textView.setTextColor(Color.WHITE);
		// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
		
		searchMenuItem.setActionView(searchView);
    			
        super.onCreateOptionsMenu(menu);

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    // Enterを押したときの挙動だけ扱う
    @Override
	public boolean onQueryTextChange(String newText) {
    	// Keystrokes are ignored, and returning true marks them as handled, so nothing happens
    	// until the query is submitted.
    	return true;
 	}
    
    @Override
    public boolean onQueryTextSubmit(String query) {
		// Focus is cleared before the query is checked, so an empty submit also leaves the box.
		searchView.clearFocus();
		
    	// An empty query does nothing else. Otherwise a title-only search is built: one fixed
    	// browse node per category, blank author and publisher, and item page "1" so the results
    	// start at the first page.
    	if (!query.equals("")) {
			SearchParam param = new SearchParam();
			param.searchIndex = "Books";
			if (category.equals("comic")) {
				param.browseNode = "466280";
			} else {
				param.browseNode = "465610";
			}
			param.title = query;
			param.author = "";
			param.publisher = "";
			param.itemPage = "1";

			Intent intent = new Intent(this, SearchResult.class);
			// Started through appContext rather than this activity; FLAG_ACTIVITY_NEW_TASK lets a
			// context that is not an Activity start it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra("param", param);
			
			appContext.startActivity(intent);
		}
		// Returning false leaves the SearchView's own submit handling in place after this method.
		return false;
	}    
    
    @Override
    protected void onResume() {
		super.onResume();
		
		// Worked example: category "comic" with initial "あ" gives "コミック:タイトル一覧:あ"; any other
		// category gives a name that begins "ノベル". It is reported on every resume.
		String screenTitle = "";
		if (category.equals("comic")) {
			screenTitle = "コミック";
		} else {
			screenTitle = "ノベル";
		}
		screenTitle += ":タイトル一覧:" + initial;
		
		analytics.setCurrentScreen(this, screenTitle, null);
	}
    
}
