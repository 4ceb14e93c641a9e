/*
 * Adapts a list of month strings to a list view. The first row is a disabled spacer of height 85,
 * and every other row is a MovieOpendateMonthListCellLayout bound to its string, with the last row
 * flagged as the footer.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.MovieOpendateMonthListCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.List;

public class OpendateMonthAdapter extends ArrayAdapter {
  
  private LayoutInflater inflater;
  private int layoutId;
  
  public OpendateMonthAdapter(Context context, int layoutId, List items) {
    super(context, layoutId, items);
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.layoutId = layoutId;
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
    
    // The spacer is inflated fresh on every call and never reuses convertView.
    if(position == 0) {
      XlistSpacerLayout layout = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
      layout.setSpacerHeight(85);
      return layout;
    }


    MovieOpendateMonthListCellLayout view = null;

    // A recycled view is reused only when its id matches the month cell layout id. Otherwise a new
    // cell is inflated from layoutId.
    if ((convertView == null) || convertView.getId() != R.layout.movie_opendate_month_list_item) {
      view = (MovieOpendateMonthListCellLayout) inflater.inflate(layoutId, null);
    } else {
      view = (MovieOpendateMonthListCellLayout) convertView;
    }
    
    boolean isFooter = false;
    // Only the final position counts as the footer; with 12 rows that is position 11.
    if(getCount() == position + 1) {
      isFooter = true;
    }    
    
    view.bind((String)getItem(position), isFooter);
    return view;
  }
  
  public boolean isEnabled(int position) {
    if(position == 0) {
      return false;
    }
    else {
      return true;
    }
  }

}
