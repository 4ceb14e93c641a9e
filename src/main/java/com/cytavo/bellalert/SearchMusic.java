package com.cytavo.bellalert;

import android.widget.EditText;

/**
 * 音楽の検索画面: title and artist, and a genre under the music root node. The form works as
 * SearchKindle's does.
 */
public class SearchMusic extends SearchKindle {
	private EditText titleInput;
	private EditText artistInput;

	@Override
	protected void prepareForm() {
		setContentView(R.layout.search_music);
		screenName = "音楽";
		searchParams.searchIndex = "Music";
		searchParams.browseNode = "562032";
		titleInput = prepareInput(R.id.title_input);
		artistInput = prepareInput(R.id.artist_input);
	}

	@Override
	protected String readForm() {
		searchParams.title = titleInput.getText().toString();
		searchParams.artist = artistInput.getText().toString();
		if (searchParams.title.equals("") && searchParams.artist.equals("")) {
			return "タイトル、アーティストのいずれかを入力して下さい";
		}
		return "";
	}
}
