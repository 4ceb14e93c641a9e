/*
 * Builds the comic screen's slide menu as one flat list of SlideMenuItem entries, then leaves view
 * creation to the shared base fragment. The list holds 37 entries: five group headers and 32
 * items. A header passes its group key first and "section" second. An ordinary item passes a
 * string resource first and its group key second. The comic group comes first and home second, and
 * the rest keep the order used by the home menu fragment.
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
 * Holds no state of its own and differs from the home, movie and novel menu fragments only in
 * which group leads the list.
 */
public class SlideMenuComicFragment extends BaseSlideMenuFragment
{
    /**
     * Runs each time the view is created, and each run builds the whole list from scratch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A new list replaces the inherited one rather than being appended to, so repeated view
        // creation never stacks duplicate entries. It is assigned before the call to
        // super.onCreateView below, so the field is already full when the base implementation
        // runs.
        menuItems=new ArrayList<>();

        // Comic group header, followed by nine items, among them two release-month lists, one for
        // regular editions and one for Kindle editions.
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

        // The home group comes second here, right after this fragment's own group, as it does in
        // the movie and novel menu fragments.
        menuItems.add(new SlideMenuItem("home","section","ホーム"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertCalendar),"home","カレンダー"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertNoticed),"home","通知一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_alertRegistered),"home","登録別一覧"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_purchase),"home","購入管理"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_shelf),"home","シェルフ"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_setting),"home","設定"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_howto),"home","使い方"));

        // The novel group uses the key "ranobe" and has eight items. It has no news entry, unlike
        // the comic group.
        menuItems.add(new SlideMenuItem("ranobe","section","ノベル"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeLabelList),"ranobe","レーベル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeTitleList),"ranobe","タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewTitleList),"ranobe","タイトル別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeAuthorList),"ranobe","著者別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeNewAuthorList),"ranobe","著者別(新着)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyList),"ranobe","発売月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeMonthlyKindleList),"ranobe","発売月別(Kindle版)"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_ranobeRanking),"ranobe","ランキング"));

        // The movie group is the shortest, with three items.
        menuItems.add(new SlideMenuItem("movie","section","映画"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieTitleList),"movie","タイトル別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieMonthlyList),"movie","公開月別"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_movieRanking),"movie","ランキング"));

        // The search group of five items ends the list in every menu fragment here.
        menuItems.add(new SlideMenuItem("search","section","検索"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchBook),"search","本"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchKindle),"search","Kindle"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchDvd),"search","DVD"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchMusic),"search","音楽"));
        menuItems.add(new SlideMenuItem(getString(R.string.menu_searchGame),"search","ゲーム"));

        // Returns whatever view the base fragment builds once the list above is complete.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
