/*
 * Shows a dialog for walking a tree of browse nodes kept in a local BrowseNodeDatabase, limited to
 * the search index given in the arguments. It shows the current node's breadcrumb and its
 * children. Tapping a child that has children moves down into it, the ancestor button moves up one
 * level, and tapping a leaf or the current button reports that node id. Both click handlers share
 * currentNode, currentPath and the adapter and update them in place. Selections reach the host
 * activity through BrowseNodeListener.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import model.BrowseNode;
import app.ui.BrowseNodeDatabase;
import app.ui.BrowsenodeAdapter;

import java.util.ArrayList;

public class BrowseNodeDialogFragment extends DialogFragment {

	private TextView currentPathView;
	private BrowseNode currentNode;
	private String currentPath;
	/**
	 * Set in onAttach only when the host activity implements BrowseNodeListener; if the cast
	 * fails, the exception is only printed.
	 */
	private BrowseNodeListener listener;
	private BrowsenodeAdapter adapter;
	private Button ancestorButton;

	/**
	 * Both keys go into the fragment arguments, so onCreateDialog and every click handler read the
	 * same search index back with getArguments().
	 */
	public static BrowseNodeDialogFragment newInstance(String searchIndex, String currentBrowsenode){
		BrowseNodeDialogFragment fragment = new BrowseNodeDialogFragment();
		Bundle args = new Bundle();
		args.putString("searchIndex", searchIndex);
		args.putString("currentBrowsenode", currentBrowsenode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try {
			this.listener = (BrowseNodeListener)activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
    	String currentSearchIndex = getArguments().getString("searchIndex");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //ダイアログの内容を指定
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_browsenode, null);

        ancestorButton = (Button) v.findViewById(R.id.ancestor_bn_button);
        Button currentButton = (Button) v.findViewById(R.id.current_bn_button);
        currentPathView = (TextView) v.findViewById(R.id.current_bn_path);
        final BrowseNodeDatabase database = new BrowseNodeDatabase(getActivity());
        // The node, its breadcrumb text and its children are all looked up by the same search
        // index and node id, so the header and the list start out consistent.
        currentNode = database.getNode(currentSearchIndex, getArguments().getString("currentBrowsenode"));
        currentPath = database.getBreadcrumb(currentSearchIndex,  getArguments().getString("currentBrowsenode"));
        final ArrayList nodes = database.getChildren(currentSearchIndex,  getArguments().getString("currentBrowsenode"));
        Log.d("dbg", currentNode.parentId);
        currentPathView.setText(currentPath);
        adapter = new BrowsenodeAdapter(getActivity(), R.layout.dialog_browsenode_item, nodes);
        ListView listview = (ListView) v.findViewById(R.id.ListView);
        listview.setAdapter(adapter);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// A child with no children of its own counts as a leaf and is reported to the
				// listener. Otherwise the dialog moves down into it.
				BrowseNode node = (BrowseNode) adapter.getItem(position);
				ArrayList children = database.getChildren(getArguments().getString("searchIndex"), node.nodeId);
				if(children.size() == 0 ){
					listener.onNodeSelected(node.nodeId);
				}else{
					currentPath = database.getBreadcrumb(getArguments().getString("searchIndex"), node.nodeId);
					currentNode = database.getNode(getArguments().getString("searchIndex"), node.nodeId);
					// An empty parentId marks a root node: the ancestor button is made unclickable
					// and grey, so there is no level above it to climb to.
					if(currentNode.parentId.equals("")){
						ancestorButton.setClickable(false);
						ancestorButton.setTextColor(getResources().getColor(R.color.baColorGrayOut));
					}else{
						ancestorButton.setClickable(true);
						ancestorButton.setTextColor(getResources().getColor(R.color.baColorBlack));
					}
					currentPathView.setText(currentPath);
					// Clearing and refilling the same adapter keeps the ListView bound to it and
					// just swaps the rows shown.
					adapter.clear();
					adapter.addAll(children);
					//too update view
					adapter.notifyDataSetChanged();
				}
			}
        });

        ancestorButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The breadcrumb must be read before currentNode is replaced. Both lines use the
				// old node's parentId, and swapping them would fetch the grandparent's path.
				currentPath = database.getBreadcrumb(getArguments().getString("searchIndex"), currentNode.parentId);
				currentNode = database.getNode(getArguments().getString("searchIndex"), currentNode.parentId);
				if(currentNode.parentId.equals("")){
					ancestorButton.setClickable(false);
					ancestorButton.setTextColor(getResources().getColor(R.color.baColorGrayOut));
				}else{
					ancestorButton.setClickable(true);
					ancestorButton.setTextColor(getResources().getColor(R.color.baColorBlack));
				}
				currentPathView.setText(currentPath);
				// Children are fetched for the node just moved to, so the list matches the new
				// breadcrumb.
				ArrayList children = database.getChildren(getArguments().getString("searchIndex"), currentNode.nodeId);
				adapter.clear();
				adapter.addAll(children);
				adapter.notifyDataSetChanged();
			}
        });

        currentButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reports the node whose children are shown, whether or not it is a leaf.
				listener.onNodeSelected( currentNode.nodeId );
			}
        });
        
        // Sets the ancestor button's first state with the same root test the click handlers use.
        if(currentNode.parentId.equals("")){
			ancestorButton.setClickable(false);
			ancestorButton.setTextColor(getResources().getColor(R.color.baColorGrayOut));
		}else{
			ancestorButton.setClickable(true);
			ancestorButton.setTextColor(getResources().getColor(R.color.baColorBlack));
		}


        builder.setView(v);
        // The handler is empty, so this button only closes the dialog; AlertDialog dismisses
        // itself on button clicks.
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
        });

        return builder.create();
    }

    /**
     * Implemented by the host activity to receive the id of the chosen node.
     */
    public interface BrowseNodeListener{
		public void onNodeSelected( String id );
	}
}
