/*
 * Feeds a search-result list where row 0 is a header holding the search form and every later row
 * is one result item. Callers set the category and the field strings through the setters, then
 * setItems replaces the rows. getView reads these fields each time the header is drawn, so a
 * setter takes effect at the next redraw. The category picks one of five header layouts and
 * decides which fields that header gets. Item rows also receive the category, their position, the
 * search object and a last-row flag.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.AlertRegpurchaseSearch;
import com.cytavo.bellalert.AlertRegpurchaseSearchBookCellLayout;
import com.cytavo.bellalert.AlertRegpurchaseSearchDvdCellLayout;
import com.cytavo.bellalert.AlertRegpurchaseSearchElectronicsCellLayout;
import com.cytavo.bellalert.AlertRegpurchaseSearchGameCellLayout;
import com.cytavo.bellalert.AlertRegpurchaseSearchItemCellLayout;
import com.cytavo.bellalert.AlertRegpurchaseSearchMusicCellLayout;
import com.cytavo.bellalert.R;

import java.util.ArrayList;
import java.util.List;

import model.TitleItem;

public class AlertRegpurchaseSearchAdapter extends ArrayAdapter {

    /**
     * Unlike the other strings, category is not set in the constructor, and a switch on a null
     * String throws NullPointerException, so setCategory must run before the header row is drawn.
     */
    private String category; //検索カテゴリ
    private String keyword; //キーワード
    private String director; //監督
    private String author; //作家
    private String actor; //出演
    private String artist; //アーティスト
    private String publisher; //出版社
    private String studio; //制作会社
    private String platform; //ハード
    private AlertRegpurchaseSearch search;

    private LayoutInflater inflater;
    private List items;

    /**
     * The field strings start as empty strings rather than null, so a header drawn before any
     * setter runs gets "" for each field; textViewResouceId only reaches ArrayAdapter, since
     * getView inflates its own layouts.
     */
    public AlertRegpurchaseSearchAdapter(Context context,int textViewResouceId,List objects){

        super(context,textViewResouceId,objects);
        this.items = objects;

        this.keyword = "";
        author = "";
        publisher = "";
        director = "";
        actor = "";
        studio = "";
        artist = "";
        platform = "";

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    //リストの中身を書き換えるメソッド
    public void setItems(ArrayList la){

        // The new list must still begin with an entry for the header, because position 0 is drawn
        // as the header whatever it holds.
        clear();
        addAll(la);
        notifyDataSetChanged();

    }

    //検索カテゴリを入れるメソッド
    public void setCategory(String str){
        category = str;
    }

    //キーワード文字列のセッター
    public void setKeyword(String str){
        keyword = str;
    }

    public void setAuthor(String str){
        author = str;
    }

    public void setPublisher(String str){
        publisher = str;
    }

    public void setDirector(String str){
        director = str;
    }

    public void setActor(String str){
        actor = str;
    }

    public void setStudio(String str){
        studio = str;
    }

    public void setArtist(String str){
        artist = str;
    }

    public void setPlatform(String str){
        platform = str;
    }

    public void setSearch(AlertRegpurchaseSearch search){
        this.search = search;
    }


    @Override
    public View getView(int position,View convertView,ViewGroup parent){

        // Every position is cast to TitleItem, the header included, so the entry at index 0 must
        // also be a TitleItem even though the header branch never reads it.
        TitleItem ti = (TitleItem)getItem(position);


        //0行目はヘッダーなので特別扱い
        if(position == 0){

            //注意：検索カテゴリ（category）によって分岐する

            AlertRegpurchaseSearchBookCellLayout arsbcl;
            AlertRegpurchaseSearchDvdCellLayout arsdcl;
            AlertRegpurchaseSearchMusicCellLayout arsmcl;
            AlertRegpurchaseSearchGameCellLayout arsgcl;
            AlertRegpurchaseSearchElectronicsCellLayout arsecl;

            View view = null;

            // Books and KindleStore share the book header; any other value outside the four named
            // cases, an empty string included, falls to the electronics header, which gets only
            // the keyword.
            switch (category){
                case "Books": //本
                case "KindleStore": //電子書籍
                    // A recycled view is reused only when its id matches this header's layout;
                    // otherwise a new header is inflated with no parent, so a category change
                    // between redraws gets a layout of the right class for the cast.
                    if(convertView != null && convertView.getId() == R.layout.alert_regpurchase_search_header_book){
                        arsbcl = (AlertRegpurchaseSearchBookCellLayout)convertView;
                    } else {
                        arsbcl = (AlertRegpurchaseSearchBookCellLayout)inflater.inflate(R.layout.alert_regpurchase_search_header_book,null);
                    }
                    arsbcl.bind(keyword,author,publisher,search);
                    view = arsbcl;
                    break;
                case "DVD": //ＤＶＤ
                    if(convertView != null && convertView.getId() == R.layout.alert_regpurchase_search_header_dvd){
                        arsdcl = (AlertRegpurchaseSearchDvdCellLayout)convertView;
                    } else {
                        arsdcl = (AlertRegpurchaseSearchDvdCellLayout)inflater.inflate(R.layout.alert_regpurchase_search_header_dvd,null);
                    }
                    arsdcl.bind(keyword,director,actor,studio,search);
                    view = arsdcl;
                    break;
                case "Music": //音楽
                    if(convertView != null && convertView.getId() == R.layout.alert_regpurchase_search_header_music){
                        arsmcl = (AlertRegpurchaseSearchMusicCellLayout)convertView;
                    } else {
                        arsmcl = (AlertRegpurchaseSearchMusicCellLayout)inflater.inflate(R.layout.alert_regpurchase_search_header_music,null);
                    }
                    // The music header is filled through setValues instead of bind and gets only
                    // keyword and artist.
                    arsmcl.setValues(keyword,artist,search);
                    view = arsmcl;
                    break;
                case "VideoGames": //ゲーム
                    if(convertView != null && convertView.getId() == R.layout.alert_regpurchase_search_header_game){
                        arsgcl = (AlertRegpurchaseSearchGameCellLayout)convertView;
                    } else {
                        arsgcl = (AlertRegpurchaseSearchGameCellLayout)inflater.inflate(R.layout.alert_regpurchase_search_header_game,null);
                    }
                    arsgcl.bind(keyword,platform,search);
                    view = arsgcl;
                    break;
                default: //それ以外
                    if(convertView != null && convertView.getId() == R.layout.alert_regpurchase_search_header_electronics){
                        arsecl = (AlertRegpurchaseSearchElectronicsCellLayout)convertView;
                    } else {
                        arsecl = (AlertRegpurchaseSearchElectronicsCellLayout)inflater.inflate(R.layout.alert_regpurchase_search_header_electronics,null);
                    }
                    arsecl.bind(keyword,search);
                    view = arsecl;
                    break;
            }
            return view;
        }


        AlertRegpurchaseSearchItemCellLayout arsicl;

        if(convertView != null && convertView.getId() == R.layout.alert_regpurchase_search_item){
            arsicl = (AlertRegpurchaseSearchItemCellLayout)convertView;
        } else {
            arsicl = (AlertRegpurchaseSearchItemCellLayout)inflater.inflate(R.layout.alert_regpurchase_search_item,null);
        }

        // Only imageUrl, title, info and id go into a fresh TitleItem, so field changes bind makes
        // on its argument do not reach the adapter's own entry.
        TitleItem ti2 = new TitleItem();

        ti2.imageUrl = ti.imageUrl;
        ti2.title = ti.title;
        ti2.info = ti.info;
        ti2.id = ti.id;

        // Example: with 6 rows (header plus five results), only position 5 gives 6 == 5 + 1, so
        // only the final row is flagged as last.
        boolean isLastItem = (getCount() == position + 1) ? true : false;

        arsicl.bind(ti2,category,position,search,isLastItem);


        return arsicl;
    }


    @Override
    public boolean isEnabled(int position){
        if(position == 0)
            return false;
        else
            return true;
    }

}
