/*
 * Feeds a list of mixed ResultItem rows, where each item's type string picks a cell layout and a
 * bind method. Row 0 is always a fixed spacer. The hosting AuthorTitleList, tab index and tab key
 * are injected through setters and passed to the cells when they are bound. The update methods
 * change items in the backing list and then call notifyDataSetChanged so visible rows rebind. Only
 * comic and ranobe rows are clickable.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import model.ResultItem;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter {
	private LayoutInflater	inflater;
	private int				resourceId;
	/**
	 * The same list handed to the ArrayAdapter superclass, so edits made through it show up
	 * through getItem and getCount.
	 */
	private ArrayList	 	items;
	private String tabKey;
	private AuthorTitleList authorTitleList;
	
	private int tabIndex;
	
	private boolean ready;
	public SearchResultAdapter(Context context,int resource, ArrayList objects){
		super(context,resource, objects);
		this.inflater =	(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = objects;
		this.resourceId = resource;
		this.ready = true;
	}
	
	/**
	 * Replaces the text of the item at position. It does not call notifyDataSetChanged, so the
	 * caller must refresh the view to show the change.
	 */
	public void setItemTextAt(int position, String message) {
		ResultItem item = (ResultItem)this.items.get(position);
		item.itemText = message;
		items.set(position, item);
	}
	
	/**
	 * Maps the item type to a layout resource. For example "cond" gives result_cell_cond, and any
	 * unlisted type, section headers included, gives section_header.
	 */
	private int getLayoutForItem(ResultItem item){
		if(item.type.equals("item")){
			return R.layout.result_cell_books;
		}else if(item.type.equals("cond")){
			return R.layout.result_cell_cond;
		}else if(item.type.equals("desc")){
			return R.layout.result_cell_desc_author;
		}else if(item.type.equals("add")){
			return R.layout.result_cell_add_author;
		}else if(item.type.equals("comic")){
			return R.layout.result_cell_comic_landing;
		}else if(item.type.equals("ranobe")){
			return R.layout.result_cell_ranobe_landing;
		}else if(item.type.equals("news")){
			return R.layout.news_list_item;
		}else if(item.type.equals("tab")){
			return R.layout.author_title_list_tab;
		}else if(item.type.equals("newsEnd")){
			return R.layout.author_title_list_news_end;
		}else{
			return  R.layout.section_header;
		}
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		// Position 0 always becomes a freshly inflated 55-high spacer and ignores convertView, so
		// whatever item sits at index 0 is never drawn.
		if(position == 0){
			XlistSpacerLayout layout = (XlistSpacerLayout) inflater.inflate(R.layout.xlist_spacer_item, null);
			layout.setSpacerHeight(55);
			return layout;
		}
		ResultItem item = (ResultItem)this.getItem(position);
		int layout = getLayoutForItem(item);
		
		// Books cells are used only once authorTitleList is set. If it is null, the book layout
		// matches no later branch and the item falls through to bindSectionHeader.
		if( layout == R.layout.result_cell_books && authorTitleList != null ){
			// bindBooksCell inflates author_title_list_item rather than the layout id it is
			// passed.
			AuthorTitleListCellLayout cellBooks = (AuthorTitleListCellLayout) bindBooksCell(item, layout, convertView, position, authorTitleList);
			cellBooks.setCallbacksShowImageViewer(authorTitleList);
			return cellBooks;
		}else if( layout == R.layout.result_cell_cond ){
			return bindCondCell(item, layout, convertView);
		}else if( layout == R.layout.result_cell_desc_author ){
			return bindDescriptionCell(item, layout, convertView);
		}else if(layout == R.layout.result_cell_add_author){
			return bindAddAuthorCell(item, layout, convertView);
		}else if( layout == R.layout.result_cell_comic_landing ){
			return bindComicLandingCell(item, layout, convertView, position);
		}else if( layout == R.layout.result_cell_ranobe_landing ){
			return bindRanobeLandingCell(item, layout, convertView, position);
		}else if( layout == R.layout.news_list_item ){
			// News cells receive the hosting list for image viewing even when that list is null.
			NewsListItemCellLayout cellNews = (NewsListItemCellLayout) bindNewsCell(item, layout, convertView);
			cellNews.setCallbacksShowImageViewer(this.authorTitleList);
			return cellNews;
		}else if( layout == R.layout.author_title_list_tab ){
			return bindTabCell(layout, convertView);
		}else if( layout == R.layout.author_title_list_news_end ){
			return bindNewsEndCell(item, layout, convertView);
		}
		else{
			return bindSectionHeader(item, layout, convertView);
		}
	}
	
	@Override
	public boolean isEnabled(int position){
		// The spacer row is never enabled, and other rows are enabled only for type "comic" or
		// "ranobe".
		if( position == 0 ) return false;
		ResultItem item = (ResultItem)this.getItem(position);
		return item.type.equals("comic") || item.type.equals("ranobe");
	}
	
	private View bindDescriptionCell(ResultItem item,int layout, View convertView){
		ResultCellLayoutDescriptionAuthor cell = null;
		// A recycled view is reused only when its view id equals the layout resource id passed in.
		// Otherwise a new cell is inflated, and the same test is repeated in each bind method.
		if ( convertView == null || convertView.getId() != layout ) {
	    	cell = (ResultCellLayoutDescriptionAuthor) inflater.inflate(R.layout.result_cell_desc_author,null);
        }else{
        	cell = (ResultCellLayoutDescriptionAuthor) convertView;
        }
		cell.updateAuthorDescription(item.title);
		return cell;
	}
	
	private View bindCondCell(ResultItem item,int layout, View convertView){
		ResultCellLayoutCond cell = null;
		if ( convertView == null || convertView.getId() != layout ) {
	    	cell = (ResultCellLayoutCond) inflater.inflate(R.layout.result_cell_cond,null);
        }else{
        	cell = (ResultCellLayoutCond) convertView;
        }
		
		cell.bind(item);
		return cell;
	}
	
	private View bindAddAuthorCell(ResultItem item,int layout, View convertView){
		ResultCellLayoutAddAuthor cell = null;
		if ( convertView == null || convertView.getId() != layout ) {
	    	cell = (ResultCellLayoutAddAuthor) inflater.inflate(R.layout.result_cell_add_author,null);
        }else{
        	cell = (ResultCellLayoutAddAuthor) convertView;
        }
		// The cell gets the hosting list before binding, then binds with the fixed "Books" and "1"
		// arguments.
		cell.setActivity(authorTitleList);
		cell.bindAuthor(item, "Books", "1");
		return cell;
	}
	
	private View bindRanobeLandingCell(ResultItem item, int layout, View convertView, int position){
		ResultCellRanobeLanding cell = null;
		if ( convertView == null || convertView.getId() != layout ) {
	    	cell = (ResultCellRanobeLanding) inflater.inflate(R.layout.result_cell_ranobe_landing,null);
        }else{
        	cell = (ResultCellRanobeLanding) convertView;
        }
		cell.bindWithTitleList(item, authorTitleList);
		return cell;
	}
	
	private View bindComicLandingCell(ResultItem item, int layout, View convertView, int position ){
		ResultCellComicLanding cell = null;
		if ( convertView == null || convertView.getId() != layout ) {
	    	cell = (ResultCellComicLanding) inflater.inflate(R.layout.result_cell_comic_landing,null);
        }else{
        	cell = (ResultCellComicLanding) convertView;
        }
		cell.bindAuthorList(item, authorTitleList);
		return cell;
	}
	
	private View bindBooksCell(ResultItem item,int layout, View convertView, int position, AuthorTitleList activity){
		AuthorTitleListCellLayout cellBooks = null;
		if ( convertView == null || convertView.getId() != layout ) {
			cellBooks = (AuthorTitleListCellLayout) inflater.inflate(R.layout.author_title_list_item,null);
        }else{
        	cellBooks = (AuthorTitleListCellLayout) convertView;
        }
		// The current tab index goes to each book cell, and the hosting list serves as both the
		// bind context and the buy callback.
		cellBooks.bind(item, "Books", position, activity, this.tabIndex );
		cellBooks.setCallbacksBuy(activity);
		return cellBooks;
	}
	
	private View bindNewsCell(ResultItem item, int layout, View convertView){
		NewsListItemCellLayout cell = null;
		if ( convertView == null || convertView.getId() != layout ) {
			cell = (NewsListItemCellLayout) inflater.inflate(R.layout.news_list_item,null);
        }else{
        	cell = (NewsListItemCellLayout) convertView;
        }
		cell.bindEntry(item);
		return cell;
	}
	
	private View bindNewsEndCell(ResultItem item, int layout, View convertView ){
		AuthorTitleListNewsEndCellLayout cell = null;
		if ( convertView == null || convertView.getId() != layout ) {
			cell = (AuthorTitleListNewsEndCellLayout) inflater.inflate(R.layout.author_title_list_news_end,null);
        }else{
        	cell = (AuthorTitleListNewsEndCellLayout) convertView;
        }
		cell.bindItem(item);
		return cell;
	}
	
	private View bindTabCell(int layout, View convertView ){
		AuthorTitleListTabCellLayout cell = null;
		if ( convertView == null || convertView.getId() != layout ) {
			cell = (AuthorTitleListTabCellLayout) inflater.inflate(R.layout.author_title_list_tab,null);
        }else{
        	cell = (AuthorTitleListTabCellLayout) convertView;
        }
		// The tab cell is told which tab key is selected and receives the hosting list; both come
		// from the setters, so they should be set before this row is drawn.
		cell.selectTab(this.tabKey, this.authorTitleList);
		return cell;
	}
	
	private View bindSectionHeader(ResultItem item, int layout, View convertView){
		SectionHeader section = null;
        if (convertView == null || convertView.getId() != layout) {
	    	section = (SectionHeader) inflater.inflate(R.layout.section_header,null);
        } else {
	        section = (SectionHeader) convertView;
        }
        
        section.setTitle(item.title);
        // The header colour is chosen by comparing the title text with string resources. A title
        // equal to the comic header gets the comic background and white text, and any title
        // matching none of the three gets the separator background and black text.
        if( item.title.equals(this.getContext().getResources().getString(R.string.search_result_header_page_comic))){
        	section.setBgColor(this.getContext().getResources().getColor(R.color.baColorComic));
        	section.setTextColor(this.getContext().getResources().getColor(R.color.baColorWhite));
        }
        else if( item.title.equals(this.getContext().getResources().getString(R.string.search_result_header_page_ranobe))){
        	section.setBgColor(this.getContext().getResources().getColor(R.color.baColorRanobe));
        	section.setTextColor(this.getContext().getResources().getColor(R.color.baColorWhite));
        }
        else if( item.title.equals(this.getContext().getResources().getString(R.string.search_result_header_page_movie))){
        	section.setBgColor(this.getContext().getResources().getColor(R.color.baColorMovie));
        	section.setTextColor(this.getContext().getResources().getColor(R.color.baColorWhite));
        }
        else {
        	section.setBgColor(this.getContext().getResources().getColor(R.color.baColorListSeparator));
        	section.setTextColor(this.getContext().getResources().getColor(R.color.baColorBlack));
        }
        return section;
	}
	
	/**
	 * Only the first "add" item is updated. A type of "Books" sets booksReminderId, and any other
	 * type, for example "Kindle", sets kindleReminderId. The list is refreshed even when no add
	 * item exists.
	 */
	public void setAddAuthorStatus(String message, String type){
		for(int i=0; i < this.items.size(); i++ ){
			ResultItem item = (ResultItem)this.items.get(i);
			if(item.type.equals("add")){
				if(type.equals("Books")) item.booksReminderId = message;
				else item.kindleReminderId = message;
				break;
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Marks both reminder ids as "done" on the first comic item whose id matches titleId. Items of
	 * other types with the same id are skipped.
	 */
	public void markComicDone(String titleId){
		for(int i=0; i < this.items.size(); i++ ){
			ResultItem item = (ResultItem)this.items.get(i);
			if(item.type.equals("comic")){
				if(item.id.equals(titleId)){
					item.booksReminderId = "done";
					item.kindleReminderId = "done";
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Same as markComicDone, but only items of type "ranobe" are searched.
	 */
	public void markRanobeDone(String titleId){
		for(int i=0; i < this.items.size(); i++ ){
			ResultItem item = (ResultItem)this.items.get(i);
			if(item.type.equals("ranobe")){
				if(item.id.equals(titleId)){
					item.booksReminderId = "done";
					item.kindleReminderId = "done";
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Shared with book, add-author, landing, news and tab cells as they are bound, so it should be
	 * set before the list is shown.
	 */
	public void setAuthorTitleList(AuthorTitleList list){
		this.authorTitleList = list;
	}

	public void setTabIndex(int index){
		this.tabIndex = index;
	}
	
	public void setTabKey(String key){
		this.tabKey = key;
	}
	
	public String getTabKey(){
		return this.tabKey;
	}
}
