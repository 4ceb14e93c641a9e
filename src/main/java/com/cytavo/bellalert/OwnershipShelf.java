/*
 * Shows a shelf loaded by BookShelf, which fetches the data and reports back through
 * property-change events. onCreate builds the adapter and a BookShelf around it, adds the header
 * and footer, and wires paging, item taps, search and the sort, filter and shelf pickers. It
 * subscribes to BookShelf's events and only then calls loadShelf. Each "loaded" event refreshes
 * the header, the list, the toolbar title and the graphs from BookShelf's fields. The nested
 * dialogs reach this activity through getActivity, so they must be shown from an OwnershipShelf.
 */
package com.cytavo.bellalert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;

import app.model.ShelfItem;
import app.model.ShelfTag;
import app.ui.AppPrefs;
import app.ui.BookShelf;
import app.ui.GraphPagerAdapter;
import app.ui.OwnershipShelfAdapter;

/**
 * A user's bookshelf: the shelf named by the "shelfId" extra of the user named by "userId" (empty
 * for the app's own user). It shows the shelf header, the items as tiles or rows (the shelf's
 * format), the purchase, page and watch-time graphs, and pages in more items at the list's end.
 * シェルフ選択 opens another of the owner's shelves: a fixed one or a tag shelf.
 */
public class OwnershipShelf extends BaseDrawerActivity implements OwnershipShelfHeaderLayout.StartScanListener,
        OwnershipShelfHeaderLayout.ChangeShelfNameListener, OwnershipShelfHeaderLayout.ShowSettingListener,
        OwnershipShelfItemThLayout.InfoBarListener {
    /**
     * Package-visible so that SettingDialog and UnifyShelfDialog can reach the shelf and the
     * adapter through the activity.
     */
    BookShelf bookShelf;
    OwnershipShelfAdapter adapter;
    OwnershipShelfHeaderLayout header;
    OwnershipShelfFooterLayout footer;
    GraphPagerAdapter graphAdapter;
    ListView shelfList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ownership_shelf);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("シェルフ");
        setSupportActionBar(toolbar);
        setupDrawer();

        // Starts in tile layout with an empty list; the first "loaded" event sets the shelf's own
        // format.
        adapter = new OwnershipShelfAdapter(this, R.layout.ownership_shelf_item_th, new ArrayList());
        adapter.setShelf(this);
        adapter.viewType = "0";
        // BookShelf is given the adapter as well as the activity and the queue.
        bookShelf = new BookShelf(this, requestQueue, adapter);

        shelfList = findViewById(R.id.shelfList);
        header = (OwnershipShelfHeaderLayout) getLayoutInflater().inflate(R.layout.ownership_shelf_header, shelfList, false);
        footer = (OwnershipShelfFooterLayout) getLayoutInflater().inflate(R.layout.ownership_shelf_footer, shelfList, false);
        // The header and footer are added as non-selectable rows before setAdapter. They count in
        // the list's positions, which is why the click handler asks the list, not the adapter, for
        // the item.
        shelfList.addHeaderView(header, null, false);
        shelfList.addFooterView(footer, null, false);
        shelfList.setAdapter(adapter);
        shelfList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer. Example: with 21 items loaded,
                // the total is 23; if the first visible row is 15 and 8 rows are visible, the last
                // row is on screen. If the server's itemCount is 50, which exceeds 21, the spinner
                // is shown and the next page is requested.
                if (bookShelf.items != null && totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount
                        && bookShelf.itemCount > bookShelf.items.size()) {
                    footer.loadingView.setVisibility(View.VISIBLE);
                    bookShelf.loadNextPage();
                }
            }
        });
        // A tile or a row opens the item's product page.
        shelfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OwnershipShelf.this, OwnershipProduct.class);
                // getItemAtPosition accounts for the header row; the row found must be a
                // ShelfItem.
                intent.putExtra("asin", ((ShelfItem) parent.getItemAtPosition(position)).asin);
                startActivity(intent);
            }
        });

        // The search field reloads the shelf with its words when Enter is pressed.
        final EditText searchWord = header.findViewById(R.id.search_word);
        searchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search keeps the current filter and reloads with the new words. Returning false
                // leaves the action unconsumed, so the default handling still runs.
                bookShelf.searchWord = v.getText().toString();
                bookShelf.loadByFilter(bookShelf.filter);
                return false;
            }
        });

        header.findViewById(R.id.sortButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and values pair by index: picking タイトル順 at index 2 sends "title".
                choose("並び替え", new String[] {"発売日が新しい順", "発売日が古い順", "タイトル順"},
                        new String[] {"sale_desc", "sale_asc", "title"}, "sort");
            }
        });
        header.findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("絞り込み", new String[] {"すべて", "本", "Kindle", "DVD", "ゲーム", "音楽"},
                        new String[] {"all", "Books", "KindleStore", "DVD", "VideoGames", "Music"}, "filter");
            }
        });
        // The fixed shelves, then the shelf owner's tag shelves.
        header.findViewById(R.id.shelfButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed shelves come first. Each tag shelf adds its name and its id at the
                // same index in both lists, so the chosen index maps straight to an id.
                ArrayList<String> names = new ArrayList<>(Arrays.asList("すべて", "購入予定", "積読", "所有中", "感想を書いた商品"));
                ArrayList<String> ids = new ArrayList<>(Arrays.asList("0", "PLAN", "PILED", "ACTIVE", "REVIEWED"));
                for (ShelfTag tag : bookShelf.shelfTags) {
                    names.add(tag.tag);
                    ids.add(tag.id);
                }
                choose("シェルフ", names.toArray(new String[0]), ids.toArray(new String[0]), "shelf");
            }
        });

        graphAdapter = new GraphPagerAdapter(getSupportFragmentManager());
        // Captured by the listener below; the pager gets its adapter on the first load.
        ViewPager graphPager = findViewById(R.id.graphPager);

        bookShelf.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                String name = event.getPropertyName();
                // After each load the adapter is cleared and refilled, so it shows exactly what
                // bookShelf.items holds.
                if (name.equals("loaded")) {
                    footer.loadingView.setVisibility(View.INVISIBLE);
                    header.bind(bookShelf, OwnershipShelf.this, app.count);
                    // The shelf's own format replaces the view type set in onCreate.
                    adapter.viewType = bookShelf.format;
                    adapter.clear();
                    adapter.addAll(bookShelf.items);
                    adapter.notifyDataSetChanged();
                    toolbar.setTitle(bookShelf.nickname + "のシェルフ");
                    graphAdapter.setPurchaseData(bookShelf.purchaseSummary);
                    graphAdapter.setPageData(bookShelf.pageSummary);
                    graphAdapter.setWatchData(bookShelf.runningSummary);
                    graphAdapter.setLabels(bookShelf.graphXLabels);
                    // Later loads only notify the existing pager adapter of the new data.
                    if (graphPager.getAdapter() == null) {
                        graphPager.setAdapter(graphAdapter);
                    } else {
                        graphAdapter.notifyDataSetChanged();
                    }
                }
                if (name.equals("error")) {
                    // The spinner is hidden on error as well, so a failed page load does not leave
                    // it showing.
                    footer.loadingView.setVisibility(View.INVISIBLE);
                    Toast.makeText(OwnershipShelf.this, bookShelf.errorMessage, Toast.LENGTH_LONG).show();
                }
                if (name.equals("dup_name")) {
                    // The name that is already taken goes to the dialog as its "title" argument.
                    UnifyShelfDialog dialog = new UnifyShelfDialog();
                    Bundle args = new Bundle();
                    args.putString("title", bookShelf.duplicateName);
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "unifyShelfDialog");
                }
                if (name.equals("name_changed")) {
                    header.shelfNameView.setText(bookShelf.shelfTitle);
                }
            }
        });

        String userId = getIntent().getStringExtra("userId");
        String shelfId = getIntent().getStringExtra("shelfId");
        // A missing userId becomes "" and a missing shelfId becomes "0", the whole shelf.
        bookShelf.loadShelf(AppPrefs.getOrCreateUserId(this), userId == null ? "" : userId, shelfId == null ? "0" : shelfId);
    }

    /** Offers the shelf's sorts, filters or shelves by name and reloads the shelf with the one chosen. */
    private void choose(String title, String[] names, final String[] values, final String kind) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "sort" and "filter" reload with the chosen value; any other kind
                        // switches shelves.
                        if (kind.equals("sort")) {
                            bookShelf.loadBySort(values[which]);
                        } else if (kind.equals("filter")) {
                            bookShelf.loadByFilter(values[which]);
                        } else {
                            // A shelf switch reuses bookShelf.userId, so the picker stays within
                            // the same owner's shelves.
                            bookShelf.loadShelf(AppPrefs.getOrCreateUserId(OwnershipShelf.this), bookShelf.userId, values[which]);
                        }
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }

    @Override
    public void onStartScan() {
        Intent intent = new Intent(this, BarcodeScanner.class);
        // The scanner is started in ownership mode.
        intent.putExtra("scanMode", "ownership");
        startActivity(intent);
    }

    @Override
    public void onChangeShelfName() {
        final EditText input = new EditText(this);
        // The field starts with the current title, and its text is sent as typed.
        input.setText(bookShelf.shelfTitle);
        new AlertDialog.Builder(this)
                .setTitle("シェルフ名の変更")
                .setView(input)
                .setPositiveButton("変更", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        bookShelf.saveTitle(input.getText().toString());
                    }
                })
                .setNegativeButton("キャンセル", null)
                .show();
    }

    @Override
    public void onShowSetting() {
        new SettingDialog().show(getSupportFragmentManager(), "shelfSettingDialog");
    }

    @Override
    public void onInfoBar(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shelf settings: the display format (tiles "0" or rows "1") is saved with saveSetting; a
     * shelf other than the whole shelf ("0") can also be deleted.
     */
    public static class SettingDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final OwnershipShelf shelf = (OwnershipShelf) getActivity();
            // Item 0 is always the format toggle. The delete item exists only for a shelf other
            // than "0", so which 1 always means delete.
            String[] items = shelf.bookShelf.shelfId.equals("0")
                    ? new String[] {"表示形式の切り替え"}
                    : new String[] {"表示形式の切り替え", "このシェルフを削除"};
            return new AlertDialog.Builder(getActivity())
                    .setTitle("シェルフの設定")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // "0" becomes "1", and any other value becomes "0". The adapter
                                // switches layout at once, without waiting for the save.
                                shelf.bookShelf.settingFormat = shelf.bookShelf.settingFormat.equals("0") ? "1" : "0";
                                shelf.bookShelf.saveSetting();
                                shelf.adapter.viewType = shelf.bookShelf.settingFormat;
                                shelf.adapter.notifyDataSetChanged();
                            } else {
                                shelf.bookShelf.deleteSetting();
                            }
                        }
                    })
                    .setNegativeButton("キャンセル", null)
                    .create();
        }
    }

    /**
     * Offered when a new shelf name is already taken: merges this shelf into the shelf of that
     * name (the "title" argument).
     */
    public static class UnifyShelfDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final OwnershipShelf shelf = (OwnershipShelf) getActivity();
            final String title = getArguments().getString("title");
            return new AlertDialog.Builder(getActivity())
                    .setTitle("シェルフの統合")
                    .setMessage("「" + title + "」は既にあります。このシェルフを統合しますか？")
                    .setPositiveButton("統合", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Merges this shelf into the shelf named by the argument.
                            shelf.bookShelf.unifyShelf(title);
                        }
                    })
                    .setNegativeButton("キャンセル", null)
                    .create();
        }
    }
}
