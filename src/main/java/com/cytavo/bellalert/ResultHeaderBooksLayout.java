/*
 * Shows the search criteria above a book result list and hides each label and value pair whose
 * value is empty. bindDetails needs the views found by onFinishInflate. It only ever hides views
 * and never shows them again, so rebinding a header leaves earlier hidden rows hidden.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultHeaderBooksLayout extends LinearLayout {
    LinearLayout itemLayout;

    TextView titleLabel;
    TextView titleInput;
    TextView authorLabel;
    TextView authorInput;
    TextView publisherLabel;
    TextView publisherInput;
    TextView genreLabel;
    LinearLayout genreLayout;
    TextView genreText;
    Button searchButton;

    Context context;

    public ResultHeaderBooksLayout(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
    }

    /**
     * Each argument is compared with equals, so none may be null; searchButton is looked up but
     * not touched here.
     */
    public void bindDetails(String title, String author, String publisher, String genre) {
        // Turns off clicking on the header container.
        itemLayout.setClickable(false);

        titleInput.setText(title);
        if (title.equals("")) {
            titleLabel.setVisibility(GONE);
            titleInput.setVisibility(GONE);
        }
        authorInput.setText(author);
        if (author.equals("")) {
            authorLabel.setVisibility(GONE);
            authorInput.setVisibility(GONE);
        }
        publisherInput.setText(publisher);
        if (publisher.equals("")) {
            publisherLabel.setVisibility(GONE);
            publisherInput.setVisibility(GONE);
        }
        genreText.setText(genre);
        // The genre row hides when genre is empty, or when it is one of the two literal values and
        // any other criterion is set. For example, one of those genres with title "X" hides it,
        // but the same genre with title, author and publisher all empty keeps it visible.
        if (genre.equals("")) {
            genreLabel.setVisibility(GONE);
            genreLayout.setVisibility(GONE);
        } else if (genre.equals("本・コミック・雑誌") || genre.equals("Kindle本")) {
            if (!title.equals("") || !author.equals("") || !publisher.equals("")) {
                genreLabel.setVisibility(GONE);
                genreLayout.setVisibility(GONE);
            }
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        titleLabel = (TextView) findViewById(R.id.title);
        titleInput = (TextView) findViewById(R.id.title_input);
        authorLabel = (TextView) findViewById(R.id.author);
        authorInput = (TextView) findViewById(R.id.author_input);
        publisherLabel = (TextView) findViewById(R.id.publisher);
        publisherInput = (TextView) findViewById(R.id.publisher_input);
        genreLabel = (TextView) findViewById(R.id.genre);
        genreLayout = (LinearLayout) findViewById(R.id.genreLayout);
        genreText = (TextView) findViewById(R.id.genreText);
        searchButton = (Button) findViewById(R.id.searchButton);

    }
}
