/*
 * Builds the novel screen's slide menu as a flat list of SlideMenuItem entries and passes control
 * to the base fragment to create the view. The novel group, keyed "ranobe", is placed first, then
 * home, comic, movie and search. Only that leading position sets it apart from the other menu
 * fragments. Header entries put "section" second, and item entries put their group key second
 * after a string resource.
 */
package com.cytavo.bellalert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.ui.BaseSlideMenuFragment;
import v7.SlideMenuItem;

/**
 * Carries no fields of its own. The inherited menuItems list is the only thing it sets.
 */
public class SlideMenuRanobeFragment extends BaseSlideMenuFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Replacing the list each time the view is created keeps repeated creation from
        // duplicating entries. Assigning it before super.onCreateView at the end means the base
        // implementation sees the full list.
        menuItems=new ArrayList<>();

        // The novel header leads, followed by eight items that run from a label list to a ranking.
        menuItems.add(new SlideMenuItem("ranobe","section","ノベル"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeLabelList),"ranobe","レーベル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeTitleList),"ranobe","タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewTitleList),"ranobe","タイトル別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeAuthorList),"ranobe","著者別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewAuthorList),"ranobe","著者別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyList),"ranobe","発売月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyKindleList),"ranobe","発売月別(Kindle版)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeRanking),"ranobe","ランキング"));

        // Home is second, directly after this fragment's own group.
        menuItems.add(new SlideMenuItem("home","section","ホーム"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertCalendar),"home","カレンダー"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertNoticed),"home","通知一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertRegistered),"home","登録別一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_purchase),"home","購入管理"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_shelf),"home","シェルフ"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_setting),"home","設定"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_howto),"home","使い方"));

        // Comic group: a header and nine items, the last one a news entry that the novel group
        // lacks.
        menuItems.add(new SlideMenuItem("comic","section","コミック"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMagazineList),"comic","雑誌別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicTitleList),"comic","タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNewTitleList),"comic","タイトル別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicAuthorList),"comic","著者別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNewAuthorList),"comic","著者別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMonthlyList),"comic","発売月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicMonthlyKindleList),"comic","発売月別(Kindle版)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicRanking),"comic","ランキング"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_comicNews),"comic","ニュース"));

        // The movie group follows comic here, because novel has already moved to the front.
        menuItems.add(new SlideMenuItem("movie","section","映画"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieTitleList),"movie","タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieMonthlyList),"movie","公開月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieRanking),"movie","ランキング"));

        // Search is the final group, with five items.
        menuItems.add(new SlideMenuItem("search","section","検索"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchBook),"search","本"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchKindle),"search","Kindle"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchDvd),"search","DVD"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchMusic),"search","音楽"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchGame),"search","ゲーム"));

        // The base fragment creates and returns the view from the finished list.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
