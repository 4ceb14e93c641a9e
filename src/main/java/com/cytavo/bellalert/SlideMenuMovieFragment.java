/*
 * Builds the movie screen's slide menu as a flat list of SlideMenuItem entries and then hands off
 * to the base fragment for the view. The movie group is placed first, followed by home, comic,
 * novel ("ranobe") and search, so only the leading group differs from the other menu fragments.
 * Headers carry "section" as their second argument, and items carry their group key there, with a
 * string resource first and a display label last.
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
 * The only difference from the home, comic and novel menu fragments is that the movie group leads.
 */
public class SlideMenuMovieFragment extends BaseSlideMenuFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A fresh list is assigned on every view creation and filled before the base onCreateView
        // is called. Because of that, entries never pile up and the base class always sees the
        // complete menu.
        menuItems=new ArrayList<>();

        // The movie group header leads. Its three items follow directly, before any other group.
        menuItems.add(new SlideMenuItem("movie","section","映画"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieTitleList),"movie","タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieMonthlyList),"movie","公開月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieRanking),"movie","ランキング"));

        // The home group sits second, as it does in every fragment that leads with its own group.
        menuItems.add(new SlideMenuItem("home","section","ホーム"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertCalendar),"home","カレンダー"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertNoticed),"home","通知一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertRegistered),"home","登録別一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_purchase),"home","購入管理"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_shelf),"home","シェルフ"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_setting),"home","設定"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_howto),"home","使い方"));

        // Comic comes before novel here, which matches the home menu fragment's order.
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

        // Novel group, keyed "ranobe", with eight items ending in a ranking entry.
        menuItems.add(new SlideMenuItem("ranobe","section","ノベル"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeLabelList),"ranobe","レーベル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeTitleList),"ranobe","タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewTitleList),"ranobe","タイトル別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeAuthorList),"ranobe","著者別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewAuthorList),"ranobe","著者別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyList),"ranobe","発売月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyKindleList),"ranobe","発売月別(Kindle版)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeRanking),"ranobe","ランキング"));

        // The search group closes the list, with five items.
        menuItems.add(new SlideMenuItem("search","section","検索"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchBook),"search","本"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchKindle),"search","Kindle"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchDvd),"search","DVD"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchMusic),"search","音楽"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchGame),"search","ゲーム"));

        // View creation is delegated once the list is complete.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
