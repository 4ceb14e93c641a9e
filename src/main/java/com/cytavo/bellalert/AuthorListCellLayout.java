/*
 * A row view for one author. It shows the name, shows a trailing spacer on the last row and tints
 * the add button when the author already has a reminder. A tap on that button builds an
 * AddPanelParam and hands it to the AuthorList given to bind.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui.AddPanelParam;
import app.ui.Author;
import app.ui.ThrottledLinearLayout;

public class AuthorListCellLayout extends ThrottledLinearLayout {
    // Views
    TextView nameView;
    ImageButton addButton;
    View endSpace;

    // Callbacks
    private AddPanelListener openPanelListener;


    public interface AddPanelListener {
        void onAddPanel(AddPanelParam params);
    }

    public AuthorListCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * end should be true only for the last row, which shows endSpace; every other row hides it.
     */
    public void bind(final Author author, final AuthorList authorList, boolean end){
        nameView.setText(author.name);

        if(end){
            endSpace.setVisibility(View.VISIBLE);
        } else{
            endSpace.setVisibility(View.GONE);
        }

        // The button stays enabled even when a reminder exists: the tint is only visual, and a tap
        // still opens the panel with the existing reminder ids.
        addButton.setEnabled(true);
        // A non-empty books or kindle reminder id gives the grey tint. When both are null or empty
        // the filter is cleared, so a tint from an earlier bind does not stay.
        if(author.booksReminderId != null && !author.booksReminderId.equals("")){
            addButton.setColorFilter(getResources().getColor(R.color.baColorDisabled));
        } else if(author.kindleReminderId != null && !author.kindleReminderId.equals("")){
            addButton.setColorFilter(getResources().getColor(R.color.baColorDisabled));
        } else{
            addButton.setColorFilter(null);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableForDelay(1000, v);

                // Uses the same search index and browse node as the activity's author search, with
                // the author's name as author and the author's id as masterId.
                AddPanelParam params = new AddPanelParam();
                params.searchIndex = "Books";
                params.title = "";
                params.keyword = "";
                params.author = author.name;
                params.publisher = "";
                params.browseNode = "465610";
                params.source = "author";
                params.masterId = author.id;
                params.optionFlag = "0";
                params.booksReminderId = author.booksReminderId;
                params.kindleReminderId = author.kindleReminderId;
                openPanelListener.onAddPanel(params);
            }
        });

        // Registered after the click listener is set; the listener field is only read when the
        // button is tapped.
        setCallbacksOpenAlertPanel(authorList);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        nameView = (TextView)findViewById(R.id.name);
        addButton = (ImageButton)findViewById(R.id.addButton);
        endSpace = (View)findViewById((R.id.endSpace));
    }

    public void setCallbacksOpenAlertPanel(AddPanelListener callbacks){
        openPanelListener = callbacks;
    }
}
