/*
 * Turns a list of ResultItem rows into Android list row views for the search result screen. For
 * each row, getView asks resolveLayoutId for a layout resource id, using the item's type string
 * and, for type "item", the adapter's searchTerm. It then hands the item to the one builder for
 * that layout. Each builder reuses the recycled view only when that view's id equals the layout
 * id, otherwise inflates a new cell, and then binds it. The SearchResult given through
 * setSearchResult feeds the product, landing and header builders, so it must be set before the
 * list draws. Other public methods edit rows in place or change state that later binds read.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import model.ResultItem;

public class SearchResultAdapter2 extends ArrayAdapter implements SearchResult.PurchaseMarks
{
    /**
     * The same list handed to the ArrayAdapter constructor, so in-place edits made here are what
     * getItem returns and what getView draws.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * Passed to the product and Add cells, and also used by getView as the product group that
     * picks which product layout an "item" row gets.
     */
    private String searchTerm;
    /**
     * Passed to each product cell when it binds. updateQueryTag replaces it, which affects only
     * rows bound after that call.
     */
    private String queryTag;
    /**
     * Read only by getDescriptionView when a description cell binds. It starts true,
     * collapseDescription clears it and updateQueryTag sets it again.
     */
    private boolean descriptionExpanded;
    /**
     * Null until setSearchResult is called. The section header builder calls getResources on it,
     * so a header drawn before it is set throws.
     */
    private SearchResult searchResult;
    /**
     * Stays 0 until setColumns is called, and every product and Add cell receives whatever value
     * it holds at bind time.
     */
    private int columns;

    /**
     * textViewResourceId is only forwarded to ArrayAdapter; every row view here comes from the
     * inflater and one of the explicit cell layouts.
     */
    public SearchResultAdapter2(Context context, int textViewResourceId, ArrayList aUsers, String aSearchTerm, String aQueryTag)
    {
        super(context, textViewResourceId, aUsers);

        items = aUsers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchTerm = aSearchTerm;
        queryTag = aQueryTag;
        // Descriptions start expanded, so the first description cell draws open until
        // collapseDescription runs.
        descriptionExpanded = true;
    }

    /**
     * Builds the Add row and binds it with searchTerm and the current column count; the item
     * itself goes to bindAddButton unchanged.
     */
    private View getAddCellView(ResultItem aResultItem, int aResourceCode, View aConvertView)
    {
        View v;
        ResultCellLayoutAdd cellLayout;

        // A recycled view is reused only if its view id equals the requested layout id; any other
        // recycled view, or none, leads to a fresh inflate. The same test guards each builder in
        // this class.
        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellLayoutAdd) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutAdd) inflater.inflate(R.layout.result_cell_add, null);
        }

        cellLayout.bindAddButton(aResultItem, searchTerm, "0", columns);

        v = cellLayout;

        return (v);
    }

    private View getAuthorLandingView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellAuthorLanding cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellAuthorLanding) aConvertView;
        } else {
            cellLayout = (ResultCellAuthorLanding) inflater.inflate(R.layout.result_cell_author_landing, null);
        }

        // The author landing cell gets the whole SearchResult, so searchResult must already be
        // set.
        cellLayout.bind(aResultItem, searchResult);

        v = cellLayout;

        return (v);
    }

    /**
     * Binds a Books row with the search term, row position, query tag and column count. It then
     * points both the image-viewer and buy callbacks at searchResult, so taps on the cell reach
     * that object.
     */
    private View getBooksView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellLayoutBooks cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellLayoutBooks) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutBooks) inflater.inflate(R.layout.result_cell_books, null);
        }

        cellLayout.bindSearchResult(aResultItem, searchTerm, "0", aPosition, searchResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchResult);
        cellLayout.setCallbacksBuy(searchResult);

        v = cellLayout;

        return (v);
    }

    private View getComicLandingView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellComicLanding cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellComicLanding) aConvertView;
        } else {
            cellLayout = (ResultCellComicLanding) inflater.inflate(R.layout.result_cell_comic_landing, null);
        }

        cellLayout.bindSearchResult(aResultItem, searchResult);

        v = cellLayout;

        return (v);
    }

    /**
     * Shows the item's title as description text, expanded or collapsed according to
     * descriptionExpanded at the moment of binding.
     */
    private View getDescriptionView(ResultItem aResultItem, int aResourceCode, View aConvertView)
    {
        View v;
        ResultCellLayoutDescription cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellLayoutDescription) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutDescription) inflater.inflate(R.layout.result_cell_desc, null);
        }

        cellLayout.updateDescription(aResultItem.title, descriptionExpanded);

        v = cellLayout;

        return (v);
    }

    private View getDvdView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellLayoutDvd cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellLayoutDvd) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutDvd) inflater.inflate(R.layout.result_cell_dvd, null);
        }

        cellLayout.bindSearchResult(aResultItem, aPosition, searchResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchResult);
        cellLayout.setCallbacksBuy(searchResult);

        v = cellLayout;

        return (v);
    }

    private View getGamesView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellLayoutGames cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode) {
            cellLayout = (ResultCellLayoutGames) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutGames) inflater.inflate(R.layout.result_cell_games, null);
        }

        cellLayout.bindSearchResult(aResultItem, aPosition, searchResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchResult);
        cellLayout.setCallbacksBuy(searchResult);

        v = cellLayout;

        return (v);
    }

    /**
     * Kindle rows use the Books cell class with a separate layout. Because the reuse test compares
     * against the kindle layout id, a recycled Books cell is not reused for a Kindle row.
     */
    private View getKindleView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellLayoutBooks cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellLayoutBooks) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutBooks) inflater.inflate(R.layout.result_cell_kindle, null);
        }

        cellLayout.bindSearchResult(aResultItem, searchTerm, "0", aPosition, searchResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchResult);
        cellLayout.setCallbacksBuy(searchResult);

        v = cellLayout;

        return (v);
    }

    private View getMovieLandingView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellMovieLanding cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellMovieLanding) aConvertView;
        } else {
            cellLayout = (ResultCellMovieLanding) inflater.inflate(R.layout.result_cell_movie_landing, null);
        }

        cellLayout.bind(aResultItem, searchResult);

        v = cellLayout;

        return (v);
    }

    private View getMusicView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellLayoutMusic cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode) {
            cellLayout = (ResultCellLayoutMusic) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutMusic) inflater.inflate(R.layout.result_cell_music, null);
        }

        cellLayout.bindSearchResult(aResultItem, aPosition, searchResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchResult);
        cellLayout.setCallbacksBuy(searchResult);

        v = cellLayout;

        return (v);
    }

    private View getRanobeLandingView(ResultItem aResultItem, int aResourceCode, View aConvertView, int aPosition)
    {
        View v;
        ResultCellRanobeLanding cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellRanobeLanding) aConvertView;
        } else {
            cellLayout = (ResultCellRanobeLanding) inflater.inflate(R.layout.result_cell_ranobe_landing, null);
        }

        cellLayout.bindWithResult(aResultItem, searchResult);

        v = cellLayout;

        return (v);
    }

    /**
     * Sets the header title and picks colors by comparing the title with three localized header
     * strings.
     */
    private View getSectionHeaderView(ResultItem aResultItem, int aResourceCode, View aConvertView)
    {
        View v;
        SectionHeader sectionHeader;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            sectionHeader = (SectionHeader) aConvertView;
        } else {
            sectionHeader = (SectionHeader) inflater.inflate(R.layout.section_header, null);
        }

        sectionHeader.setTitle(aResultItem.title);

        // The match is exact and case-sensitive against the current locale's strings. A title
        // equal to the comic, ranobe or movie header gets that category's background with white
        // text.
        if (aResultItem.title.equals(searchResult.getResources().getString(R.string.search_result_header_page_comic))) {
            sectionHeader.setBgColor(searchResult.getResources().getColor(R.color.baColorComic));
            sectionHeader.setTextColor(searchResult.getResources().getColor(R.color.baColorWhite));
        } else if (aResultItem.title.equals(searchResult.getResources().getString(R.string.search_result_header_page_ranobe))) {
            sectionHeader.setBgColor(searchResult.getResources().getColor(R.color.baColorRanobe));
            sectionHeader.setTextColor(searchResult.getResources().getColor(R.color.baColorWhite));
        } else if (aResultItem.title.equals(searchResult.getResources().getString(R.string.search_result_header_page_movie))) {
            sectionHeader.setBgColor(searchResult.getResources().getColor(R.color.baColorMovie));
            sectionHeader.setTextColor(searchResult.getResources().getColor(R.color.baColorWhite));
        } else {
            // Any other title, including ordinary section names, gets the separator background
            // with black text.
            sectionHeader.setBgColor(searchResult.getResources().getColor(R.color.baColorListSeparator));
            sectionHeader.setTextColor(searchResult.getResources().getColor(R.color.baColorBlack));
        }

        v = sectionHeader;

        return (v);
    }

    /**
     * Maps a row to a layout resource id. Type "item" branches on aProductGroup: for example "DVD"
     * gives result_cell_dvd, while any unlisted group such as "Toys" falls back to
     * result_cell_games. Other recognised types map one to one, and any unknown type becomes
     * section_header. Both strings must be non-null because equals is called on them.
     */
    private int resolveLayoutId(ResultItem aResultItem, String aProductGroup)
    {
        int layoutId;

        if (aResultItem.type.equals("item")) {
            if (aProductGroup.equals("Books")) {
                layoutId = R.layout.result_cell_books;
            } else if (aProductGroup.equals("KindleStore")) {
                layoutId = R.layout.result_cell_kindle;
            } else if (aProductGroup.equals("DVD")) {
                layoutId = R.layout.result_cell_dvd;
            } else if (aProductGroup.equals("Music")) {
                layoutId = R.layout.result_cell_music;
            } else {
                layoutId = R.layout.result_cell_games;
            }
        } else if (aResultItem.type.equals("cond")) {
            layoutId = R.layout.result_cell_cond;
        } else if (aResultItem.type.equals("desc")) {
            layoutId = R.layout.result_cell_desc;
        } else if (aResultItem.type.equals("add")) {
            layoutId = R.layout.result_cell_add;
        } else if (aResultItem.type.equals("comic")) {
            layoutId = R.layout.result_cell_comic_landing;
        } else if (aResultItem.type.equals("ranobe")) {
            layoutId = R.layout.result_cell_ranobe_landing;
        } else if (aResultItem.type.equals("author")) {
            layoutId = R.layout.result_cell_author_landing;
        } else if (aResultItem.type.equals("movie")) {
            layoutId = R.layout.result_cell_movie_landing;
        } else {
            layoutId = R.layout.section_header;
        }

        return (layoutId);
    }

    /**
     * This only flips the flag; nothing is redrawn until the list asks for views again.
     */
    public void collapseDescription()
    {
        this.descriptionExpanded = false;
    }

    /**
     * A new query tag also reopens the description, so the next description bind draws expanded.
     */
    public void updateQueryTag(String aQueryTag)
    {
        this.queryTag = aQueryTag;
        this.descriptionExpanded = true;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list. It does not call
     * notifyDataSetChanged, so the caller must refresh the list for the new title to appear.
     */
    public void setItemTitle(String aTitle, int aIndex)
    {
        ResultItem tmpItem;

        tmpItem = (ResultItem) items.get(aIndex);

        tmpItem.title = aTitle;

        // The item was already changed in place; setting the same reference back leaves the list
        // contents as they are.
        items.set(aIndex, tmpItem);
    }

    /**
     * Stores aExtra as the row's purchaseStatus. Like setItemTitle, it neither range-checks the
     * index nor refreshes the list.
     */
    public void setItemExtra(int aIndex, String aExtra)
    {
        ResultItem tmpItem;

        tmpItem = (ResultItem) items.get(aIndex);

        tmpItem.purchaseStatus = aExtra;

        items.set(aIndex, tmpItem);
    }

    /**
     * Scans from the top for the first "comic" row whose id equals aArrayKey and sets both of its
     * reminder ids to "done". Later rows with the same id are left untouched.
     */
    public void markComicDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("comic")) && (item.id.equals(aArrayKey))) {
                item.booksReminderId = "done";
                item.kindleReminderId = "done";
                break;
            }
        }

        // The list is refreshed even when no row matched, so a call with an unknown key still
        // causes a redraw.
        this.notifyDataSetChanged();
    }

    /**
     * Same scan and marking as markComicDone, limited to "ranobe" rows.
     */
    public void markRanobeDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("ranobe")) && (item.id.equals(aArrayKey))) {
                item.booksReminderId = "done";
                item.kindleReminderId = "done";
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Same scan and marking as markComicDone, limited to "author" rows.
     */
    public void markAuthorDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("author")) && (item.id.equals(aArrayKey))) {
                item.booksReminderId = "done";
                item.kindleReminderId = "done";
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Movie rows track state in reminderId, not in the books and Kindle reminder ids.
     */
    public void markMovieDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("movie")) && (item.id.equals(aArrayKey))) {
                item.reminderId = "done";
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Checks the resolved layout id against each cell kind in turn and returns the first builder
     * that matches. Ids with no builder of their own, such as section_header and result_cell_cond,
     * fall through to the last branch.
     */
    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        ResultItem item;
        int layoutId;
        XlistSpacerLayout spacerLayout;

        item = (ResultItem) getItem(aPosition);

        // searchTerm stands in as the product group here, so every "item" row in one adapter gets
        // the same product layout.
        layoutId = resolveLayoutId(item, searchTerm);

        // 商品 Books
        if (layoutId == R.layout.result_cell_books) {
            return (getBooksView(item, layoutId, aConvertView, aPosition));
        }

        // 商品 KindleStore
        if (layoutId == R.layout.result_cell_kindle) {
            return (getKindleView(item, layoutId, aConvertView, aPosition));
        }

        // 商品 DVD
        if (layoutId == R.layout.result_cell_dvd) {
            return (getDvdView(item, layoutId, aConvertView, aPosition));
        }

        // 商品 Music
        if (layoutId == R.layout.result_cell_music) {
            return (getMusicView(item, layoutId, aConvertView, aPosition));
        }

        // 商品 Games
        if (layoutId == R.layout.result_cell_games) {
            return (getGamesView(item, layoutId, aConvertView, aPosition));
        }

        // 説明セル desc
        if (layoutId == R.layout.result_cell_desc) {
                return (getDescriptionView(item, layoutId, aConvertView));
        }

        // Add セル
        if (layoutId == R.layout.result_cell_add) {
            return (getAddCellView(item, layoutId, aConvertView));
        }

        // 漫画ランディングセル
        if (layoutId == R.layout.result_cell_comic_landing) {
            return (getComicLandingView(item, layoutId, aConvertView, aPosition));
        }

        // ラノベランディングセル
        if (layoutId == R.layout.result_cell_ranobe_landing) {
            return (getRanobeLandingView(item, layoutId, aConvertView, aPosition));
        }

        // 作者ランディングセル
        if (layoutId == R.layout.result_cell_author_landing) {
            return (getAuthorLandingView(item, layoutId, aConvertView, aPosition));
        }

        // 映画ランディングセル
        if (layoutId == R.layout.result_cell_movie_landing) {
            return (getMovieLandingView(item, layoutId, aConvertView, aPosition));
        }

        // セクションヘッダー
        if (items.size() == aPosition + 1) {
            // The spacer is inflated on every call and never taken from the recycled view.
            spacerLayout = (XlistSpacerLayout) inflater.inflate(R.layout.xlist_spacer_item, null);
            spacerLayout.setSpacerHeight(50);
            return (spacerLayout);
        } else {
            return (getSectionHeaderView(item, layoutId, aConvertView));
        }
    }

    /**
     * Decides which rows respond to taps: never the first row, and otherwise only comic, ranobe,
     * author and movie landing rows.
     */
    @Override
    public boolean isEnabled(int position)
    {
        ResultItem item;

        // Position 0 is rejected before its item is read, whatever its type.
        if (position == 0) {
            return (false);
        }

        item = (ResultItem) getItem(position);

        if ((item.type.equals("comic")) || (item.type.equals("ranobe")) || (item.type.equals("author"))
                || (item.type.equals("movie"))) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * Must be called before rows are drawn, because the product, landing and header builders all
     * pass or dereference this object.
     */
    public void setSearchResult(SearchResult aSearchResult)
    {
        this.searchResult = aSearchResult;
    }

    /**
     * Sets the column count passed to cells bound from then on; rows already on screen keep the
     * old value until they rebind.
     */
    public void setColumns(int aColumns)
    {
        this.columns = aColumns;
    }

}
