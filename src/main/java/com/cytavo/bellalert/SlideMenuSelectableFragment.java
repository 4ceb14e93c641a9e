/*
 * Holds the same five menu sections as the search menu, but lets callers choose which section
 * comes first. Each add helper appends one section, header first, to the current menuItems. Each
 * rebuild method starts a fresh list and calls the helpers in its own order; if menuAdapter is
 * already set, it then clears the adapter and adds the new items. onCreateView supplies an empty
 * list only when no rebuild has run, so a rebuild called before the view exists sets the first
 * order shown.
 */
package com.cytavo.bellalert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.ui.BaseSlideMenuFragment;
import v7.SlideMenuItem;

public class SlideMenuSelectableFragment extends BaseSlideMenuFragment {

    /**
     * Appends the comic header and its nine rows; like every helper here it needs menuItems to be
     * non-null, which the rebuild methods ensure by assigning a new list first.
     */
    private void addComicItems() {
        // コミックセクション
        menuItems.add(new SlideMenuItem("comic", "section", "コミック"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMagazineList), "comic", "雑誌別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicTitleList), "comic", "タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNewTitleList), "comic", "タイトル別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicAuthorList), "comic", "著者別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNewAuthorList), "comic", "著者別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMonthlyList), "comic", "発売月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMonthlyKindleList), "comic", "発売月別(Kindle版)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicRanking), "comic", "ランキング"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNews), "comic", "ニュース"));
    }

    /**
     * Home has seven rows; in all three orders it is placed second, right after the chosen
     * section.
     */
    private void addHomeItems() {
        menuItems.add(new SlideMenuItem("home", "section", "ホーム"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertCalendar), "home", "カレンダー"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertNoticed), "home", "通知一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertRegistered), "home", "登録別一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_purchase), "home", "購入管理"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_shelf), "home", "シェルフ"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_setting), "home", "設定"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_howto), "home", "使い方"));
    }

    /**
     * Movie header plus three rows, all keyed "movie".
     */
    private void addMovieItems() {
        // 映画セクション
        menuItems.add(new SlideMenuItem("movie", "section", "映画"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieTitleList), "movie", "タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieMonthlyList), "movie", "公開月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieRanking), "movie", "ランキング"));
    }

    /**
     * Novel section under the "ranobe" key: a header plus eight rows.
     */
    private void addRanobeItems() {
        // ノベルセクション
        menuItems.add(new SlideMenuItem("ranobe", "section", "ノベル"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeLabelList), "ranobe", "レーベル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeTitleList), "ranobe", "タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewTitleList), "ranobe", "タイトル別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeAuthorList), "ranobe", "著者別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewAuthorList), "ranobe", "著者別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyList), "ranobe", "発売月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyKindleList), "ranobe", "発売月別(Kindle版)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeRanking), "ranobe", "ランキング"));
    }

    /**
     * Search is appended last by every rebuild method.
     */
    private void addSearchItems() {
        menuItems.add(new SlideMenuItem("search", "section", "検索"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchBook), "search", "本"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchKindle), "search", "Kindle"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchDvd), "search", "DVD"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchMusic), "search", "音楽"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchGame), "search", "ゲーム"));
    }

    /**
     * Puts comic first, then home, novel, movie and search. The adapter, once the base class has
     * created it, is cleared and refilled; before that the base class builds it from menuItems.
     */
    public void rebuildMenuComicFirst() {
        // Assigning a fresh list, rather than reusing the old one, means repeated rebuilds never
        // stack sections; calling this twice still yields 37 items.
        menuItems = new ArrayList<>();
        addComicItems();
        addHomeItems();
        addRanobeItems();
        addMovieItems();
        addSearchItems();
        if (menuAdapter != null) {
            menuAdapter.clear();
            menuAdapter.addAll(menuItems);
        }
    }

    /**
     * Movie first, then home, comic, novel and search; like the other rebuilds it replaces
     * menuItems and refreshes menuAdapter only when it is non-null.
     */
    public void rebuildMenuMovieFirst() {
        menuItems = new ArrayList<>();
        addMovieItems();
        addHomeItems();
        addComicItems();
        addRanobeItems();
        addSearchItems();
        if (menuAdapter != null) {
            menuAdapter.clear();
            menuAdapter.addAll(menuItems);
        }
    }

    /**
     * Novel first, then home, comic, movie and search, giving the same 37 items as the other two
     * orders.
     */
    public void rebuildMenuRanobeFirst() {
        menuItems = new ArrayList<>();
        addRanobeItems();
        addHomeItems();
        addComicItems();
        addMovieItems();
        addSearchItems();

        if (menuAdapter != null) {
            menuAdapter.clear();
            menuAdapter.addAll(menuItems);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Until a rebuild method has filled menuItems, only an empty list is given to the base
        // class here, so the menu has no rows.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
