/*
 * Shows alert items as AlertRegnoticedItemLayout rows behind a disabled spacer of height 55 at
 * position 0, which matches the empty AlertListItem that RegnoticedLoader puts first. Each row
 * also receives the Volley request queue given at construction and a flag saying whether it is the
 * last row.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.cytavo.bellalert.AlertRegnoticedItemLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.List;

import model.AlertListItem;

public class RegnoticedAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private RequestQueue requestQueue;

    public RegnoticedAdapter(
            Context context,
            int itemLayoutRes,
            List items,
            RequestQueue requestQueue)
    {
        super(context, itemLayoutRes, items);
        this.requestQueue = requestQueue;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutRes = itemLayoutRes;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if(position == 0) {
            XlistSpacerLayout ls = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
            ls.setSpacerHeight(55);
            return ls;
        }
        else {
            AlertRegnoticedItemLayout cell;
            AlertListItem data = (AlertListItem) getItem(position);
            // A recycled view is kept only when its id equals the alert item layout id; otherwise
            // a new row is inflated.
            if (convertView == null || convertView.getId() != R.layout.alert_regnoticed_item) {
                cell = (AlertRegnoticedItemLayout) inflater.inflate(R.layout.alert_regnoticed_item, null);
            } else {
                cell = (AlertRegnoticedItemLayout) convertView;
            }

            boolean bottom = false;
            // getCount includes the spacer, so with three alerts the list has four entries and
            // position 3 is the bottom.
            if (getCount() == (position + 1)) {
                bottom = true;
            }

            cell.bindItem(data, requestQueue, bottom);
            return cell;
        }

    }

    @Override
    public boolean isEnabled(int position)
    {
        boolean retVal = true;
        // The spacer at position 0 cannot be clicked.
        if(position == 0)
        {
            retVal = false;
        }
        return retVal;
    }


}
