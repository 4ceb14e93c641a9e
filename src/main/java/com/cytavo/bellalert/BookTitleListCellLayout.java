/*
 * One row of a title list: it shows a title coloured by its status, marks series that have ended,
 * and has an add button that builds an AddPanelParam from the row's item and hands it to whichever
 * AddPanelCallback was registered. The child views are looked up once in onFinishInflate, so a
 * bind may only happen after inflation. The three bindTo methods differ only in the type of
 * activity they register as the callback. Rows are reused, so bindCell sets the text colour,
 * colour filter, enabled state, listener and end-space visibility again on every bind.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.AddPanelParam;
import app.ui.BookTitleItem;
import app.ui.ThrottledLinearLayout;

/** 書籍タイトル一覧の1行分 */
public class BookTitleListCellLayout extends
        ThrottledLinearLayout {

	Context context;

	TextView titleView;
	ImageButton addButton;
	View endSpace;

    /***********
     * コンストラクタ
     * 
     ***********/
	public BookTitleListCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        
		this.context = context;
	}

	private void bindCell(final BookTitleItem item, final String category, final boolean showEndSpace) {
        // The tag holds the item id as a string.
        addButton.setTag(String.valueOf(item.id));
        
        // 状態に応じてタイトルに色をつける
        if (item.status.equals("calc") && item.closed.equals("0")) {
        	// Order of checks: "calc" is coloured only while closed is "0", so a closed "calc"
        	// item falls through to black, as does any unknown status.
        	titleView.setTextColor(getResources().getColor(R.color.baColorCalculated));
        } else if(item.status.equals("next")) {
        	titleView.setTextColor(getResources().getColor(R.color.baColorScheduled));
        } else if(item.status.equals("today")) {
        	titleView.setTextColor(getResources().getColor(R.color.baColorToday));
        } else {
        	titleView.setTextColor(Color.BLACK);
        }
        
        if (item.closed.equals("1")) {
        	titleView.setText(item.title + "(連載終了)");
        } else {
            titleView.setText(item.title);
        }

        // The button stays enabled whatever the reminder state; an existing reminder only greys
        // the icon.
        addButton.setEnabled(true);
        
        // The grey filter goes on when either reminder id is non-empty; both empty clears any
        // filter a reused row still has.
        if (item.booksReminderId.equals("") &&
        		item.kindleReminderId.equals("")) {
        	addButton.setColorFilter(null);
        } else {
        	addButton.setColorFilter(getResources().getColor(R.color.baColorDisabled));
        }
        
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttled through the inherited disableForDelay before the parameters are built.
                disableForDelay(1000, v);

    			AddPanelParam param = new AddPanelParam();
    			param.searchIndex = "Books";
    			param.asin = item.asin;
    			param.title = item.title;
    			param.author = item.author;
    			param.publisher = item.publisher;
    			param.optionFlag = "0";
    			// Only comic uses the item's own browse node; every other category uses one fixed
    			// node.
    			if (category.equals("comic")){
    				param.browseNode = item.browseNode;
    			} else {
    				param.browseNode = "465610";
    			}
    			param.source = category;
    			param.masterId = item.id;
    			param.releaseDate = item.booksReminderId;
    			param.releaseInfo = item.kindleReminderId;

    			// callbacks is read when the button is tapped, not when the row is bound, so the
    			// registration done after bindCell still applies; a cell never bound through a
    			// bindTo method has a null callback here.
    			callbacks.onAddPanelRequested(param);
            }
        });

        // 最後のエントリーは余白を作る
        if (showEndSpace) {
            endSpace.setVisibility(View.VISIBLE);
        } else {
            endSpace.setVisibility(View.GONE);
        }
	}

	/***********
	 * 初期一覧用セットアップ
	 *
	 ***********/
	public void bindToBookTitleList(BookTitleItem item, String category, BookTitleList activity, boolean isLastItem) {
		// The activity is registered after the cell is bound; BookTitleList answers by starting
		// AddPanel with a request code chosen by category.
		bindCell(item, category, isLastItem);
		this.setCallbacksOpenAlertPanel(activity);
	}

	/***********
	 * コミック雑誌別タイトル一覧用セットアップ
	 *
	 ***********/
	public void bindToComicMagazineList(BookTitleItem item, String category, ComicMagazineTitleList activity, boolean isLastItem) {
		bindCell(item, category, isLastItem);
		this.setCallbacksOpenAlertPanel(activity);
	}

	/***********
	 * ラノベレーベル別タイトル一覧用セットアップ
	 *
	 ***********/
	public void bindToRanobeLabelList(BookTitleItem item, String category, RanobeLabelTitleList activity, boolean isLastItem) {
		bindCell(item, category, isLastItem);
		this.setCallbacksOpenAlertPanel(activity);
	}

	/** タッチイベント用 */
    public interface AddPanelCallback {
        public void onAddPanelRequested(AddPanelParam param);
    }
	
    /**
     * Set only through setCallbacksOpenAlertPanel.
     */
    private AddPanelCallback callbacks;
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // bindCell uses these views without null checks, so the layout must contain all three ids.
        this.titleView = (TextView) findViewById(R.id.title);
        this.addButton = (ImageButton) findViewById(R.id.addButton);
        this.endSpace = findViewById(R.id.endSpace);
    }

    public void setCallbacksOpenAlertPanel(AddPanelCallback callbacks) {
        this.callbacks = callbacks;
    }
}
