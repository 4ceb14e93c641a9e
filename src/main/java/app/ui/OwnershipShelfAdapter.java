/*
 * Draws shelf items in one of two row layouts chosen by the public viewType field: "0" picks the
 * ownership_shelf_item_th layout, which is also bound to the shelf given through setShelf, and any
 * other value picks ownership_shelf_item_li. viewType has to be set before the list first draws,
 * because getView calls equals on it for every row.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.OwnershipShelf;
import com.cytavo.bellalert.OwnershipShelfItemLiLayout;
import com.cytavo.bellalert.OwnershipShelfItemThLayout;
import com.cytavo.bellalert.R;

import java.util.List;

import app.model.ShelfItem;

public class OwnershipShelfAdapter extends ArrayAdapter{
    private LayoutInflater inflater;
    private int layoutId;
    public String viewType;

    private OwnershipShelf shelf;

    public OwnershipShelfAdapter(Context context, int layoutId, List items){
        super(context, layoutId, items);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
    }

    private View buildLiView(ShelfItem shelfItem, View v, int position){
        int id = R.layout.ownership_shelf_item_li;
        if (v == null || v.getId() != id){
            v = this.inflater.inflate(id, null);
        }

        ((OwnershipShelfItemLiLayout) v).bind(shelfItem);

        return v;
    }

    /**
     * Unlike buildLiView, the cell here also receives the shelf, so setShelf should be called
     * before these rows are drawn.
     */
    private View buildThView(ShelfItem shelfItem, View v, int position){
        int id = R.layout.ownership_shelf_item_th;
        if (v == null || v.getId() != id){
            v = this.inflater.inflate(id, null);
        }

        ((OwnershipShelfItemThLayout) v).bind(shelfItem, shelf);

        return v;
    }

    public void setShelf(OwnershipShelf r){
        this.shelf = r;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Every row uses the same layout, since the choice rests on viewType alone and not on the
        // item.
        ShelfItem shelfItem =  (ShelfItem)this.getItem(position);

        if(viewType.equals("0")){
            return buildThView(shelfItem, v, position);
        }else{
            return buildLiView(shelfItem, v, position);
        }
    }

}
