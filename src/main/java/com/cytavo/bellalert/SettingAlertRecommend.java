/*
 * Lists recommendations drawn from the user's alerts under three tabs: comic, ranobe and movie.
 * RecommendListLoader fetches them and keeps one list per category. When the tab cell calls
 * onCategoryChange, the tab is recorded and the adapter is refilled from the matching presenter
 * list, and a row tap opens the landing screen for the current tab. A row's remove button calls
 * onRemoveRequested, which shows RemoveConfirmDialog, and its OK button calls removeRecommendItem
 * so that the presenter removes the entry.
 */
package com.cytavo.bellalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import com.android.volley.RequestQueue;
import app.ui.RequestQueues;
import app.ui.RowItem;
import app.ui.SettingAlertRecommendAdapter;

public class SettingAlertRecommend extends BaseDrawerActivity implements SettingAlertRecommendTabCellLayout.CategoryListener, SettingAlertRecommendCellLayout.RemoveCallback {

    /**
     * Builds its message from the arguments set in onRemoveRequested. It must be shown from a
     * SettingAlertRecommend, because OK casts the host activity to that type.
     */
    public static class RemoveConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String sourceStr;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String title = getArguments().getString("title");
            final String source = getArguments().getString("source");
            final String masterId = getArguments().getString("master_id");
            // Any source other than "comic" or "ranobe" gets the movie label, so the message
            // always names some category.
            if (source.equals("comic")) {
                sourceStr = "コミック";
            } else if (source.equals("ranobe")) {
                sourceStr = "ラノベ";
            } else {
                sourceStr = "映画";
            }
            builder.setMessage(sourceStr + "「" + title + "」をオススメ一覧から削除しますか？");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((SettingAlertRecommend)getActivity()).removeRecommendItem(source, masterId);
                }
            });
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel
                }
            });
            AlertDialog dialog = builder.create();

            return dialog;
        }
    }



    /**
     * Backing list handed to the adapter; each tab change replaces its contents through the
     * adapter.
     */
    private ArrayList items = new ArrayList();
    private RecommendListLoader presenter;
    private SettingAlertRecommendAdapter recommendAdapter;
    /**
     * Tab shown now. It decides which landing screen a tap opens and which source the remove
     * dialog receives. It starts as "comic", matching the tab set on the adapter in onCreate.
     */
    private String currentCategory;

    public void removeRecommendItem(String source, String masterId) {
        presenter.removeFromList(source, masterId);
    }

    @Override
    public void onCategoryChange(String category) {
        // The adapter is emptied first, so a category other than the three leaves the list empty.
        // Rows come from the presenter's lists as they stand at the moment of the switch.
        currentCategory = category;
        recommendAdapter.setTab(category);
        recommendAdapter.clear();
        if (category.equals("comic")) {
            recommendAdapter.addAll(presenter.comicItems);
            recommendAdapter.notifyDataSetChanged();
        }
        if (category.equals("ranobe")) {
            recommendAdapter.addAll(presenter.ranobeItems);
            recommendAdapter.notifyDataSetChanged();
        }
        if (category.equals("movie")) {
            recommendAdapter.addAll(presenter.movieItems);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_alert_recommend);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("アラートからオススメ");
        setSupportActionBar(toolbar);
        setupDrawer();
        RequestQueue queue = RequestQueues.getRequestQueue(this);
        recommendAdapter = new SettingAlertRecommendAdapter(this, R.layout.setting_alert_recommend_item, items);
        recommendAdapter.setRecommend(this);
        currentCategory = "comic";
        recommendAdapter.setTab("comic");
        listView = (ObservableListView)findViewById(R.id.ListView);
        listView.setAdapter(recommendAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // item.kind is sent as the "id" extra and item.label as "title", the same pair the
                // row's remove button passes on as master id and title.
                RowItem item = (RowItem)recommendAdapter.getItem(position);
                if (currentCategory.equals("comic")) {
                    Intent intent = new Intent(SettingAlertRecommend.this, ComicLanding.class);
                    intent.putExtra("id", item.kind);
                    intent.putExtra("title", item.label);
                    startActivity(intent);
                } else if (currentCategory.equals("ranobe")) {
                    Intent intent = new Intent(SettingAlertRecommend.this, RanobeLanding.class);
                    intent.putExtra("id", item.kind);
                    intent.putExtra("title", item.label);
                    startActivity(intent);

                } else if (currentCategory.equals("movie")) {
                    Intent intent = new Intent(SettingAlertRecommend.this, MovieLanding.class);
                    intent.putExtra("id", item.kind);
                    intent.putExtra("title", item.label);
                    startActivity(intent);

                }

            }
        });
        listView.setScrollViewCallbacks(this);
        // The presenter gets the adapter it fills, and loading is posted so it starts after
        // onCreate has finished.
        presenter = new RecommendListLoader(this, queue, recommendAdapter);
        new Handler().post(new Runnable() {
            public void run() {
                presenter.loadRecommendations();
            }
        });
        adjustLayoutMargins();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "アラートからオススメ", null);
        requestQueue.start();
    }

    @Override
    public void onRemoveRequested(String masterId, String title) {
        DialogFragment dialog = new RemoveConfirmDialog();
        Bundle bundle = new Bundle();
        // The source is the tab open when remove was pressed. The arguments bundle keeps it with
        // the dialog, so the message names that category and removeFromList receives the matching
        // source.
        bundle.putString("source", currentCategory);
        bundle.putString("master_id", masterId);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "deleteConfirmDialog");
    }
}
