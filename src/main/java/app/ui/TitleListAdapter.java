/*
 * Adapts MovieTitleItem objects to a list view. Position 0 is a disabled spacer of height 55,
 * items whose id is "header" become SectionHeader rows, and the rest become
 * MovieTitleListCellLayout cells. Each cell is bound together with the MovieOpendateTitleList
 * given to setTitleList. markItemDone edits an item in the same list the adapter was built on and
 * then refreshes the view.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.MovieOpendateTitleList;
import com.cytavo.bellalert.MovieTitleListCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.SectionHeader;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.List;

public class TitleListAdapter extends ArrayAdapter {
  private LayoutInflater inflater;
  private int layoutId;
  private List items;
  private MovieOpendateTitleList titleList;
  
  public TitleListAdapter(Context context, int layoutId, List items) {
    super(context, layoutId, items);
    this.items = items;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.layoutId = layoutId;
  }
  
  public void setTitleList(MovieOpendateTitleList titleList) {
    this.titleList = titleList;
  }
  
  /**
   * Marks only the first item whose id equals key as done. When nothing matches, the list is still
   * refreshed, and every item must have a non-null id.
   */
  public void markItemDone(String key) {
    for(int i=0; i<items.size(); i++) {
      MovieTitleItem current = (MovieTitleItem)items.get(i);
      
      if(current.id.equals(key)) {
        current.status = "done";
        break;
      }
    }
    
    this.notifyDataSetChanged();
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
    
    if(position == 0) {
      XlistSpacerLayout layout = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
      layout.setSpacerHeight(55);
      return layout;
    }

    MovieTitleItem item = (MovieTitleItem)getItem(position);

    
    // Header rows reuse convertView only when its id matches the section header layout.
    if(item.id.equals("header")) {
      SectionHeader sectionHeader = null;

      if ((convertView == null) || convertView.getId() != R.layout.section_header) {
        sectionHeader = (SectionHeader) inflater.inflate(R.layout.section_header, null);
      } else {
        sectionHeader = (SectionHeader) convertView;
      }
      
      sectionHeader.setTitle(item.title);
      return sectionHeader;
    }
    
    MovieTitleListCellLayout view = null;

    // Cells reuse convertView only when its id matches the title cell layout id.
    if ((convertView == null) || convertView.getId() != R.layout.movie_titlelist_item) {
      view = (MovieTitleListCellLayout) inflater.inflate(layoutId, null);
    } else {
      view = (MovieTitleListCellLayout) convertView;
    }
    
    // The last position is flagged as the footer; with 10 rows that is position 9.
    boolean isFooter = false;
    if(getCount() == position + 1) {
      isFooter = true;
    }
    
    view.bindItemForOpendate(item, titleList, isFooter);
    return view;
  }
  
  public boolean isEnabled(int position) {
    if(position == 0) {
      // is spacer
      return false;
    }
    
    // Only a header at position 1 is disabled. Header rows further down stay enabled.
    if(position == 1) {
      MovieTitleItem item = (MovieTitleItem)getItem(position);
      if(item != null) {
        if(item.id.equals("header")) {
          return false;
        }
      }      
    }
    
    return true;
  }

}
