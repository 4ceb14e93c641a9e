/*
 * Shows a ranking list for one category ("movie", "ranobe", "comic" or none), filtered by a gender
 * code and a span code. onCreate sets up the title, colors, menu, adapter and RankingLoader, then
 * posts a user load. onUserLoaded copies the profile fields, derives the gender filter and posts
 * the first ranking load. After that, the tab cells call onGenderSelected or onSpanSelected, each
 * of which stores the new code, clears the adapter and reloads. Every load is passed
 * isProfileIncomplete(), which reads the three profile fields that onUserLoaded and the 1001
 * profile result overwrite.
 */
package com.cytavo.bellalert;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import model.AlertResult;
import model.RankingItem;
import app.ui.AppPrefs;
import app.ui.RankingAdapter;
import util.RankingLoader;

/**
 * The tab-cell interfaces are implemented so that bindSelection can register this activity as both
 * its gender and its span listener.
 */
public class RankingMain extends BaseDrawerActivity implements RankingTabCellLayout.GenderChangeListener,
    RankingTabCellLayout.SpanChangeListener, RankingTabWithNewCellLayout.GenderChangeListener,
    RankingTabWithNewCellLayout.SpanChangeListener, UserLoader.UserLoadListener {

  /**
   * Kept so the posted user-load runnable in onCreate can pass a Context.
   */
  private Context context;

  private RankingAdapter adapter;
  private RankingLoader rankingLoader;
  /**
   * This list is handed to the adapter when the adapter is built.
   */
  private ArrayList<RankingItem> items = new ArrayList<>();

  private SlideMenuSelectableFragment slideMenuFragment;
  /**
   * Category label placed before the toolbar title and the analytics screen name; it is "" for no
   * category or an unknown one.
   */
  private String titlePrefix;
  // 情報グループ
  private String nickname;
  private String gender;
  private String birthYear;

  // フィルタ設定
  private String category;
  /**
   * One of "b", "m" or "f". It stays "b" until onUserLoaded or a gender tab changes it.
   */
  private String genderFilter = "b";
  /**
   * One of "w", "m", "6", "y" or "all", matching the tab cell's buttons. It starts at "w".
   */
  private String spanFilter = "w";

  // プロフィール設定の空欄チェックを共通化
  private boolean isProfileIncomplete() {
    // A field that is still null, as before onUserLoaded or a profile result has set all three,
    // counts as blank.
    return TextUtils.isEmpty(nickname) || TextUtils.isEmpty(gender) || TextUtils.isEmpty(birthYear);
  }

  // 集計期間の切り替え
  @Override
  public void onSpanSelected(final String span) {
    // The field is set before posting, so the runnable reads the new span together with the
    // current gender.
    spanFilter = span;

    // The handler is bound to the calling thread's looper, so the reload runs after the current
    // click event finishes.
    Handler h = new Handler();
    h.post(new Runnable() {
      @Override
      public void run() {
        adapter.setTypeCode(genderFilter);
        adapter.setSubCode(spanFilter);
        // The rows from the previous filter are dropped before the new load is requested.
        adapter.clear();
        rankingLoader.loadRanking(category, spanFilter, genderFilter, isProfileIncomplete());
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adapter.notifyDataSetChanged();
          }
        });
        showHeader();
      }
    });
  }

  @Override
  public void onGenderSelected(final String gender) {
    // Mirrors onSpanSelected; only the field that is stored differs.
    genderFilter = gender;

    Handler h = new Handler();
    h.post(new Runnable() {
      @Override
      public void run() {
        adapter.setTypeCode(genderFilter);
        adapter.setSubCode(spanFilter);
        adapter.clear();
        rankingLoader.loadRanking(category, spanFilter, genderFilter, isProfileIncomplete());
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adapter.notifyDataSetChanged();
          }
        });
        showHeader();
      }
    });
  }

  // プロフィール保存後
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs for every result, whatever its request code.
    showHeader();

    // 1001 is the request code used when a "profile_link" row is tapped.
    if (requestCode == 1001) {
      if (resultCode == RESULT_OK) {
        // The profile fields are replaced with the extras returned by the profile screen.
        gender = data.getStringExtra("gender");
        birthYear = data.getStringExtra("birth_year");
        nickname = data.getStringExtra("nickname");

        // The item at position 1 is removed only once all three fields are non-empty. For example,
        // if nickname comes back "", the list keeps its rows and is only redrawn.
        if (!isProfileIncomplete()) {
          RankingItem profile = (RankingItem) adapter.getItem(1);
          adapter.remove(profile);
        }
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ranking_main);
    context = this;

    // A missing extra becomes "", so the later switch and equals calls on category have a non-null
    // value.
    category = (String) getIntent().getSerializableExtra("category");

    if (category == null) {
      category = "";
      titlePrefix = "";
    } else {
      // Only the three known categories get a prefix. Any other value keeps its category but gets
      // "" as its prefix.
      switch (category) {
        case "movie":
          titlePrefix = "映画：";
          break;
        case "ranobe":
          titlePrefix = "ノベル：";
          break;
        case "comic":
          titlePrefix = "コミック:";
          break;
        default:
          titlePrefix = "";
          break;
      }
    }

    FragmentManager fragmentManager = getFragmentManager();
    // The fragment is looked up by tag first, so an existing one is reused. commitNow attaches a
    // new one before the rebuildMenu calls below use it.
    slideMenuFragment = (SlideMenuSelectableFragment) fragmentManager.findFragmentByTag("slidemenu");
    if (slideMenuFragment == null) {
      slideMenuFragment = new SlideMenuSelectableFragment();
      fragmentManager.beginTransaction().replace(R.id.slidemenu, slideMenuFragment, "slidemenu")
          .commitNow();
    }

    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    toolbar.setTitle(titlePrefix + "ランキング");
    toolbar.setTitleTextColor(getResources().getColor(R.color.baColorWhite));

    // Toolbar color and menu order change only for the three known categories; other categories
    // keep the layout defaults.
    switch (category) {
      case "movie":
        toolbar.setBackgroundColor(getResources().getColor(R.color.baColorMovie));
        slideMenuFragment.rebuildMenuMovieFirst();
        break;
      case "ranobe":
        toolbar.setBackgroundColor(getResources().getColor(R.color.baColorRanobe));
        slideMenuFragment.rebuildMenuRanobeFirst();
        break;
      case "comic":
        toolbar.setBackgroundColor(getResources().getColor(R.color.baColorComic));
        slideMenuFragment.rebuildMenuComicFirst();
        break;
      default:
        break;
    }

    setSupportActionBar(toolbar);

    headerLayout = (LinearLayout) findViewById(R.id.hidingHeader);
    setupDrawer();

    // リスト表示初期化
    adapter =
        new RankingAdapter(this, R.layout.ranking_list_item, items);
    // The adapter gets this activity, the category and the starting codes "b"/"w" before any data
    // arrives.
    adapter.setRankingMain(this);
    adapter.setRankingType(category);
    adapter.setTypeCode(genderFilter);
    adapter.setSubCode(spanFilter);
    listView = (ObservableListView) findViewById(R.id.ListView);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions at or beyond the adapter's count are ignored.
        if (adapter.getCount() <= position) {
          return;
        }

        RankingItem i = (RankingItem) adapter.getItem(position);
        Intent intent;

        // The action depends on the row type. "profile_link" opens the profile screen for result
        // 1001. "spacer" and "tab" rows ignore taps. Any other row opens the landing screen for
        // the category, passing its id and title. With an unknown or "" category, nothing opens.
        if (i.type.equals("profile_link")) {
          intent = new Intent(RankingMain.this, SettingProfile.class);
          startActivityForResult(intent, 1001);
        } else if (i.type.equals("spacer") || i.type.equals("tab")) {
          return;
        } else {
          if (category.equals("comic")) {
            intent = new Intent(RankingMain.this, ComicLanding.class);
            intent.putExtra("id", i.id);
            intent.putExtra("title", i.title);
            startActivity(intent);
          } else if (category.equals("ranobe")) {
            intent = new Intent(RankingMain.this, RanobeLanding.class);
            intent.putExtra("id", i.id);
            intent.putExtra("title", i.title);
            startActivity(intent);
          } else if (category.equals("movie")) {
            intent = new Intent(RankingMain.this, MovieLanding.class);
            intent.putExtra("id", i.id);
            intent.putExtra("title", i.title);
            startActivity(intent);
          }
        }
      }
    });
    listView.setScrollViewCallbacks(this);

    // The loader shares the request queue and fills this adapter.
    rankingLoader = new RankingLoader(this, requestQueue, adapter);
    rankingLoader.setRankingMain(this);

    // ユーザ情報の読み込みはHandler経由で後から行う
    final String uniqueID = AppPrefs.getOrCreateUserId(this);
    final UserLoader loader = new UserLoader();
    loader.setListener(this);
    // The user load is posted, so it starts only after onCreate has returned.
    Handler h = new Handler();
    h.post(new Runnable() {
      @Override
      public void run() {
        loader.loadUser(requestQueue, context, uniqueID);
      }
    });

    adjustLayoutMargins();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The screen name matches the toolbar title, e.g. "映画：ランキング" for the movie category.
    analytics.setCurrentScreen(this, titlePrefix + "ランキング", null);
  }

  // ユーザ情報を受け取った時。
  @Override
  public void onUserLoaded(final AlertResult r) {
    // The fields are stored before the load is posted, so isProfileIncomplete() sees the loaded
    // profile.
    gender = r.gender;
    birthYear = r.birthYear;
    nickname = r.nickname;

    // Only "f" and "m" are kept. null or any other value, e.g. "x", falls back to "b".
    if (r.gender == null) {
      genderFilter = "b";
    } else {
      switch (r.gender) {
        case "f":
          genderFilter = "f";
          break;
        case "m":
          genderFilter = "m";
          break;
        default:
          genderFilter = "b";
      }
    }
    // Only the gender code changes here; the adapter keeps spanFilter as its sub code.
    adapter.setTypeCode(genderFilter);

    // ランキングの読み込みはHandler経由で後から行う
    Handler h = new Handler();
    // The first ranking load waits for the user data and runs after this callback returns.
    h.post(new Runnable() {
      @Override
      public void run() {
        rankingLoader.loadRanking(category, spanFilter, genderFilter, isProfileIncomplete());
      }
    });
  }
}
