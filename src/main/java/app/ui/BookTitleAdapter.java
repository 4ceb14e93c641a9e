/*
 * Supplies rows for a title list whose position 0 is a spacer and whose later positions are
 * BookTitleItem entries drawn by BookTitleListCellLayout. The object given through setTitleList
 * and the literal "ranobe" are passed to every row's bind. markItemDone changes one entry's status
 * in place and then redraws the list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.BookTitleListCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.RanobeLabelTitleList;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.List;

public class BookTitleAdapter extends ArrayAdapter {


    private LayoutInflater inflater;
    private int itemLayout;
    private List items;
    private RanobeLabelTitleList titleList;

    public BookTitleAdapter(Context context, int textViewResouceId, List objects){

        super(context,textViewResouceId,objects);
        this.items = objects;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The constructor's resource id doubles as the layout inflated for item rows.
        this.itemLayout = textViewResouceId;
    }

    //RanobeLabelTitleListをセットするメソッド
    public void setTitleList(RanobeLabelTitleList ptl){
        titleList = ptl;
    }

    //引数と一致するitemの状態をdoneにするメソッド
    public void markItemDone(String bookindex){

        BookTitleItem ti;

        // Linear search by id: only the first matching entry changes, and the list is redrawn even
        // when nothing matched. Every entry must be a BookTitleItem with a non-null id, or the
        // cast or equals throws.
        for(int i=0;i < items.size();i++){
            ti = (BookTitleItem)items.get(i);


            if(ti.id.equals(bookindex)){
                ti.status = "done";
                ti.lastStatus = "done";
                break;
            }
        }
        notifyDataSetChanged();
    }








    //リスト要素のレイアウトを作るメソッド
    @Override
    public View getView(int position,View convertView,ViewGroup parent){


        View view;

        //スペーサーは特別扱い
        if(position == 0){
            // The spacer is inflated anew on every call, so row 0 never reuses convertView.
            XlistSpacerLayout spacerView = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item,null);
            spacerView.setSpacerHeight(55);

            view = spacerView;

        } else{


            BookTitleItem item = (BookTitleItem)getItem(position);

            BookTitleListCellLayout btlcl;


            if(convertView != null && convertView.getId() == R.layout.book_titlelist_item){
                btlcl = (BookTitleListCellLayout)convertView;
            } else {
                btlcl = (BookTitleListCellLayout)inflater.inflate(itemLayout,null);
            }


            //最終行ならばtrue
            boolean isLastItem = (getCount() == position + 1) ? true : false;

            btlcl.bindToRanobeLabelList(item,"ranobe",titleList,isLastItem);


            view = btlcl;

        }

        return view;
    }

    @Override
    public boolean isEnabled(int position){


        // Disabling the spacer row keeps taps on it from producing an item click.
        if(position == 0)
            return false;
        else
            return true;
    }
}
