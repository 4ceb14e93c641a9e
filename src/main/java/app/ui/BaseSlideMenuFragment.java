/*
 * Builds a drawer menu from menuItems and turns each tap into navigation. Most entries start an
 * activity with fixed extras, while the four comic and ranobe title and author list entries add an
 * InitialPanelFragment to the panel placeholder. A tap compares the item's key with menu string
 * resources one after another, then closes the drawer on the right edge. onResume creates a new
 * ServerDate over the shared Volley request queue and starts the queue, and the movie-by-month
 * entry reads that ServerDate's date only when tapped. The adapter wraps whatever menuItems refers
 * to when onCreateView runs, and nothing in this class assigns it.
 */
package app.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cytavo.bellalert.AlertCalendar;
import com.cytavo.bellalert.AlertNotification;
import com.cytavo.bellalert.SettingAlertList;
import com.cytavo.bellalert.AuthorList;
import com.cytavo.bellalert.BookTitleList;
import com.cytavo.bellalert.ComicMagazineList;
import com.cytavo.bellalert.Howto;
import com.cytavo.bellalert.MovieOpendateMonthList;
import com.cytavo.bellalert.MovieTitleList;
import com.cytavo.bellalert.NewsList;
import com.cytavo.bellalert.OwnershipShelf;
import com.cytavo.bellalert.PublishCalendar;
import com.cytavo.bellalert.PurchaseMain;
import com.cytavo.bellalert.R;
import com.cytavo.bellalert.RankingMain;
import com.cytavo.bellalert.RanobeLabelList;
import com.cytavo.bellalert.SearchBooks;
import com.cytavo.bellalert.SearchDvd;
import com.cytavo.bellalert.SearchGames;
import com.cytavo.bellalert.SearchKindle;
import com.cytavo.bellalert.SearchMusic;
import com.cytavo.bellalert.SettingMenu;

import java.util.ArrayList;

import com.android.volley.RequestQueue;
import v7.SlideMenuItem;

public abstract class BaseSlideMenuFragment extends Fragment{
	
	/**
	 * Each element must be a SlideMenuItem with a non-null key, because the click handler casts
	 * adapter items to SlideMenuItem and calls key.equals on them.
	 */
	protected ArrayList menuItems;
	protected SlideMenuAdapter menuAdapter;
	protected RequestQueue requestQueue;
	/**
	 * Replaced by a new ServerDate on every resume; the movie-by-month entry reads its date at tap
	 * time, so the value comes from the latest resume.
	 */
	protected ServerDate monthlyInfo;
	protected ListView menuList;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after
	 * process death or a configuration change.
	 */
	public BaseSlideMenuFragment(){
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Set before anything else because onResume uses it; Android calls onCreateView before
		// onResume, so the field is assigned by then.
		requestQueue = RequestQueues.getRequestQueue(getActivity());

		// attachToRoot is false because the framework adds the returned view to container itself;
		// container is passed only for its layout parameters.
		View v = inflater.inflate(R.layout.slidemenu, container, false);

		// The slidemenu layout must contain slideMenuListView, otherwise this is null and
		// setAdapter below throws.
		menuList = (ListView) v.findViewById(R.id.slideMenuListView);

		menuAdapter = new SlideMenuAdapter(getActivity(), R.layout.slide_menu_cell, menuItems);
		menuList.setAdapter(menuAdapter);

		// The anonymous listener reads this fragment's fields, resources and activity at tap time,
		// so getActivity() and getResources() need the fragment still attached.
		menuList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {

	            // The tapped position is used directly as the adapter index, with no offset.
	            SlideMenuItem selectItem = (SlideMenuItem) menuAdapter.getItem(position);
	            // The checks below are separate ifs, not else-if, so every one runs on each tap; a
	            // key matching none of them does nothing but still closes the drawer, and two
	            // resources with equal text would fire both actions. Keys are compared with the
	            // resolved resource text, so menu items must carry exactly those strings.
	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicMagazineList) )){
					Intent intent = new Intent(getActivity(), ComicMagazineList.class);
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicTitleList) )){
            		// Only one panel may show at a time. A new InitialPanelFragment is added only
            		// when no fragment is tagged "initialPanel" or "monthlyPanel", and the added
            		// one takes the "initialPanel" tag, so repeated taps add nothing until it is
            		// removed. The same block repeats below for comic authors and ranobe titles
            		// and authors, differing only in the type and title arguments.
            		FragmentManager fm = getFragmentManager();

            		//検索パネルがすでに表示されている場合は無視
            		Fragment initialPanelFragment = fm.findFragmentByTag("initialPanel");
            		Fragment monthlyPanelFragment = fm.findFragmentByTag("monthlyPanel");
            		if(initialPanelFragment == null && monthlyPanelFragment == null){
	            		InitialPanelFragment fragment = new InitialPanelFragment();
	    				FragmentTransaction transaction = fm.beginTransaction();
	    	            Bundle arguments = new Bundle();
	    	            arguments.putString("type",  "ComicTitleList");
	    	            arguments.putString("title", "タイトル選択（50音）");
	    	            fragment.setArguments(arguments);

		    	        //プレースホルダーにパネルフラグメントを配置
		    	        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    	        transaction.add(R.id.PanelPlaceholder, fragment, "initialPanel");
		    	        // commitAllowingStateLoss does not throw if the tap arrives after the
		    	        // activity saved its state, but the added panel can then be lost when the
		    	        // activity is restored.
		    	        transaction.commitAllowingStateLoss();
            		}

	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicNewTitleList) )){
	            	Intent intent = new Intent(getActivity(), BookTitleList.class);
	            	// A fixed initial string and category "comic" are the only extras; the ranobe
	            	// entry below sends the same initial with category "ranobe".
	            	intent.putExtra("initial", "新着");
	            	intent.putExtra("category", "comic");
	            	startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicAuthorList) )){
            		FragmentManager fm = getFragmentManager();

            		//検索パネルがすでに表示されている場合は無視
            		Fragment initialPanelFragment = fm.findFragmentByTag("initialPanel");
            		Fragment monthlyPanelFragment = fm.findFragmentByTag("monthlyPanel");
            		if(initialPanelFragment == null && monthlyPanelFragment == null){
	            		InitialPanelFragment fragment = new InitialPanelFragment();
	    				FragmentTransaction transaction = fm.beginTransaction();
	    	            Bundle arguments = new Bundle();
	    	            arguments.putString("type",  "ComicAuthorList");
	    	            arguments.putString("title", "著者選択（50音）");
	    	            fragment.setArguments(arguments);

		    	        //プレースホルダーにパネルフラグメントを配置
		    	        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    	        transaction.add(R.id.PanelPlaceholder, fragment, "initialPanel");
		    	        transaction.commitAllowingStateLoss();
            		}

	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicNewAuthorList) )){
	            	// Author lists take category "comic" here but "novel" for ranobe, unlike the
	            	// title list and ranking entries, which send "ranobe".
	            	Intent intent = new Intent(getActivity(), AuthorList.class);
	            	intent.putExtra("initial", "新着");
	            	intent.putExtra("category", "comic");
	            	startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicMonthlyList) )){
	            	//月選択に切り替え
					Intent intent = new Intent(getActivity(), PublishCalendar.class);
					// PublishCalendar gets capitalized values, "Comic" or "Ranobe" with type
					// "Books" or "Kindle", unlike the lower-case category values sent to the list
					// and ranking activities; keep each activity's spelling when editing.
					intent.putExtra("category", "Comic");
					intent.putExtra("type", "Books");
					startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicMonthlyKindleList) )){
	            	//月選択に切り替え
					Intent intent = new Intent(getActivity(), PublishCalendar.class);
					intent.putExtra("category", "Comic");
					intent.putExtra("type", "Kindle");
					startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_purchase) )){
					Intent intent = new Intent(getActivity(), PurchaseMain.class);
					startActivity(intent);
	            }
	            

	            if(selectItem.key.equals( getResources().getString(R.string.menu_shelf) )){
	            	Intent intent = new Intent(getActivity(), OwnershipShelf.class);
	            	// The shelf opens with fixed userId and shelfId extras, the same on every tap.
	            	intent.putExtra("userId", "");
	            	intent.putExtra("shelfId", "0");
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeLabelList) )){
					Intent intent = new Intent(getActivity(), RanobeLabelList.class);
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeTitleList) )){
            		FragmentManager fm = getFragmentManager();

            		//検索パネルがすでに表示されている場合は無視
            		Fragment initialPanelFragment = fm.findFragmentByTag("initialPanel");
            		Fragment monthlyPanelFragment = fm.findFragmentByTag("monthlyPanel");
            		if(initialPanelFragment == null && monthlyPanelFragment == null){
	            		InitialPanelFragment fragment = new InitialPanelFragment();
	    				FragmentTransaction transaction = fm.beginTransaction();
	    	            Bundle arguments = new Bundle();
	    	            arguments.putString("type",  "RanobeTitleList");
	    	            arguments.putString("title", "タイトル選択（50音）");
	    	            fragment.setArguments(arguments);

		    	        //プレースホルダーにパネルフラグメントを配置
		    	        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    	        transaction.add(R.id.PanelPlaceholder, fragment, "initialPanel");
		    	        transaction.commitAllowingStateLoss();
            		}
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeNewTitleList) )){
	            	Intent intent = new Intent(getActivity(), BookTitleList.class);
	            	intent.putExtra("initial", "新着");
	            	intent.putExtra("category", "ranobe");
	            	startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeAuthorList) )){
            		FragmentManager fm = getFragmentManager();

            		//検索パネルがすでに表示されている場合は無視
            		Fragment initialPanelFragment = fm.findFragmentByTag("initialPanel");
            		Fragment monthlyPanelFragment = fm.findFragmentByTag("monthlyPanel");
            		if(initialPanelFragment == null && monthlyPanelFragment == null){
	            		InitialPanelFragment fragment = new InitialPanelFragment();
	    				FragmentTransaction transaction = fm.beginTransaction();
	    	            Bundle arguments = new Bundle();
	    	            arguments.putString("type",  "RanobeAuthorList");
	    	            arguments.putString("title", "著者選択（50音）");
	    	            fragment.setArguments(arguments);

		    	        //プレースホルダーにパネルフラグメントを配置
		    	        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    	        transaction.add(R.id.PanelPlaceholder, fragment, "initialPanel");
		    	        transaction.commitAllowingStateLoss();
            		}

	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeNewAuthorList) )){
	            	Intent intent = new Intent(getActivity(), AuthorList.class);
	            	intent.putExtra("initial", "新着");
	            	intent.putExtra("category", "novel");
	            	startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeMonthlyList) )){
					Intent intent = new Intent(getActivity(), PublishCalendar.class);
					intent.putExtra("category", "Ranobe");
					intent.putExtra("type", "Books");
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeMonthlyKindleList) )){
					Intent intent = new Intent(getActivity(), PublishCalendar.class);
					intent.putExtra("category", "Ranobe");
					intent.putExtra("type", "Kindle");
					startActivity(intent);
	            }
	            
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_movieTitleList) )){
					Intent intent = new Intent(getActivity(), MovieTitleList.class);
					startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_movieMonthlyList) )){
					Intent intent = new Intent(getActivity(), MovieOpendateMonthList.class);
			    	// getServerDate is read from the ServerDate created in the latest onResume, at
			    	// the moment of the tap, not when the menu was built.
			    	intent.putExtra("date", monthlyInfo.getServerDate());
					startActivity(intent);
	            }

	            // The five search entries each open their own activity with no extras.
	            if(selectItem.key.equals( getResources().getString(R.string.menu_searchBook) )){
					Intent intent = new Intent(getActivity(), SearchBooks.class);
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_searchKindle) )){
					Intent intent = new Intent(getActivity(), SearchKindle.class);
					startActivity(intent);
	            }
	              
	            if(selectItem.key.equals( getResources().getString(R.string.menu_searchDvd) )){
					Intent intent = new Intent(getActivity(), SearchDvd.class);
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_searchMusic) )){
					Intent intent = new Intent(getActivity(), SearchMusic.class);
					startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_searchGame) )){
					Intent intent = new Intent(getActivity(), SearchGames.class);
					startActivity(intent);
	            }

	            // Alert, setting, how-to and news entries start their activities with no extras.
	            if(selectItem.key.equals( getResources().getString(R.string.menu_alertCalendar) )){
					Intent intent = new Intent(getActivity(), AlertCalendar.class);
					startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_alertNoticed) )){
					Intent intent = new Intent(getActivity(), AlertNotification.class);
					startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_alertRegistered) )){
					Intent intent = new Intent(getActivity(), SettingAlertList.class);
					startActivity(intent);
	            }

	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_setting) )){
					Intent intent = new Intent(getActivity(), SettingMenu.class);
					startActivity(intent);
	            }
	            
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_howto) )){
					Intent intent = new Intent(getActivity(), Howto.class);
					startActivity(intent);
	            }

	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicRanking) )){
					Intent intent = new Intent(getActivity(), RankingMain.class);
			    	// The three ranking entries share RankingMain and differ only in the category
			    	// extra: "comic", "ranobe" or "movie".
			    	intent.putExtra("category", "comic");
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_ranobeRanking) )){
					Intent intent = new Intent(getActivity(), RankingMain.class);
			    	intent.putExtra("category", "ranobe");
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_movieRanking) )){
					Intent intent = new Intent(getActivity(), RankingMain.class);
			    	intent.putExtra("category", "movie");
					startActivity(intent);
	            }
	            
	            if(selectItem.key.equals( getResources().getString(R.string.menu_comicNews) )){
					Intent intent = new Intent(getActivity(), NewsList.class);
					startActivity(intent);
	            }
				
				// Runs after every tap, matched or not. The activity's layout must contain
				// drawer_layout with a drawer at the right edge: DrawerLayout.closeDrawer throws
				// when no drawer sits at the given gravity, and a missing view would be null here.
				DrawerLayout mDrawer = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
				mDrawer.closeDrawer(Gravity.RIGHT);
	        }
		}); 

		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A new ServerDate is built over the queue on every resume, before start(); Volley's
		// start() stops any running dispatchers and starts fresh ones, so calling it on each
		// resume is repeatable.
		monthlyInfo = new ServerDate( requestQueue );
		requestQueue.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
