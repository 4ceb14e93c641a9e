/*
 * Shows purchase entries where an empty asin marks a section header, drawn with SectionHeader, and
 * any other asin marks an item row, drawn with AlertRegpurchaseItemCellLayout. setAlertRegpurchase
 * and setFilterKey should be called before rows are drawn, because every item row receives both
 * values as they stand when it is bound. replaceItems swaps the whole list and redraws it.
 * Position 0 is disabled for clicks whatever it holds.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.AlertRegpurchase;
import com.cytavo.bellalert.AlertRegpurchaseItemCellLayout;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.SectionHeader;

import java.util.ArrayList;
import java.util.List;

import model.PurchaseItem2;

public class RegpurchaseAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private List items;
    private String filterKey;
    private AlertRegpurchase alertRegpurchase;

    public RegpurchaseAdapter(
            Context context,
            int itemLayoutRes,
            List items)
    {
        super(context, itemLayoutRes, items);
        // This is the same list that ArrayAdapter works on, so clear and addAll in replaceItems
        // change it as well.
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setAlertRegpurchase(AlertRegpurchase ar) {
        this.alertRegpurchase = ar;
    }

    public void replaceItems(ArrayList newItems) {
        this.clear();
        // addAll appends in the order given, so any headers in newItems must come before the items
        // they head.
        this.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setFilterKey(String filterKey)
    {
        // The key is only stored here; rows drawn before this call keep the old key until they are
        // bound again.
        this.filterKey = filterKey;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PurchaseItem2 datum = (PurchaseItem2)getItem(position);
        // asin must not be null, because equals is called on it; a null value throws here instead
        // of being treated as a header.
        if(datum.asin.equals("")) {
            // ヘッダーセル
            SectionHeader cell;

            // Each of the two row kinds reuses a recycled view only when its id equals that kind's
            // layout id; otherwise a new view is inflated.
            if(convertView == null || convertView.getId() != R.layout.section_header) {
                cell = (SectionHeader)inflater.inflate(R.layout.section_header, null);
            }
            else {
                cell = (SectionHeader)convertView;
            }
            cell.setTitle(datum.title);
            return cell;
        }
        else {
            AlertRegpurchaseItemCellLayout cell;
            if(convertView == null || convertView.getId() != R.layout.alert_regpurchase_item) {
                cell = (AlertRegpurchaseItemCellLayout)inflater.inflate(R.layout.alert_regpurchase_item, null);
            }
            else {
                cell = (AlertRegpurchaseItemCellLayout)convertView;
            }

            // 表示用にコピーを作って渡す
            PurchaseItem2 data = new PurchaseItem2();
            data.asin = datum.asin;
            data.saleDate = datum.saleDate;
            data.title = datum.title;
            data.url = datum.url;
            data.rurl = datum.rurl;
            data.hide = datum.hide;
            data.jdate = datum.jdate;
            data.img = datum.img;
            data.status = datum.status;

            boolean bottom = false;
            // Headers count toward getCount, so the bottom flag goes to the last entry in the list
            // and only to an item row.
            if(this.getCount() == (position + 1))
            {
                bottom = true;
            }

            cell.bindItem(data, alertRegpurchase, bottom, filterKey);
            return cell;
        }
    }

    @Override
    public boolean isEnabled(int position)
    {
        boolean retVal = true;
        // Position 0 is disabled whether it holds a header or an item.
        if(position == 0)
        {
            retVal = false;
        }
        return retVal;
    }


}
