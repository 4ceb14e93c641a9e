/*
 * Shows the label list with a non-clickable spacer of height 55 at position 0, followed by one
 * RanobeLabelListCellLayout per LabelItem. RanobeLabelLoader puts an empty LabelItem first, so
 * data position 0 lines up with the spacer. isEnabled keeps that slot from being clicked, and sort
 * keeps it out of the ordering.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.R;
import com.cytavo.bellalert.RanobeLabelListCellLayout;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RanobeLabelAdapter extends ArrayAdapter {

    private List labels;
    private List originalLabels;
    private LayoutInflater inflater;
    private int itemLayoutRes;

    public RanobeLabelAdapter(Context context, int itemLayoutRes, List labels)
    {
        super(context, itemLayoutRes, labels);
        this.labels = labels;
        this.originalLabels = new ArrayList(labels);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutRes = itemLayoutRes;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RanobeLabelListCellLayout cell;
        // The spacer is inflated fresh on every call; convertView is not reused for it.
        if(position == 0) {
            XlistSpacerLayout ls = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
            ls.setSpacerHeight(55);
            return ls;
        }
        else {
            // A recycled view is reused only when its id equals the item layout id; otherwise a
            // new cell is inflated.
            if (convertView == null || convertView.getId() != R.layout.ranobe_label_list_item) {
                cell = (RanobeLabelListCellLayout) inflater.inflate(itemLayoutRes, null);
            } else {
                cell = (RanobeLabelListCellLayout) convertView;
            }


            boolean bottom = false;
            // The size includes the spacer entry, so with 4 labels plus the spacer the list has 5
            // entries and position 4 is the bottom.
            if (labels.size() == (position + 1)) {
                bottom = true;
            }

            LabelItem data = (LabelItem)getItem(position);
            cell.bind(data, bottom);
            return cell;
        }

    }

    @Override
    public boolean isEnabled(int position)
    {
        boolean retVal = true;
        // Position 0 holds the spacer, so it is never clickable.
        if(position == 0)
        {
            retVal = false;
        }
        return retVal;
    }

    // 先頭のスペーサーを外して並べ替え、先頭に戻す
    @Override
    public void sort(Comparator comparator) {
        // With an empty list nothing happens. The spacer put back at index 0 is a new empty
        // LabelItem, not the object that was removed.
        if(labels.size() > 0) {
            labels.remove(0);
            super.sort(comparator);
            LabelItem spring = new LabelItem();
            spring.id = "";
            spring.title = "";
            labels.add(0, spring);
        }
    }
}
