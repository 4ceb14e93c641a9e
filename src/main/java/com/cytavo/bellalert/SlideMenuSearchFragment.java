/*
 * Builds the slide menu's fixed list of rows in this order: search, home, comic, novel and movie,
 * then hands over to the base class's onCreateView. Each section opens with a header item whose
 * second argument is "section" and whose first argument is a key. The rows that follow carry that
 * key as their second argument, with a string-resource label first and a Japanese label third.
 */
package com.cytavo.bellalert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.ui.BaseSlideMenuFragment;
import v7.SlideMenuItem;

public class SlideMenuSearchFragment extends BaseSlideMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each call assigns a new list, so recreating the view rebuilds the 37 items (5 headers
        // and 32 rows) instead of appending a second copy to the old list.
        menuItems = new ArrayList<>();
        // 検索セクション
        menuItems.add(new SlideMenuItem("search", "section", "検索"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchBook), "search", "本"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchKindle), "search", "Kindle"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchDvd), "search", "DVD"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchMusic), "search", "音楽"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchGame), "search", "ゲーム"));

        // ホーム
        menuItems.add(new SlideMenuItem("home", "section", "ホーム"));
        // The home section has seven rows; rows go into menuItems in the order of these lines, so
        // moving a line moves that row's position in the list.
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertCalendar), "home", "カレンダー"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertNoticed), "home", "通知一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertRegistered), "home", "登録別一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_purchase), "home", "購入管理"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_shelf), "home", "シェルフ"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_setting), "home", "設定"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_howto), "home", "使い方"));

        // コミックセクション
        menuItems.add(new SlideMenuItem("comic", "section", "コミック"));
        // Comic is the largest section with nine rows; the novel section below repeats most of
        // these row kinds under the "ranobe" key but has no news row.
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMagazineList), "comic", "雑誌別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicTitleList), "comic", "タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNewTitleList), "comic", "タイトル別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicAuthorList), "comic", "著者別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNewAuthorList), "comic", "著者別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMonthlyList), "comic", "発売月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMonthlyKindleList), "comic", "発売月別(Kindle版)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicRanking), "comic", "ランキング"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNews), "comic", "ニュース"));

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

        // 映画セクション
        menuItems.add(new SlideMenuItem("movie", "section", "映画"));
        // Movie is the last and smallest section, with three rows keyed "movie".
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieTitleList), "movie", "タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieMonthlyList), "movie", "公開月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieRanking), "movie", "ランキング"));

        // menuItems is complete before this call, so all five sections are in place when the base
        // class runs.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
