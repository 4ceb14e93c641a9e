/*
 * Renders a list whose position 0 is a spacer, position 1 a tab bar built from the current tab and
 * recommend, and later positions RowItem cells or a no-data placeholder. setTab and setRecommend
 * feed the tab bar and every item cell, so they must be set before the list draws. The backing
 * list needs entries at positions 0 and 1 as well, since item rows call getItem with the raw
 * position.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cytavo.bellalert.R;
import com.cytavo.bellalert.SettingAlertRecommend;
import com.cytavo.bellalert.SettingAlertRecommendCellLayout;
import com.cytavo.bellalert.SettingAlertRecommendNodata;
import com.cytavo.bellalert.SettingAlertRecommendTabCellLayout;
import com.cytavo.bellalert.XlistSpacerLayout;

import java.util.List;

public class SettingAlertRecommendAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private String tab;
	private int  itemLayoutId;
	private SettingAlertRecommend recommend;


	public SettingAlertRecommendAdapter(Context context, int resource, List items) {

		super(context, resource, items);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayoutId = resource;
	}

	public void setTab(String t){
		tab = t;
	}

	public void setRecommend(SettingAlertRecommend r){
		recommend = r;
	}
	
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		if(pos == 0){
			XlistSpacerLayout layout = null;
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (XlistSpacerLayout)inflater.inflate(R.layout.xlist_spacer_item, null);
			layout.setSpacerHeight(55);
			return layout;
		}

		if(pos==1){
			SettingAlertRecommendTabCellLayout layout = null;
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (SettingAlertRecommendTabCellLayout)inflater.inflate(R.layout.setting_alert_recommend_tab, null);
			layout.updateTabs(tab, recommend);
			return layout;
		}
		RowItem item = (RowItem) getItem(pos);
		// kind must be non-null. A nodata row is drawn as a placeholder with clicks disabled
		// instead of a normal cell.
		if(item.kind.equals("nodata")){
			SettingAlertRecommendNodata layout = null;
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (SettingAlertRecommendNodata)inflater.inflate(R.layout.setting_alert_recommend_nodata, null);
			layout.disableClick();
			return layout;
		}
		
		SettingAlertRecommendCellLayout layout ;
		if (convertView != null && convertView.getId()== R.layout.setting_alert_recommend_item)
		{
			layout = (SettingAlertRecommendCellLayout) convertView;
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (SettingAlertRecommendCellLayout)inflater.inflate(itemLayoutId, null);
		}
		
		boolean isDivider = false;
		// Only the last row gets the divider flag: with getCount() 5, position 4 is last.
		if(getCount() == pos+1){
			isDivider = true;
		}
		layout.bind((RowItem) getItem(pos), isDivider, recommend);
		return layout;		
	}

    @Override
    public boolean isEnabled(int position) {
        // Positions 0 and 1 are never clickable; a nodata row is disabled only at position 2, and
        // anywhere else it stays enabled.
        if(position>1){
        	RowItem item = (RowItem) getItem(position);
			if(position==2 && item.kind.equals("nodata")){
				return false;
			}
			else{
				return true;
			}
        }
        return false;
    }
	
}
