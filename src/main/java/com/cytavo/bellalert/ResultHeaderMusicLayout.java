/*
 * Shows the music search criteria above a result list. The title and artist pairs are hidden when
 * their value is empty. The genre row is hidden when genre is empty, or when it equals the one
 * literal value while title or artist is set. Views come from onFinishInflate and are never made
 * visible again once hidden.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultHeaderMusicLayout extends LinearLayout {
    LinearLayout itemLayout;

    TextView titleLabel;
    TextView titleInput;
    TextView artistLabel;
    TextView artistInput;
    TextView genreLabel;
    LinearLayout genreLayout;
    TextView genreText;
    Button searchButton;

    Context context;

    public ResultHeaderMusicLayout(Context con, AttributeSet attrs) {
        super(con, attrs);
        context = con;
    }

    /**
     * None of the arguments may be null, since each is compared with equals; searchButton is found
     * but not used here.
     */
    public void bindDetails(String title, String artist, String genre) {
        itemLayout.setClickable(false);

        titleInput.setText(title);
        if (title.equals("")) {
            titleLabel.setVisibility(GONE);
            titleInput.setVisibility(GONE);
        }
        artistInput.setText(artist);
        if (artist.equals("")) {
            artistLabel.setVisibility(GONE);
            artistInput.setVisibility(GONE);
        }
        genreText.setText(genre);
        // Example: that literal genre with artist "A" hides the genre row, while the same genre
        // with title and artist empty shows it.
        if (genre.equals("")) {
            genreLabel.setVisibility(GONE);
            genreLayout.setVisibility(GONE);
        } else if (genre.equals("ミュージック")) {
            if (!title.equals("") || !artist.equals("")) {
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
        artistLabel = (TextView) findViewById(R.id.artist);
        artistInput = (TextView) findViewById(R.id.artist_input);
        genreLabel = (TextView) findViewById(R.id.genre);
        genreLayout = (LinearLayout) findViewById(R.id.genreLayout);
        genreText = (TextView) findViewById(R.id.genreText);
        searchButton = (Button) findViewById(R.id.searchButton);

    }
}
