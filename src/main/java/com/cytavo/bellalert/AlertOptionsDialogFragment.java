/*
 * Shows a per-alert action menu whose entries depend on the fragment arguments, and carries out
 * each choice either by starting an activity itself or by calling back into the host activity
 * through SelectorListener. onAttach must bind the host as listener before any tap can reach it.
 * onCreateDialog reads the arguments once, builds the label list, and the click handler matches
 * the tapped label text to decide what to do. The three list entries first pass the ids through
 * resolveAlertId to choose between a single-alert screen and the host's multi-alert callback.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.ui.AppPrefs;

import java.util.ArrayList;

public class AlertOptionsDialogFragment extends DialogFragment {

	/**
	 * Host activity set in onAttach; the multi-alert and switch entries reach it only through this
	 * field.
	 */
	SelectorListener listener;

	public interface SelectorListener {
		public void openMultipleAlerts(String[] purchaseIds, String screen);
		public void onSwitchRequested(String alert_id, int pos, String currentSearchIndex);
		public void onSwitchUnavailable();
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		try {
			this.listener = (SelectorListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(this.getActivity().toString() + " must implement SelectorListener");
		}
	}

	/**
	 * Both empty gives "no_alert"; an empty or single-entry alertIds gives alert_id itself; two or
	 * more comma-separated entries give "multi". For example ("a1", "p1,p2") yields "multi", while
	 * ("a1", "p1,") yields "a1" because String.split drops the trailing empty piece.
	 */
	private String resolveAlertId(String alert_id, String alertIds){
		if(alertIds.equals("") && alert_id.equals("")){
			return "no_alert";
		}else if(alertIds.equals("")){
			return alert_id;
		}else if(alertIds.split(",").length == 1){
			return alert_id;
		}else{
			return "multi";
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Every string is read with an empty default so the equals checks below never see null;
		// getArguments itself must be non-null, so the fragment has to be created with
		// setArguments.
		String title = this.getArguments().getString("title", "");
		int pos = this.getArguments().getInt("position");
		final String	id = this.getArguments().getString("id", "");
		final String	searchIndex = this.getArguments().getString("switchable_search_index", "");
		this.getArguments().getInt("pos");
		final String rurl = this.getArguments().getString("rurl", "");
		final String alertIds = this.getArguments().getString("alertIds", "");
		final boolean deleteEnable = this.getArguments().getBoolean("delete_enable", false);		
		final int position = pos;
		
		// The menu is built conditionally, so an entry's index differs between alerts; that is why
		// the click handler matches on label text rather than on the which index.
		ArrayList<String> menus = new ArrayList<String>();
		if(!rurl.equals("")){
			menus.add("楽天ブックスへ");
		}
		// When id equals this literal, only the rurl entry, if any, is offered.
		if(!id.equals("購入管理")){
			menus.add("購入一覧");
			menus.add("通知一覧");
			menus.add("発売一覧");
			
			if(!searchIndex.equals("")) {
				menus.add("紙⇔電子 切換");
			}

			menus.add("アラート修正");

			if(deleteEnable) {
				menus.add("アラート削除");
			}
		}
		String[] labels = menus.toArray(new String[0]);
	    
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(title + "：選択")
		        .setItems(labels, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                // labels is captured by the anonymous listener, which is why it is never
		                // reassigned.
		                String menu = labels[which];
		                String cat = "";
		        		if(menu.equals("楽天ブックスへ")){
		        			// A preference value of "internal" opens the page in the app's
		        			// InternalWeb activity; any other value hands the URL to whatever app
		        			// handles ACTION_VIEW.
		        			String ua = AppPrefs.getWebTarget(getActivity());
		        			
		        			if(ua.equals("internal")){
		        				Intent intent = new Intent(getActivity(), InternalWeb.class);
		        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        				intent.putExtra("url", rurl);
		        				startActivity(intent);
		        			}else{
			        			Uri uri = Uri.parse(rurl);
			        			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        			startActivity(intent);
		        			}
		        		}
		        		if(menu.equals("購入一覧")){
		        			cat = "regPurchased";
		        			String aid = resolveAlertId(id, alertIds);

		        			// With no alert id at all the tap does nothing; the dialog still
		        			// closes, because tapping an item in a list set with setItems
		        			// dismisses the AlertDialog.
		        			if(aid.equals("no_alert")){
		        				return;
		        			}else{
		        				// The purchase ids go to the host together with the category
		        				// string, which tells it which list to open.
		        				if(aid.equals("multi")){
			        				String[] pIds = alertIds.split(",");
			        				listener.openMultipleAlerts(pIds, cat);
		        				}else{
		        					Intent intent = new Intent(getActivity(), AlertRegpurchase.class);
		        					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        					intent.putExtra("alert_id", aid);
		        					startActivity(intent);	
		        				}
		        			}
		        		}
		        		if(menu.equals("通知一覧")){
		        			cat = "regNoticed";
		        			String aid = resolveAlertId(id, alertIds);

		        			if(aid.equals("no_alert")){
		        				return;
		        			}else{
		        				if(aid.equals("multi")){
			        				String[] pIds = alertIds.split(",");
			        				listener.openMultipleAlerts(pIds, cat);		        					
		        				}else{
		        					Intent intent = new Intent(getActivity(), AlertRegnoticed.class);
		        					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        					intent.putExtra("alert_id", id);
		        					startActivity(intent);	
		        				}
		        			}
		        		}
		        		if(menu.equals("発売一覧")){
		        			cat = "regSold";
		        			String aid = resolveAlertId(id, alertIds);
		        			
		        			if(aid.equals("no_alert")){
		        				return;
		        			}else{
		        				if(aid.equals("multi")){
			        				String[] pIds = alertIds.split(",");
			        				listener.openMultipleAlerts(pIds, cat);		        					
		        				}else{
		        					Intent intent = new Intent(getActivity(), AlertRegsold.class);
		        					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        					intent.putExtra("alert_id", id);
		        					startActivity(intent);	
		        				}
		        			}
		        		}
		        		if(menu.equals("アラート修正")){
		        			Intent intent = new Intent(getActivity(), SettingAlertEdit.class);
		        			intent.putExtra("alert_id", id);
		        			// Started from the activity, not the fragment, so the result for
		        			// request code 1001 arrives in the host activity's onActivityResult.
		        			getActivity().startActivityForResult(intent, 1001);
		        		}
		        		if(menu.equals("紙⇔電子 切換")) {
		        			// A search index of "incompatible" still shows the switch entry, but
		        			// tapping it only reports that switching is unavailable.
		        			if(searchIndex.equals("incompatible")) {
		        				listener.onSwitchUnavailable();
		        			} else {
		        				listener.onSwitchRequested(id,position,searchIndex);
		        			}
		        		}
		        		if(menu.equals("アラート削除")){
		        			// Deletion is confirmed in a separate dialog that receives the alert
		        			// id, the user id from AppPrefs and the list position.
		        			AlertManageActivity.DeleteAlertDialog deleteDialog = new AlertManageActivity.DeleteAlertDialog();
		        			Bundle args = new Bundle();
		        			args.putString("alert_id", id);
		        			args.putString("appuid", AppPrefs.getOrCreateUserId(getActivity()));
		        			args.putInt("pos", position);
		        			deleteDialog.setArguments(args);
		        			deleteDialog.show(getParentFragmentManager(), "deleteConfirmDialog");
		        		}
		           }
		        })
		        .setPositiveButton("Close", null);
        return builder.create();
    }
}
