/*
 * Binds a bookshelf header: name, item count, search word, and settings, rename and barcode
 * buttons whose visibility depends on ownership, the shelf id and a scan flag. The OwnershipShelf
 * fragment passed to bind receives the taps through the three listener interfaces, each registered
 * only in the branch that shows its button. Views are looked up in onFinishInflate, so bind must
 * come after inflation.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconButton;

import app.ui.BookShelf;

public class OwnershipShelfHeaderLayout extends LinearLayout {
    public TextView shelfNameView;
    TextView itemCountView;
    EditText searchWordEdit;
    IconButton settingButton;
    Button barcodeButton, editButton;
    Context context;
    /**
     * Callbacks of StartScanListener, ChangeShelfNameListener and ShowSettingListener
     */
    private StartScanListener startScanCallbacks;
    private ChangeShelfNameListener changeShelfNameCallbacks;
    private ShowSettingListener showSettingCallbacks;

    public interface StartScanListener {
        void onStartScan();
    }
    public interface ChangeShelfNameListener {
        void onChangeShelfName();
    }
    public interface ShowSettingListener {
        void onShowSetting();
    }

    public OwnershipShelfHeaderLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

    }

    /**
     * scanFlag must be exactly 1 to show and wire the barcode button; any other value hides it but
     * keeps its space.
     */
    public void bind(BookShelf shelf, final OwnershipShelf fragment, int scanFlag) {
        shelfNameView.setText(shelf.shelfTitle);
        // The count is appended to a fixed label with no formatting.
        itemCountView.setText("商品登録数：" + shelf.itemCount);

        // Only shelfOwner equal to "1" gets settings, rename and the stored search word; for
        // others both buttons are GONE, so no space is reserved.
        if (shelf.shelfOwner.equals("1")) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingCallbacks.onShowSetting();
                }
            });
            // An empty stored word clears the field, so text from an earlier bind is not kept.
            if (!shelf.searchWord.equals("")) {
                searchWordEdit.setText(shelf.searchWord);
            } else {
                searchWordEdit.setText("");
            }
            //固定の棚の場合，編集ボタンは非表示にする
            if (shelf.shelfId.equals("0") ||
                    shelf.shelfId.equals("PLAN") ||
                    shelf.shelfId.equals("PILED") ||
                    shelf.shelfId.equals("ACTIVE") ||
                    shelf.shelfId.equals("REVIEWED")) {
                // Rename is hidden for ids 0, PLAN, PILED, ACTIVE and REVIEWED; INVISIBLE keeps
                // its place in the row.
                editButton.setVisibility(View.INVISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
            // This overrides the VISIBLE set above: the four named ids hide settings while id 0
            // keeps it, so shelf 0 has settings but no rename.
            if (shelf.shelfId.equals("PLAN") ||
                    shelf.shelfId.equals("PILED") ||
                    shelf.shelfId.equals("ACTIVE") ||
                    shelf.shelfId.equals("REVIEWED")) {
                settingButton.setVisibility(View.INVISIBLE);
            } else {
                settingButton.setVisibility(View.VISIBLE);
            }

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeShelfNameCallbacks.onChangeShelfName();
                }
            });
            // Registered after the handlers, which read these fields only when tapped.
            setCallbacksChangeShelfName(fragment);
            setCallbacksShowSetting(fragment);
        } else {
            settingButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);

        }

        //scanFlagが1のときだけバーコードボタンを表示する
        if (scanFlag == 1) {
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScanCallbacks.onStartScan();
                }
            });
            barcodeButton.setVisibility(View.VISIBLE);
            setCallbacksStartScan(fragment);
        } else {
            barcodeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        shelfNameView = (TextView) findViewById(R.id.shelfName);
        searchWordEdit = (EditText) findViewById(R.id.search_word);
        itemCountView = (TextView) findViewById(R.id.itemCount);
        settingButton = (IconButton) findViewById(R.id.settingButton);
        barcodeButton = (Button) findViewById(R.id.barcodeButton);
        editButton = (Button) findViewById(R.id.editButton);
    }

    public void setCallbacksChangeShelfName(ChangeShelfNameListener callbacks) {
        this.changeShelfNameCallbacks = callbacks;
    }
    public void setCallbacksShowSetting(ShowSettingListener callbacks) {
        this.showSettingCallbacks = callbacks;
    }
    public void setCallbacksStartScan(StartScanListener callbacks) {
        this.startScanCallbacks = callbacks;
    }
}
