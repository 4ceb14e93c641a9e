/*
 * Manages a product's shelf tags, all held by the host OwnershipProduct's productModel. The list
 * shows the current tags with delete controls, and a flexbox row offers one button per registered
 * tag not yet applied. Every add or delete rebuilds the whole tag set as one space-separated
 * string and sends it to productModel.updateTags. The fragment then waits for a "TagChanged" event
 * from the model, which clears the name field, redraws the buttons and reloads the list.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class OwnershipTagFragment extends Fragment
    implements OwnershipProductDetailTagItem.DeleteTagCallback
{
    public static OwnershipTagFragment newInstance(){
        OwnershipTagFragment fragment = new OwnershipTagFragment();

        // このフラグメントを新たに利用する場合に必要な初期化項目
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    View rootView;
    OwnershipProduct product;
    ListView listView;
    TagItemAdapter adapter;
    OwnershipProductDetailTagHeader header;
    /**
     * Rebuilt on each tap of the name field. The Enter handler dismisses whichever dialog is
     * stored here.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    FlexboxLayout tagContainer;
    PropertyChangeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "商品別所有管理設定：シェルフ整理", null /* class override */);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without a parent; onActivityCreated finds the list and the tag container in it.
        rootView = inflater.inflate(R.layout.ownership_product_detail_tag, null);
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Relies on onActivityCreated having set product and listener.
        product.productModel.removeListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        product = (OwnershipProduct)getActivity();

        adapter = new TagItemAdapter(
                getContext(),
                R.layout.ownership_product_detail_tag_item,
                product.productModel.tags
        );
        // The adapter is built on productModel.tags. setOwner lets each row report deletions to
        // onDeleteTag here.
        adapter.setOwner(this);

        listView = (ListView)rootView.findViewById(R.id.listView);
        tagContainer = (FlexboxLayout) rootView.findViewById(R.id.availableTags);

        header = (OwnershipProductDetailTagHeader) product.getLayoutInflater().inflate(R.layout.ownership_product_detail_tag_header, listView, false);
        header.bindHeader(product.productModel);
        header.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both half-width and full-width spaces are removed, so "c d" becomes "cd" and
                // stays one token in the space-joined string. A name made only of spaces becomes
                // empty, and nothing is sent.
                String s = header.newShelfNameField.getText().toString().replaceAll("[ 　]","");

                if(!s.equals("")) {
                    // With tags a and b and the name cd the model receives "a b cd". With no tags
                    // it receives just "cd".
                    StringBuilder buff = new StringBuilder();
                    String oldString;
                    for (int i = 0; i < product.productModel.tags.size(); i++) {
                        if (i != 0) {
                            buff.append(" ");
                        }
                        buff.append(product.productModel.tags.get(i));
                    }
                    oldString = buff.toString();

                    String newString;
                    if (!oldString.equals("")) {
                        newString = oldString + " " + s;
                    } else {
                        newString = s;
                    }

                    product.productModel.updateTags(newString);
                }
            }
        });
        header.newShelfNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens a text dialog rather than editing in place. Only the
                // Enter key copies the text back, and cancel leaves the field unchanged.
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT);

                dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle("追加するシェルフ名の入力");
                dialogBuilder.setView(input);
                dialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("dbg","dialog canceled");
                    }
                });
                dialog = dialogBuilder.create();
                // The keyboard is requested from onShow, once the dialog and its input are on
                // screen.
                dialog.setOnShowListener( new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, 0);
                    }
                });
                dialog.show();

                input.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Acting only on ACTION_DOWN keeps one Enter press from firing twice.
                        // Returning true stops the input from also handling the key.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                // This only fills the header field; adding the tag still needs the
                                // add button.
                                header.newShelfNameField.setText(input.getText());

                                dialog.dismiss();

                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });

        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);

        // Draws the buttons for the initial state; after this, only the TagChanged listener
        // redraws them.
        renderTagButtons();

        listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if(e.getPropertyName().equals("TagChanged")){
                    // Cleared on every tag change, including deletions and adds from the buttons.
                    header.newShelfNameField.setText("");
                    OwnershipTagFragment.this.renderTagButtons();

                    // Replaces the adapter's items with the model's current tags before the list
                    // is told to redraw.
                    adapter.clear();
                    adapter.addAll(product.productModel.tags);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        product.productModel.addListener(listener);
    }

    /**
     * Same join as the add button, but without space stripping or an empty check, since the value
     * comes from a registered tag button.
     */
    public void addTag(String val){
        StringBuilder buff = new StringBuilder();
        String oldString;
        for(int i=0; i<product.productModel.tags.size(); i++){
            if(i != 0){
                buff.append(" ");
            }
            buff.append(product.productModel.tags.get(i));
        }
        oldString = buff.toString();

        String newString;
        if(!oldString.equals("")){
            newString = oldString + " " + val;
        } else {
            newString = val;
        }

        product.productModel.updateTags(newString);
    }

    @Override
    public void onDeleteTag(String val){
        // The joined string is then padded with a space on each side, so the first and last tags
        // also match the space-bounded pattern; trim drops the padding.
        StringBuilder buff = new StringBuilder();
        String oldString;
        for(int i=0; i<product.productModel.tags.size(); i++){
            if(i != 0){
                buff.append(" ");
            }
            buff.append(product.productModel.tags.get(i));
        }
        oldString = buff.toString();

        // Only the whole tag is removed: removing "a" from "ab a" gives "ab".
        String newString = (" " + oldString + " ").replace(" " + val + " ", " ").trim();

        product.productModel.updateTags(newString);
    }

    /**
     * Rebuilds the button row from scratch. A registered tag gets a button only if no current tag
     * equals it: with registered a, b and c and current tags b, the row shows a and c.
     */
    private void renderTagButtons(){
        Boolean flg;
        tagContainer.removeAllViews();
        for(int i=0; i<product.productModel.registeredTags.size(); i++) {
            final String tag = product.productModel.registeredTags.get(i);
            flg = true;
            for(int j=0; j<product.productModel.tags.size(); j++){
                if(tag.equals(product.productModel.tags.get(j))){
                    flg = false;
                    break;
                }
            }
            if(flg) {
                Button button = new Button(getContext());
                button.setText(tag);
                // Both the TextView and the View minimums are zeroed so the button can shrink to
                // its text and background.
                button.setMinHeight(0);
                button.setMinimumHeight(0);
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                button.setTextColor(getResources().getColor(R.color.baColorWhite));
                button.setBackgroundResource(R.drawable.button_tag);
                tagContainer.addView(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addTag(tag);
                    }
                });

                // Layout params exist only after addView, because the parent supplies them. The
                // margins are in pixels: 16 above and 16 to the right of each button.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                lp.setMargins(0, 16, 16, 0);
                button.setLayoutParams(lp);
            }
        }
    }

}
