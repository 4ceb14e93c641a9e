/*
 * Turns a list of BrowseNode items into DialogBrowsenodeCellLayout rows, reusing a recycled row
 * when the list view offers one, and tells each row whether it is the last in the list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.DialogBrowsenodeCellLayout;

import java.util.ArrayList;
import java.util.List;

import model.BrowseNode;

public class BrowsenodeAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private ArrayList items;

    public BrowsenodeAdapter(Context context, int itemLayoutRes, List items)
    {
        super(context, itemLayoutRes, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutRes = itemLayoutRes;
        this.items = new ArrayList(items);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DialogBrowsenodeCellLayout cell;

        // Recycled views are cast straight to the cell type, so this adapter must only receive
        // views it inflated itself.
        if(convertView == null) {
            cell = (DialogBrowsenodeCellLayout)inflater.inflate(itemLayoutRes, null);
        }
        else {
            cell = (DialogBrowsenodeCellLayout)convertView;
        }

        boolean bottom = false;
        // bottom is true only at the last position; for example, with getCount() at 5 only
        // position 4 gets it.
        if(this.getCount() == (position + 1))
        {
            bottom = true;
        }
        BrowseNode node = (BrowseNode)getItem(position);
        cell.bind(node, bottom);

        return cell;

    }
}
