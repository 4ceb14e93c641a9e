/*
 * Shows the DVD search criteria above a result list: title, actor, director and publisher pairs, a
 * format row of three radio buttons, and a genre row. Empty values hide their pair. The genre row
 * also hides when genre is "DVD" and another criterion is set. Views are only ever hidden, never
 * shown again, and they come from onFinishInflate, which must run first.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ResultHeaderDvdLayout extends LinearLayout {
    LinearLayout itemLayout;

    TextView titleLabel;
    TextView titleInput;
    TextView actorLabel;
    TextView actorInput;
    TextView directorLabel;
    TextView directorInput;
    TextView publisherLabel;
    TextView publisherInput;
    TextView formatLabel;
    RadioButton formatDvd;
    RadioButton formatBluray;
    RadioButton formatAll;
    TextView genreLabel;
    LinearLayout genreLayout;
    TextView genreText;
    Button searchButton;

    Context context;

    public ResultHeaderDvdLayout(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
    }

    /**
     * All arguments are compared with equals, so none may be null; searchButton is found but left
     * untouched.
     */
    public void bindDetails(String title, String actor, String director, String publisher, String format, String genre) {
        // Turns off clicking on the header container.
        itemLayout.setClickable(false);

        titleInput.setText(title);
        if (title.equals("")) {
            titleLabel.setVisibility(GONE);
            titleInput.setVisibility(GONE);
        }
        actorInput.setText(actor);
        if (actor.equals("")) {
            actorLabel.setVisibility(GONE);
            actorInput.setVisibility(GONE);
        }
        directorInput.setText(director);
        if (director.equals("")) {
            directorLabel.setVisibility(GONE);
            directorInput.setVisibility(GONE);
        }
        publisherInput.setText(publisher);
        if (publisher.equals("")) {
            publisherLabel.setVisibility(GONE);
            publisherInput.setVisibility(GONE);
        }
        // An empty format hides the label and all three radio buttons together.
        if (format.equals("")) {
            formatLabel.setVisibility(GONE);
            formatDvd.setVisibility(GONE);
            formatBluray.setVisibility(GONE);
            formatAll.setVisibility(GONE);
        }
        // The radio choice is made even when the row is hidden: "DVD" and "Blu-ray" check their
        // own button, and any other value, including empty, checks formatAll.
        if (format.equals("DVD")) {
            formatDvd.setChecked(true);
        } else if (format.equals("Blu-ray")) {
            formatBluray.setChecked(true);
        } else {
            formatAll.setChecked(true);
        }
        genreText.setText(genre);
        // The genre row hides for an empty genre, or for "DVD" when any of the five other criteria
        // is set. For example, genre "DVD" with format "Blu-ray" hides it, and genre "DVD" with
        // everything else empty shows it.
        if (genre.equals("")) {
            genreLabel.setVisibility(GONE);
            genreLayout.setVisibility(GONE);
        } else if (genre.equals("DVD")) {
            if (!title.equals("") || !actor.equals("") || !director.equals("") || !format.equals("") || !publisher.equals("")) {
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
        actorLabel = (TextView) findViewById(R.id.actor);
        actorInput = (TextView) findViewById(R.id.actor_input);
        directorLabel = (TextView) findViewById(R.id.director);
        directorInput = (TextView) findViewById(R.id.director_input);
        formatLabel = (TextView) findViewById(R.id.format);
        formatDvd = (RadioButton) findViewById(R.id.format_dvd);
        formatBluray = (RadioButton) findViewById(R.id.format_bluray);
        formatAll = (RadioButton) findViewById(R.id.format_all);
        publisherLabel = (TextView) findViewById(R.id.publisher);
        publisherInput = (TextView) findViewById(R.id.publisher_input);
        genreLabel = (TextView) findViewById(R.id.genre);
        genreLayout = (LinearLayout) findViewById(R.id.genreLayout);
        genreText = (TextView) findViewById(R.id.genreText);
        searchButton = (Button) findViewById(R.id.searchButton);

    }


}
