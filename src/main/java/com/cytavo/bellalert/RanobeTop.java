/*
 * Acts as the hub of the novel section: on creation it starts BaseService, sets up the toolbar and
 * drawer, and gives each button a handler that first calls the inherited disableTemporarily with
 * 1000 and the tapped view. Six of the eight buttons then start an activity directly, while the
 * title and author index buttons add an InitialPanelFragment over the placeholder. On every resume
 * it logs the screen to analytics and builds a new ServerDate on the shared request queue.
 */
package com.cytavo.bellalert;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import app.ui.BaseService;
import app.ui.InitialPanelFragment;
import app.ui.RequestQueues;
import app.ui.ServerDate;

public class RanobeTop extends BaseDrawerActivity {
    private ServerDate serverDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranobe_top);

        // The service is started on every creation of this activity, including recreation;
        // startService on a running service delivers another start request rather than creating a
        // second instance.
        Intent serviceIntant = new Intent(this, BaseService.class);
        startService(serviceIntant);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("ノベル");
        setSupportActionBar(toolbar);
        setupDrawer();

        Button labelListBt = (Button)findViewById(R.id.ranobeLabelListBtn);
        labelListBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                Intent intent = new Intent(RanobeTop.this, RanobeLabelList.class);
                startActivity(intent);
            }
        });

        Button titleListBt = (Button)findViewById(R.id.ranobeTitleListBtn);
        titleListBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                FragmentManager fragmentManager = getFragmentManager();
                // The panel is added only when neither an initialPanel nor a monthlyPanel fragment
                // exists, so repeated taps or an already open panel never stack a second one;
                // tagging it initialPanel lets this same check find it next time.
                Fragment panelFragment = fragmentManager.findFragmentByTag("initialPanel");
                Fragment monthlyFragment = fragmentManager.findFragmentByTag("monthlyPanel");
                if (panelFragment == null && monthlyFragment == null) {
                    panelFragment = new InitialPanelFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Bundle args = new Bundle();
                    // The panel receives its type and title as arguments; the author button uses
                    // the same keys with different values.
                    args.putString("type", "RanobeTitleList");
                    args.putString("title", "タイトル選択（50音）");
                    panelFragment.setArguments(args);

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.add(R.id.PanelPlaceholder, panelFragment, "initialPanel");
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity state is saved, at the cost that the addition may be lost if the
                    // activity is then restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });


        Button titleNewListBt = (Button)findViewById(R.id.ranobeNewTitleListBtn);
        titleNewListBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                Intent intent = new Intent(RanobeTop.this, BookTitleList.class);
                // New titles reuse BookTitleList with a fixed initial value and category ranobe.
                intent.putExtra("initial", "新着");
                intent.putExtra("category", "ranobe");
                startActivity(intent);
            }
        });

        Button authorListBt = (Button)findViewById(R.id.ranobeAuthorListBtn);
        authorListBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                FragmentManager fragmentManager = getFragmentManager();
                Fragment panelFragment = fragmentManager.findFragmentByTag("initialPanel");
                Fragment monthlyFragment = fragmentManager.findFragmentByTag("monthlyPanel");
                if (panelFragment == null && monthlyFragment == null) {
                    panelFragment = new InitialPanelFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Setting the transition before the arguments, unlike the title button, makes
                    // no difference as long as it precedes commit.
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    Bundle args = new Bundle();
                    args.putString("type", "RanobeAuthorList");
                    args.putString("title", "著者選択（50音）");
                    panelFragment.setArguments(args);

                    fragmentTransaction.add(R.id.PanelPlaceholder, panelFragment, "initialPanel");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

        Button authorNewListBt = (Button)findViewById(R.id.ranobeNewAuthorListBtn);
        authorNewListBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                Intent intent = new Intent(RanobeTop.this, AuthorList.class);
                intent.putExtra("initial", "新着");
                // This screen passes category novel, while the title and ranking screens receive
                // ranobe.
                intent.putExtra("category", "novel");
                startActivity(intent);
            }
        });

        Button monthlyListBt = (Button)findViewById(R.id.ranobeMonthlyListBtn);
        monthlyListBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                Intent intent = new Intent(RanobeTop.this, PublishCalendar.class);
                // Both calendar buttons open PublishCalendar with category Ranobe and an empty
                // publisher, differing only in type, Books or Kindle.
                intent.putExtra("category", "Ranobe");
                intent.putExtra("type", "Books");
                intent.putExtra("publisher", "");
                startActivity(intent);
            }
        });

        Button kindleMonthlyListBt = (Button)findViewById(R.id.ranobeKidleMonthlyListBtn);
        kindleMonthlyListBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                Intent intent = new Intent(RanobeTop.this, PublishCalendar.class);
                intent.putExtra("category", "Ranobe");
                intent.putExtra("type", "Kindle");
                intent.putExtra("publisher", "");
                startActivity(intent);
            }
        });

        Button rankingBt = (Button)findViewById(R.id.ranobeRankingBtn);
        rankingBt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                disableTemporarily(1000, v);
                Intent intent = new Intent(RanobeTop.this, RankingMain.class);
                intent.putExtra("category", "ranobe");
                startActivity(intent);
            }
        });

        updateBannerHeight();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item != null) {
            // The home item closes this screen; a null item falls through to the base class.
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "ノベルトップ", null);
        RequestQueue queue = RequestQueues.getRequestQueue(this);
        // A fresh ServerDate replaces the previous one on each resume, built on the queue returned
        // by RequestQueues.getRequestQueue.
        serverDate = new ServerDate(queue);

    }
}
