/*
 * Shows a searchable result list for one of four search indexes, with an editable condition header
 * above the rows. onCreate reads a SearchParam from the launching intent, builds the header for
 * its index, wires the header's condition fields, genre row and search button, attaches the
 * header, a footer and SearchResultAdapter2 to the list, and posts the first page load to
 * SearchLoader. The search button writes the edited fields and the pending genre back into the
 * same SearchParam before reloading. Callbacks from result cells open an image viewer, a purchase
 * choice sent to the server, or AddPanel, whose result marks the row through the adapter.
 */
package com.cytavo.bellalert;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import model.ResultItem;
import model.SearchParam;
import app.ui.AddPanelParam;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.BrowseNodeDatabase;
import app.ui.ImageViewerDialog;
import app.ui.SearchLoader;
import app.ui.ServerDate;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Serves as the single listener for both browse-node pickers and for every result cell type, so
 * the cells and dialogs call back here rather than holding their own handlers.
 */
public class SearchResult extends BaseDrawerActivity
    implements BrowseNodeDialogFragment.BrowseNodeListener,
    DialogBrowsenodeCellLayout.BrowsenodeSelectListener,
    ResultCellLayoutBooks.PurchaseChoiceListener,
    ResultCellLayoutDvd.PurchaseChoiceCallback,
    ResultCellLayoutMusic.PurchaseChoiceListener,
    ResultCellLayoutGames.PurchaseChoiceCallback,
    ResultCellLayoutBooks.ImageViewerListener,
    ResultCellLayoutDvd.ImageViewerCallback,
    ResultCellLayoutMusic.ImageViewerListener,
    ResultCellLayoutGames.ImageViewerCallback,
    ResultCellLayoutBooks.BuyListener,
    ResultCellLayoutDvd.BuyCallback,
    ResultCellLayoutMusic.BuyListener,
    ResultCellLayoutGames.BuyCallback,
    ResultCellComicLanding.ComicAlertPanelListener,
    ResultCellRanobeLanding.RanobeAlertPanelListener,
    ResultCellMovieLanding.MovieAlertPanelListener,
    ResultCellAuthorLanding.AlertPanelListener {

    /**
     * Handles results from AddPanel, launched by onAddRequested with codes 110 comic, 111 ranobe,
     * 112 movie and 113 author; on RESULT_OK it reads "masterId" and asks the adapter to mark that
     * entry done. A cancel or an unlisted code leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        switch (requestCode) {

        case 110:
            switch (resultCode){
            case RESULT_OK:
                Bundle extras = data.getExtras();
                if(extras != null) {
                    String newId = extras.getString("masterId");
                    resultAdapter.markComicDone(newId);
                }
                break;
            case RESULT_CANCELED:
                break;
            }
            break;
        case 111:
            switch (resultCode){
            case RESULT_OK:
                Bundle extras = data.getExtras();
                if(extras != null) {
                    String newId = extras.getString("masterId");
                    resultAdapter.markRanobeDone(newId);
                }
                break;
            case RESULT_CANCELED:
                break;
            }
            break;
        case 112:
            switch (resultCode){
            case RESULT_OK:
                Bundle extras = data.getExtras();
                if(extras != null) {
                    String newId = extras.getString("masterId");
                    resultAdapter.markMovieDone(newId);
                }
                break;
            case RESULT_CANCELED:
                break;
            }
            break;
        case 113:
            switch (resultCode){
            case RESULT_OK:
                Bundle extras = data.getExtras();
                if(extras != null) {
                    String newId = extras.getString("masterId");
                    resultAdapter.markAuthorDone(newId);
                }
                break;
            case RESULT_CANCELED:
                break;
            }
            break;
        }

    }

    /**
     * Stores the picked node as the pending genre and refreshes the active header's breadcrumb.
     * The node only reaches searchParams when the search button is pressed, so picking a genre
     * does not search by itself.
     */
    @Override
    public void onBrowsenodeSelected(String browsenode){
        this.browsenode = browsenode;
        // Only the header for the current index was inflated, so this switch must use the same
        // index cases as onCreate; an unlisted index updates no header.
        switch(searchParams.searchIndex){
        case "Books":
        case "KindleStore":
            booksHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                   this.browsenode));
            break;
        case "DVD":
            dvdHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                   this.browsenode));
            break;
        case "Music":
            musicHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                        this.browsenode));
            break;
        case "VideoGames":
            gameHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                        this.browsenode));
            break;
        }
        // Closes the picker by calling onDismiss with its dialog, and only while the fragment
        // reports that it shows as a dialog.
        if(browsenodeDialog.getShowsDialog()){
            if(browsenodeDialog != null){
                DialogFragment df = (DialogFragment) browsenodeDialog;
                df.onDismiss(browsenodeDialog.getDialog());
            }
        }
    }

    /**
     * Same body as onBrowsenodeSelected, serving the other picker listener; a change to one should
     * be mirrored in the other.
     */
    @Override
    public void onNodeSelected(String browsenode){
        this.browsenode = browsenode;
        switch(searchParams.searchIndex){
        case "Books":
        case "KindleStore":
            booksHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                   this.browsenode));
            break;
        case "DVD":
            dvdHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                   this.browsenode));
            break;
        case "Music":
            musicHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                        this.browsenode));
            break;
        case "VideoGames":
            gameHeader.genreText.setText(resultFormatter.getBreadcrumb(searchParams.searchIndex,
                                                                        this.browsenode));
            break;
        }
        if(browsenodeDialog.getShowsDialog()){
            if(browsenodeDialog != null){
                DialogFragment df = (DialogFragment) browsenodeDialog;
                df.onDismiss(browsenodeDialog.getDialog());
            }
        }
    }


    /**
     * Points conditionText at the header field named by cType for the current index and records
     * cType in conditionType; ChangeConditionDialog and applyConditionText both read this pair.
     * For example, DVD with "Actor" selects dvdHeader.actorInput.
     */
    private void changeCondition(String cType){
        // Reset first so that a field the index lacks, such as "Author" under Music, leaves
        // conditionType empty and no dialog opens.
        conditionType = "";
        switch(searchParams.searchIndex){
        case "Books":
        case "KindleStore":
            switch(cType){
            case "Publisher":
                conditionText = booksHeader.publisherInput;
                conditionType = cType;
                break;
            case "Title":
                conditionText = booksHeader.titleInput;
                conditionType = cType;
                break;
            case "Author":
                conditionText = booksHeader.authorInput;
                conditionType = cType;
                break;
            }
            break;
        case "DVD":
            switch(cType){
            case "Publisher":
                conditionText = dvdHeader.publisherInput;
                conditionType = cType;
                break;
            case "Title":
                conditionText = dvdHeader.titleInput;
                conditionType = cType;
                break;
            case "Actor":
                conditionText = dvdHeader.actorInput;
                conditionType = cType;
                break;
            case "Director":
                conditionText = dvdHeader.directorInput;
                conditionType = cType;
                break;
            }
            break;
        case "Music":
            switch(cType){
            case "Title":
                conditionText = musicHeader.titleInput;
                conditionType = cType;
                break;
            case "Artist":
                conditionText = musicHeader.artistInput;
                conditionType = cType;
                break;
            }
            break;
        case "VideoGames":
            switch(cType){
            case "Title":
                conditionText = gameHeader.titleInput;
                conditionType = cType;
                break;
            case "Manufacturer":
                conditionText = gameHeader.manufacturerInput;
                conditionType = cType;
                break;
            }
            break;
        }

        // The dialog opens only when a field matched above, so it never reads a conditionText left
        // over from a different index or type.
        if (!conditionType.equals("")) {
            DialogFragment df;
            df = new ChangeConditionDialog();
            df.show(getFragmentManager(),"changeConditionDialog");
        }
        return;
    }

    /**
     * Static so the framework can create it without an outer instance; it reaches its state by
     * casting getActivity() to SearchResult, so it can only be shown from this activity.
     */
    public static class ChangeConditionDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle bundle){
            final EditText input = new EditText(getActivity());

            final SearchResult result = (SearchResult) getActivity();
            // The editor starts with the field's current text, so OK with no edit keeps the value
            // unchanged.
            input.setText(result.conditionText.getText());

            // Chooses the Japanese field label for the title; Publisher gets a separate label
            // under DVD, and an unknown type leaves the label empty.
            String conString = "";
            switch(result.conditionType){
            case "Author":
                conString = "著者";
                break;
            case "Publisher":
                if(result.searchParams.searchIndex.equals("DVD")){
                    conString = "販売元";
                }
                else {
                    conString = "出版社";
                }
                break;
            case "Title":
                conString = "タイトル";
                break;
            case "Actor":
                conString = "出演者";
                break;
            case "Director":
                conString = "監督";
                break;
            case "Manufacturer":
                conString = "メーカー";
                break;
            case "Artist":
                conString = "アーティスト";
                break;
                }

            Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("検索条件変更:" + conString)
                    .setView(input)
                    .setPositiveButton("OK",
                                       new DialogInterface.OnClickListener(){
                                               @Override
                                               public void onClick(DialogInterface dialogInterface,int which){
                                                   // Writes the edited text into the chosen field and
                                                   // applyConditionText copies it to the matching
                                                   // header field; no search runs until the search
                                                   // button is pressed.
                                                   result.conditionText.setText(input.getText().toString());
                                                   result.applyConditionText();
                                                   dismiss();
                                               }
                                           })
                    .setNegativeButton("キャンセル",
                                       new DialogInterface.OnClickListener(){
                                           @Override
                                           public void onClick(DialogInterface dialogInterface,int which){
                                               dismiss();
                                           }
                                       })
                    .create();
            return dialog;
        }

        /**
         * Dismissing on pause keeps the dialog from outliving the state it reads: conditionText
         * and conditionType are set only by changeCondition, so a dialog restored into a new
         * activity instance would find them unset.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismiss();
        }
    }

    /**
     * Copies conditionText into the header field for the current index and conditionType, using
     * the same mapping as changeCondition; a combination with no field does nothing.
     */
    private void applyConditionText(){
        switch(searchParams.searchIndex){
        case "Books":
        case "KindleStore":
            switch(conditionType){
            case "Publisher":
                booksHeader.publisherInput.setText(conditionText.getText());
                break;
            case "Title":
                booksHeader.titleInput.setText(conditionText.getText());
                break;
            case "Author":
                booksHeader.authorInput.setText(conditionText.getText());
                break;
            }
            break;
        case "DVD":
            switch(conditionType){
            case "Publisher":
                dvdHeader.publisherInput.setText(conditionText.getText());
                break;
            case "Title":
                dvdHeader.titleInput.setText(conditionText.getText());
                break;
            case "Actor":
                dvdHeader.actorInput.setText(conditionText.getText());
                break;
            case "Director":
                dvdHeader.directorInput.setText(conditionText.getText());
                break;
            }
            break;
        case "Music":
            switch(conditionType){
            case "Title":
                musicHeader.titleInput.setText(conditionText.getText());
                break;
            case "Artist":
                musicHeader.artistInput.setText(conditionText.getText());
                break;
            }
            break;
        case "VideoGames":
            switch(conditionType){
            case "Title":
                gameHeader.titleInput.setText(conditionText.getText());
                break;
            case "Manufacturer":
                gameHeader.manufacturerInput.setText(conditionText.getText());
                break;
            }
            break;
        }
        return;
    }

    /**
     * Inflates the Books header with no parent because onCreate adds it to the list as a header
     * view. Its Title, Author and Publisher fields each open the condition editor for that field.
     */
    private void setupBooksHeader(){
        booksHeader = (ResultHeaderBooksLayout)(getLayoutInflater().inflate(R.layout.result_header_books, null, false));
        booksHeader.bindDetails(searchParams.title,
                                searchParams.author,
                                searchParams.publisher,
                                resultFormatter.getBreadcrumb(searchParams.searchIndex,searchParams.browseNode));
        // Each tap handler in this class passes 1000 ms and the tapped view to disableTemporarily
        // before acting.
        booksHeader.titleInput.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    disableTemporarily(1000L, view);
                    changeCondition("Title");
                }
            });
        booksHeader.authorInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Author");
                }
            });
        booksHeader.publisherInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Publisher");
                }
            });
        // onCreate attaches its listeners to genreLayout and searchButton after the setup step, so
        // every setup method must assign both from its own header.
        genreLayout = (LinearLayout)(booksHeader.findViewById(R.id.genreLayout));
        searchButton = (Button)(booksHeader.findViewById(R.id.searchButton));
    }

    /**
     * Builds the DVD header, which also shows the format choice from searchParams.format; Title,
     * Actor, Director and Publisher open the condition editor.
     */
    private void setupDvdHeader(){
        dvdHeader = (ResultHeaderDvdLayout)(getLayoutInflater().inflate(R.layout.result_header_dvd, null, false));
        dvdHeader.bindDetails(searchParams.title,
                              searchParams.actor,
                              searchParams.director,
                              searchParams.publisher,
                              searchParams.format,
                              resultFormatter.getBreadcrumb(searchParams.searchIndex,searchParams.browseNode));
        dvdHeader.titleInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Title");
                }
            });
        dvdHeader.actorInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Actor");
                }
            });
        dvdHeader.directorInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Director");
                }
            });
        dvdHeader.publisherInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Publisher");
                }
            });
        genreLayout = (LinearLayout)(dvdHeader.findViewById(R.id.genreLayout));
        searchButton = (Button)(dvdHeader.findViewById(R.id.searchButton));
    }

    /**
     * Builds the Music header with Title and Artist as the editable conditions.
     */
    private void setupMusicHeader(){
        musicHeader = (ResultHeaderMusicLayout)(getLayoutInflater().inflate(R.layout.result_header_music, null, false));
        musicHeader.bindDetails(searchParams.title,
                                searchParams.artist,
                                resultFormatter.getBreadcrumb(searchParams.searchIndex, searchParams.browseNode));
        musicHeader.titleInput.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    disableTemporarily(1000L, view);
                    changeCondition("Title");
                }
            });
        musicHeader.artistInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Artist");
                }
            });
        genreLayout = (LinearLayout)(musicHeader.findViewById(R.id.genreLayout));
        searchButton = (Button)(musicHeader.findViewById(R.id.searchButton));
    }

    /**
     * Builds the VideoGames header with Title and Manufacturer as the editable conditions.
     */
    private void setupGameHeader(){
        gameHeader = (ResultHeaderGameLayout)(getLayoutInflater().inflate(R.layout.result_header_game,null, false));
        gameHeader.bindDetails(searchParams.title,
                               searchParams.manufacturer,
                               resultFormatter.getBreadcrumb(searchParams.searchIndex,searchParams.browseNode));
        gameHeader.titleInput.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    disableTemporarily(1000L, view);
                    changeCondition("Title");
                }
            });
        gameHeader.manufacturerInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disableTemporarily(1000L, view);
                    changeCondition("Manufacturer");
                }
            });
        genreLayout = (LinearLayout)(gameHeader.findViewById(R.id.genreLayout));
        searchButton = (Button)(gameHeader.findViewById(R.id.searchButton));
    }

    /**
     * A new picker is assigned on each genre-row tap; both selection callbacks read this field to
     * close it.
     */
    private BrowseNodeDialogFragment browsenodeDialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Always reports the menu as handled, so it is shown whatever the base class returns.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used in this file only to turn an index and a browse node into breadcrumb text for the
     * headers.
     */
    private BrowseNodeDatabase resultFormatter;
    /**
     * The pending genre, starting at searchParams.browseNode and changed by the pickers; it is
     * copied back into searchParams only when a search is submitted.
     */
    private String browsenode;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);

        Intent intent = getIntent();
        // The same SearchParam object is later overwritten in place by the search button, so it
        // always holds the conditions of the most recent search.
        searchParams = (SearchParam)intent.getSerializableExtra("param");
        this.browsenode = searchParams.browseNode;

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        toolbar.setTitle("検索結果");
        setSupportActionBar(toolbar);

        adjustLayoutMargins();
        
        // Must exist before the header setup below, since each setup method calls getBreadcrumb
        // while binding its header.
        resultFormatter = new BrowseNodeDatabase(this);
        switch(searchParams.searchIndex){
        case "Books":
        case "KindleStore":
            this.setupBooksHeader();
            break;
        case "DVD":
            this.setupDvdHeader();
            break;
        case "Music":
            this.setupMusicHeader();
            break;
        case "VideoGames":
            this.setupGameHeader();
            break;
        }

        // Builds a fresh picker on every tap from the current index and pending browsenode, so it
        // opens at the latest selection, not the one from launch.
        genreLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    disableTemporarily(1000L,view);

                    browsenodeDialog = BrowseNodeDialogFragment.newInstance(searchParams.searchIndex,
                                                                            browsenode);

                    browsenodeDialog.show(getFragmentManager(),"browsenodeDialog");
                }
            });
        // Copies the header's fields into searchParams, checks that at least one text condition is
        // filled for the index, then reloads page one or shows an error dialog.
        searchButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    disableTemporarily(1000L,view);

                    String message = "";
                    switch(searchParams.searchIndex){
                    case "Books":
                    case "KindleStore":
                        searchParams.title = booksHeader.titleInput.getText().toString();
                        searchParams.author = booksHeader.authorInput.getText().toString();
                        searchParams.publisher = booksHeader.publisherInput.getText().toString();
                        if(searchParams.title.equals("") &&
                           searchParams.author.equals("") &&
                           searchParams.publisher.equals("")){
                            message = "タイトル、著者、出版社のいずれかを入力して下さい";
                        }
                        break;
                    case "DVD":
                        searchParams.title = dvdHeader.titleInput.getText().toString();
                        searchParams.actor = dvdHeader.actorInput.getText().toString();
                        searchParams.director = dvdHeader.directorInput.getText().toString();
                        searchParams.publisher = dvdHeader.publisherInput.getText().toString();
                        // The format comes from the two radio buttons: DVD, then Blu-ray, and an
                        // empty string when neither is checked, so the format alone never
                        // satisfies the check below.
                        if(dvdHeader.formatDvd.isChecked()){
                            searchParams.format = "DVD";
                        }
                        else if(dvdHeader.formatBluray.isChecked()){
                            searchParams.format = "Blu-ray";
                        }
                        else {searchParams.format = "";}
                    
                        if(searchParams.title.equals("") &&
                           searchParams.actor.equals("") &&
                           searchParams.director.equals("") &&
                           searchParams.publisher.equals("")){
                            message = "タイトル、出演者、監督、販売元のいずれかを入力して下さい";
                        }
                        break;
                        case "Music":
                        searchParams.title = musicHeader.titleInput.getText().toString();
                        searchParams.artist = musicHeader.artistInput.getText().toString();
                        // For example, Music with an empty title and empty artist sets the
                        // message, so the error dialog is shown instead of a search.
                        if(searchParams.title.equals("") && searchParams.artist.equals("")){
                            message = "タイトル、アーティストのいずれかを入力して下さい";
                        }
                        break;
                    case "VideoGames":
                        searchParams.title = gameHeader.titleInput.getText().toString();
                        searchParams.manufacturer = gameHeader.manufacturerInput.getText().toString();
                        if(searchParams.title.equals("") && searchParams.manufacturer.equals("")){
                            message = "タイトル、メーカーのいずれかを入力して下さい";
                        }
                        break;
                    }
                    // The pending genre is stored even when the check fails, so the next
                    // successful search keeps it.
                    searchParams.browseNode = browsenode;
                    if(message.equals("")){
                        // The reload is posted to the main thread's queue and runs after this
                        // click returns; the adapter gets the query tag before the loader fetches
                        // the first page.
                        Handler handler = new Handler();
                        handler.post(new Runnable(){
                                @Override
                                public void run(){
                                    resultAdapter.updateQueryTag(searchParams.queryTag);
                                    itemLoader.loadFirstPage(searchParams);
                                }
                            });
                    }
                    else {
                        // MessageDialog takes its title and text from the arguments bundle, shown
                        // under the tag "searchErrorDialog".
                        MessageDialog md = new MessageDialog();
                        Bundle args = new Bundle();
                        args.putString("title", "検索エラー");
                        args.putString("message",message);
                        md.setArguments(args);
                        md.show(getFragmentManager(), "searchErrorDialog");
                    }
                }
            });

        BlankListFooterCellLayout footer=(BlankListFooterCellLayout) getLayoutInflater().inflate(R.layout.blank_list_footer,null);
        // The adapter draws from the shared items list and is told the index and query tag, then
        // receives the column count and this activity.
        resultAdapter = new SearchResultAdapter2(this, R.layout.section_header, items, searchParams.searchIndex,searchParams.queryTag);
        resultAdapter.setColumns(app.count);
        resultAdapter.setSearchResult(this);

        listView = (ObservableListView)findViewById(R.id.ListView);
        // The header must be added before setAdapter; it is not selectable, and it shifts every
        // row position by one, which the click handler below accounts for.
        switch(searchParams.searchIndex){
        case "Books":
        case "KindleStore":
            listView.addHeaderView(booksHeader,null,false);
            break;
        case "DVD":
            listView.addHeaderView(dvdHeader,null,false);
            break;
        case "Music":
            listView.addHeaderView(musicHeader,null,false);
            break;
        case "VideoGames":
            listView.addHeaderView(gameHeader,null,false);
            break;
        }
        // The footer is added as not selectable, so taps on it give no item click.
        listView.addFooterView(footer,null,false);
        listView.setAdapter(resultAdapter);

        // Routes a tapped row by item.type: comic, ranobe and movie open their landing screens,
        // author opens the title list, and item opens item.url. An unknown type does nothing, and
        // since the types differ at most one branch runs.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                    ResultItem item = (ResultItem)resultAdapter.getItem(position-1);//list からheaderを引いているから-1
                    if (item.type.equals("comic")) {
                        Intent intent = new Intent(SearchResult.this, ComicLanding.class);
                        intent.putExtra("id", item.id);
                        intent.putExtra("title", item.title);
                        // Only comic and ranobe landings receive the "kindle" marker, and only
                        // when the search index is KindleStore.
                        if(searchParams.searchIndex.equals("KindleStore")){
                            intent.putExtra("type_status", "kindle");
                        }
                        startActivity(intent);
                    }
                    if (item.type.equals("ranobe")) {
                        Intent intent = new Intent(SearchResult.this, RanobeLanding.class);
                        intent.putExtra("id", item.id);
                        intent.putExtra("title", item.title);
                        if(searchParams.searchIndex.equals("KindleStore")){
                            intent.putExtra("type_status", "kindle");
                        }
                        startActivity(intent);
                    }
                    if (item.type.equals("author")) {
                        Intent intent = new Intent(SearchResult.this, AuthorTitleList.class);
                        intent.putExtra("id", item.id);
                        intent.putExtra("name", item.name);
                        intent.putExtra("category","comic");
                        startActivity(intent);
                    }
                    if (item.type.equals("movie")) {
                        Intent intent = new Intent(SearchResult.this, MovieLanding.class);
                        intent.putExtra("id", item.id);
                        intent.putExtra("title", item.title);
                        startActivity(intent);
                    }
                    if(item.type.equals("item")){
                        // The app preference picks between the in-app web screen and an external
                        // ACTION_VIEW for the same url.
                        if(AppPrefs.getWebTarget(SearchResult.this).equals("internal")){
                            Intent intent = new Intent(SearchResult.this, InternalWeb.class);
                            intent.putExtra("url", item.url);
                            startActivity(intent);

                        }
                        else{
                            Uri uri = Uri.parse(item.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }
                }
            });
        // This activity receives the list's scroll callbacks.
        listView.setScrollViewCallbacks(this);

        // The loader shares the activity's request queue and fills resultAdapter. The first load
        // is posted so it runs after onCreate returns and the header, footer and adapter are all
        // in place.
        itemLoader = new SearchLoader(this, requestQueue, resultAdapter);
        Handler handler = new Handler();

        handler.post(new Runnable() {
                @Override
                public void run() {
                    itemLoader.loadFirstPage(searchParams);
                }
            });

        // The drawer is set up last, after the toolbar has been made the action bar earlier in
        // onCreate.
        setupDrawer();
        return;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name on every resume, not only on first creation.
        analytics.setCurrentScreen(this, "検索:検索結果", null);
        // A new ServerDate is built on each resume with the activity's request queue.
        productLoader = new ServerDate(requestQueue);
    }

    /** The rows of a result list that show an item's purchase state. */
    interface PurchaseMarks {
        /**
         * Records the purchase state, "plan" or "buy", for the row at index.
         */
        void setItemExtra(int index, String extra);

        /**
         * Called after setItemExtra so the list redraws the changed row.
         */
        void notifyDataSetChanged();
    }

    /**
     * This records the item with the chosen purchase type on the server, using the app's user ID
     * and the given search index, and then updates the row at that position.
     */
    static void sendPurchaseRequest(final BaseActivity host, final String searchIndex, final PurchaseMarks resultAdapter,
                                    final int position, final String asin, final String purchaseType){
        // The host's application context supplies the user id and shows the toasts from the
        // response callbacks.
        final Context appContext = host.appContext;
        Map<String,String> parameterMap = new HashMap<String,String>();
        parameterMap.put("appuid",AppPrefs.getOrCreateUserId(appContext));
        parameterMap.put("asin",asin);
        parameterMap.put("search_index",searchIndex);
        String url;
        // Any purchase type other than "buy" is sent to the plan endpoint.
        if(purchaseType.equals("buy")){
            url = AppPrefs.getBaseUrl()+"/appapi_purchase/add_buy/";
        }
        else {
            url = AppPrefs.getBaseUrl()+"/appapi_purchase/add_plan/";
        }
        // The parameter map is sent as form fields.
        Request request = new ArrayRequest(Request.Method.POST,
                                           url,
                                           parameterMap,
                                           new Response.Listener<JSONArray>(){
                                               @Override 
                                               public void onResponse(JSONArray response){
                                                   try{
                                                       // "OK" marks the row with the chosen type; otherwise
                                                       // "0" marks it plan and "1" marks it buy. Any other
                                                       // value leaves the row as it was, though the list is
                                                       // still told to redraw.
                                                       if(response.getString(0).equals("OK")){
                                                           resultAdapter.setItemExtra(position,purchaseType);
                                                       }
                                                       else {
                                                           if(response.getString(0).equals("0")){
                                                               resultAdapter.setItemExtra(position,"plan");
                                                           }
                                                           if(response.getString(0).equals("1")){
                                                               resultAdapter.setItemExtra(position,"buy");
                                                           }
                                                       }
                                                       resultAdapter.notifyDataSetChanged();
                                                   }
                                                   catch(Exception e){
                                                       Toast.makeText(appContext,"通信データエラー",Toast.LENGTH_SHORT).show();
                                                   }
                                               }
                                           },
                                           new Response.ErrorListener() {
                                               @Override
                                               public void onErrorResponse(VolleyError error) {
                                                   // Network and HTTP failures are logged and shown as
                                                   // a long toast; the row is left unchanged.
                                                   Log.d("dbg", "VOLLEYERROR:"+error.toString());
                                                   Toast.makeText(appContext,"通信エラー",Toast.LENGTH_LONG).show();
                                               }
                                           });
                // Volley adds the current timeout times the multiplier on each retry, so with 1.0
                // the timeout doubles: a 5000 ms timeout becomes 10000 ms on the first retry.
                request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, 
AppPrefs.retryCount, 1.0F));
        // Volley delivers both callbacks on the main thread, so they can update the adapter and
        // show toasts directly.
        host.requestQueue.add(request);
    }

    /**
     * Opens the image viewer for the given asin under the tag "imageDialog".
     */
    @Override
    public void onShowImage(String asin){
        FragmentManager fm = getFragmentManager();
        ImageViewerDialog md = ImageViewerDialog.newInstance(asin);
        md.show(fm, "imageDialog");
    }

    /**
     * Delegates to the shared static helper with this screen's index and adapter.
     */
    @Override
    public void onPurchaseChosen(final int position, final String asin){
        choosePurchase(this, searchParams.searchIndex, resultAdapter, position, asin);
    }

    /** Asks plan or bought for the item, and sends the choice; SearchScannedResult asks the same. */
    static void choosePurchase(final BaseActivity host, final String searchIndex, final PurchaseMarks resultAdapter,
                               final int position, final String asin){
        // The order of these options fixes the mapping below: index 0 is plan and any other index
        // is buy.
        final String[] options={"購入予定に追加","購入済に追加"}; 

        Dialog dialog = new AlertDialog.Builder(host)
            .setTitle("購入管理") 
                .setItems(options,new DialogInterface.OnClickListener(){ 
                        @Override 
                        public void onClick(DialogInterface dialog,int which){ 
                            final String purchaseType;
                            switch(which){
                            case 0:
                                purchaseType="plan";
                                break;
                            default:
                                purchaseType="buy";
                            }
                            sendPurchaseRequest(host, searchIndex, resultAdapter, position, asin, purchaseType);
                            Log.d("dbg",options[which]+" Selected");
                        } 
                    }) 
                    .setPositiveButton("Close",null) 
                    .show();
    }

    /**
     * Opens AddPanel as non-editable with the cell's parameters; the request code chosen here
     * tells onActivityResult which mark to apply.
     */
    @Override
    public void onAddRequested(AddPanelParam param, String type){
        Intent addIntent = new Intent(appContext, AddPanel.class);
        addIntent.putExtra("param", param);
        addIntent.putExtra("editable", false);

        switch(type){
        case "comic":
            addIntent.putExtra("kindleEnable","1");
            startActivityForResult(addIntent, 110);
            break;
        case "ranobe":
            addIntent.putExtra("kindleEnable","1");
            startActivityForResult(addIntent, 111);
            break;
        case "movie":
            // Movies are the only type launched with kindleEnable "0"; an unlisted type starts no
            // activity.
            addIntent.putExtra("kindleEnable","0");
            startActivityForResult(addIntent, 112);
            break;
        case "author":
            addIntent.putExtra("kindleEnable","1");
            startActivityForResult(addIntent, 113);
            break;
        }
    }

    /**
     * The condition type and header field chosen by changeCondition; both dialogs and
     * applyConditionText rely on them being set together.
     */
    private String conditionType;
    private TextView conditionText;
    private Button searchButton;
    private LinearLayout genreLayout;
    /**
     * Only the header for the current search index is inflated; the other three stay null for the
     * life of the activity.
     */
    private ResultHeaderBooksLayout booksHeader;
    private ResultHeaderDvdLayout dvdHeader;
    private ResultHeaderMusicLayout musicHeader;
    private ResultHeaderGameLayout gameHeader;

    private SearchParam searchParams;

    /**
     * Backing list handed to SearchResultAdapter2 in onCreate; the adapter and loader fill it as
     * pages arrive.
     */
    private ArrayList items = new ArrayList();
    private SearchResultAdapter2 resultAdapter;

    /**
     * Created in onCreate and used for the first load and for every reload from the search button.
     */
    private SearchLoader itemLoader;


}
