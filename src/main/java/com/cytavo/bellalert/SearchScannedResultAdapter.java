/*
 * Turns a list of ResultItem rows into Android list row views for the scanned-result screen, using
 * SearchScannedResult as its data and callback target. getView resolves a layout resource id from
 * the item's type string, and for type "item" from searchTerm. It then returns the matching
 * product, description or Add builder. Every other id is drawn as a section header, or as a spacer
 * when it is the last row. Builders reuse a recycled view only when its id equals the layout id.
 * The mark…Done and setItemExtra methods change rows in the shared list in place.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import model.ResultItem;

public class SearchScannedResultAdapter extends ArrayAdapter implements SearchResult.PurchaseMarks
{
    /**
     * The same list given to the ArrayAdapter constructor, so changes made through this reference
     * are the rows that getView draws.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * Bound into the product and Add cells, and also compared as the product group when choosing
     * the layout for "item" rows.
     */
    private String searchTerm;
    private String queryTag;
    /**
     * Starts true and is never changed by any method here, so description cells always bind
     * expanded.
     */
    private boolean descriptionExpanded;
    /**
     * Null until setSearchScannedResult is called. Product cells bind against it and the header
     * builder reads its resources, so it must be set first.
     */
    private SearchScannedResult searchScannedResult;
    /**
     * Stays 0 until setColumns is called, and product and Add cells receive whatever value it
     * holds at bind time.
     */
    private int columns;

    public SearchScannedResultAdapter(Context context, int textViewResourceId, ArrayList aUsers, String aSearchTerm, String aQueryTag)
    {
        super(context, textViewResourceId, aUsers);

        items = aUsers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchTerm = aSearchTerm;
        queryTag = aQueryTag;
        descriptionExpanded = true;
    }

    /**
     * Builds the Add row, binding the search term and current column count.
     */
    private View getAddCellView(ResultItem aResultItem, int aResourceCode, View aConvertView)
    {
        View v;
        ResultCellLayoutAdd cellLayout;

        // Reuse happens only when the recycled view's id equals the layout id; otherwise a new
        // cell is inflated. Every builder in this class uses the same test.
        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellLayoutAdd) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutAdd) inflater.inflate(R.layout.result_cell_add, null);
        }

        cellLayout.bindAddButton(aResultItem, searchTerm, "0", columns);

        v = cellLayout;

        return (v);
    }

    /**
     * Binds a Books row through bindScannedResult and points its image-viewer and buy callbacks at
     * searchScannedResult.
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

        cellLayout.bindScannedResult(aResultItem, searchTerm, "0", aPosition, searchScannedResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchScannedResult);
        cellLayout.setCallbacksBuy(searchScannedResult);

        v = cellLayout;

        return (v);
    }

    private View getDescriptionView(ResultItem aResultItem, int aResourceCode, View aConvertView)
    {
        View v;
        ResultCellLayoutDescription cellLayout;

        if (aConvertView != null && aConvertView.getId() == aResourceCode)  {
            cellLayout = (ResultCellLayoutDescription) aConvertView;
        } else {
            cellLayout = (ResultCellLayoutDescription) inflater.inflate(R.layout.result_cell_desc, null);
        }

        // Uses the item's title as the description text; the expanded flag is always true in this
        // adapter.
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

        cellLayout.bindScannedResult(aResultItem, aPosition, searchScannedResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchScannedResult);
        cellLayout.setCallbacksBuy(searchScannedResult);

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

        cellLayout.bindScannedResult(aResultItem, aPosition, searchScannedResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchScannedResult);
        cellLayout.setCallbacksBuy(searchScannedResult);

        v = cellLayout;

        return (v);
    }

    /**
     * Kindle rows reuse the Books cell class with their own layout, and the layout-id reuse test
     * keeps the two kinds apart.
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

        cellLayout.bindScannedResult(aResultItem, searchTerm, "0", aPosition, searchScannedResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchScannedResult);
        cellLayout.setCallbacksBuy(searchScannedResult);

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

        cellLayout.bindScannedResult(aResultItem, aPosition, searchScannedResult, queryTag, columns);
        cellLayout.setCallbacksShowImageViewer(searchScannedResult);
        cellLayout.setCallbacksBuy(searchScannedResult);

        v = cellLayout;

        return (v);
    }

    /**
     * Titles that exactly equal the localized comic, ranobe or movie header strings get that
     * category's background with white text. Every other title gets the separator background with
     * black text.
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

        if (aResultItem.title.equals(searchScannedResult.getResources().getString(R.string.search_result_header_page_comic))) {
            sectionHeader.setBgColor(searchScannedResult.getResources().getColor(R.color.baColorComic));
            sectionHeader.setTextColor(searchScannedResult.getResources().getColor(R.color.baColorWhite));
        } else if (aResultItem.title.equals(searchScannedResult.getResources().getString(R.string.search_result_header_page_ranobe))) {
            sectionHeader.setBgColor(searchScannedResult.getResources().getColor(R.color.baColorRanobe));
            sectionHeader.setTextColor(searchScannedResult.getResources().getColor(R.color.baColorWhite));
        } else if (aResultItem.title.equals(searchScannedResult.getResources().getString(R.string.search_result_header_page_movie))) {
            sectionHeader.setBgColor(searchScannedResult.getResources().getColor(R.color.baColorMovie));
            sectionHeader.setTextColor(searchScannedResult.getResources().getColor(R.color.baColorWhite));
        } else {
            sectionHeader.setBgColor(searchScannedResult.getResources().getColor(R.color.baColorListSeparator));
            sectionHeader.setTextColor(searchScannedResult.getResources().getColor(R.color.baColorBlack));
        }

        v = sectionHeader;

        return (v);
    }

    /**
     * For type "item" the product group picks the layout: "Books", "KindleStore", "DVD" and
     * "Music" each have one, and anything else, for example "Toys", gets result_cell_games. Other
     * known types map one to one, and unknown types give section_header.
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
     * Writes aExtra into the row's purchaseStatus in place. It throws for an out-of-range index
     * and does not refresh the list.
     */
    public void setItemExtra(int aIndex, String aExtra)
    {
        ResultItem tmpItem;

        tmpItem = (ResultItem) items.get(aIndex);

        tmpItem.purchaseStatus = aExtra;

        items.set(aIndex, tmpItem);
    }

    /**
     * Marks the first "comic" row whose id equals aArrayKey by setting both status and subStatus
     * to "done", then stops scanning.
     */
    public void markComicDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("comic")) && (item.id.equals(aArrayKey))) {
                item.status = "done";
                item.subStatus = "done";
                break;
            }
        }

        // The redraw is requested whether or not a row matched.
        this.notifyDataSetChanged();
    }

    /**
     * Same first-match marking as markComicDone, limited to "ranobe" rows.
     */
    public void markRanobeDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("ranobe")) && (item.id.equals(aArrayKey))) {
                item.status = "done";
                item.subStatus = "done";
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Same first-match marking as markComicDone, limited to "author" rows.
     */
    public void markAuthorDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("author")) && (item.id.equals(aArrayKey))) {
                item.status = "done";
                item.subStatus = "done";
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Movie rows record completion in movieStatus only, leaving status and subStatus as they were.
     */
    public void markMovieDone(String aArrayKey)
    {
        ResultItem item;

        for (int i = 0; i < items.size(); i++) {
            item = (ResultItem) items.get(i);

            if ((item.type.equals("movie")) && (item.id.equals(aArrayKey))) {
                item.movieStatus = "done";
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Only product, description and Add layouts have builders here. Landing, cond and section
     * header ids all reach the final branch, and are drawn as section headers titled with the
     * item's title.
     */
    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        ResultItem item;
        int layoutId;
        XlistSpacerLayout spacerLayout;

        item = (ResultItem) getItem(aPosition);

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

        // セクションヘッダー
        if (items.size() == aPosition + 1) {
            spacerLayout = (XlistSpacerLayout) inflater.inflate(R.layout.xlist_spacer_item, null);
            spacerLayout.setSpacerHeight(50);
            return (spacerLayout);
        } else {
            return (getSectionHeaderView(item, layoutId, aConvertView));
        }
    }

    /**
     * Position 0 is never tappable. After that, only rows typed comic, ranobe, author or movie
     * report as enabled.
     */
    @Override
    public boolean isEnabled(int position)
    {
        ResultItem item;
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
     * Call this before the list draws, since most builders pass this object to their cells and
     * header colors come from its resources.
     */
    public void setSearchScannedResult(SearchScannedResult aSearchScannedResult)
    {
        this.searchScannedResult = aSearchScannedResult;
    }

    /**
     * Changes the column count for cells bound after the call.
     */
    public void setColumns(int aColumns)
    {
        this.columns = aColumns;
    }

}
