/*
 * Draws the slide menu from SlideMenuItem objects: items whose kind is "section" become colored
 * headers, and all other items become menu cells that fill themselves through bindItem. The item's
 * key picks the header colors. home gets baColorBlack text on its own background, and the five
 * category keys get white text on their own colors. Headers with any other key keep the colors
 * from their layout.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.R;
import com.cytavo.bellalert.SlideMenuFragmentCellLayout;
import com.cytavo.bellalert.SlideMenuHeader;

import java.util.List;

import v7.SlideMenuItem;

public class SlideMenuAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private Context context;

    public SlideMenuAdapter(Context context, int layout, List items) {
        super(context, layout, items);
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // 項目を取得
        SlideMenuItem item = (SlideMenuItem)this.getItem( position );
        // セクションを表示するための設定
        if( item.kind.equals("section") ) {
            SlideMenuHeader view = null;
            // A recycled view is reused only when its view id equals the header layout's resource
            // id; otherwise a new header is inflated.
            if( convertView != null && convertView.getId() == R.layout.slide_menu_header ) {
                view = (SlideMenuHeader) convertView;
            } else {
                view = (SlideMenuHeader) this.inflater.inflate( R.layout.slide_menu_header, null );
            }
            view.setTitle( item.title );
            // White is looked up once and shared by all five category headers below.
            int textColor = this.context.getResources().getColor(R.color.baColorWhite);
            // The key checks are separate ifs, but the keys are distinct strings, so at most one
            // of them applies.
            if(item.key.equals("home")){
                view.setBgColor(this.context.getResources().getColor(R.color.baColorSetting));
                view.setTxtColor(this.context.getResources().getColor(R.color.baColorBlack));
            }
            if(item.key.equals("comic")){
                view.setBgColor(this.context.getResources().getColor(R.color.baColorComic));
                view.setTxtColor(textColor);
            }
            if(item.key.equals("ranobe")){
                view.setBgColor(this.context.getResources().getColor(R.color.baColorRanobe));
                view.setTxtColor(textColor);
            }
            if(item.key.equals("movie")){
                view.setBgColor(this.context.getResources().getColor(R.color.baColorMovie));
                view.setTxtColor(textColor);
            }
            if(item.key.equals("search")){
                view.setBgColor(this.context.getResources().getColor(R.color.baColorSearch));
                view.setTxtColor(textColor);
            }
            if(item.key.equals("alert")){
                view.setBgColor(this.context.getResources().getColor(R.color.baColorAlert));
                view.setTxtColor(textColor);
            }
            return view;
        }
        // 項目を表示するための設定
        SlideMenuFragmentCellLayout view = null;
        // Menu cells follow the same reuse rule, compared against the cell layout's resource id.
        if( convertView != null && convertView.getId() == R.layout.slide_menu_cell) {
            view = (SlideMenuFragmentCellLayout)convertView;
        } else {
            view = (SlideMenuFragmentCellLayout)inflater.inflate( R.layout.slide_menu_cell, null );
        }
        view.bindItem( item );
        return view;
    }
}
