/*
 * Shows one product's detail screen: a header with the cover and link buttons, a list of reviews
 * and comments that loads more pages as it scrolls, a blurred cover behind the list, and a banner
 * ad. The hosting OwnershipProduct activity owns the shared productModel, and the fragment reads
 * it, calls its loaders and rebuilds the adapter from buildListEntries() whenever the model fires
 * a matching property change. The cover bitmap comes from a LoaderManager loader and is stored
 * back on the model, so the full-screen image dialog can show it later. onCreateView must run
 * before onActivityCreated, which wires everything, and the model listener it adds is removed in
 * onDestroyView.
 */
package com.cytavo.bellalert;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.nineoldandroids.view.ViewHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.ui.CoverImageLoader;
import app.ui.OwnershipFragment;

/**
 * Implements the callback interfaces of the review, comment, section and no-data rows, so that
 * OwnershipItemAdapter (given this fragment through setCallbacks) can send row taps here.
 */
public class OwnershipProductFragment extends Fragment implements ObservableScrollViewCallbacks, LoaderManager.LoaderCallbacks<Bitmap>, OwnershipProductReview.GoToShelfListener, OwnershipProductReview.RevealSpoilerListener, OwnershipProductReview.EditReviewListener,  OwnershipProductReview.SetShortenListener, OwnershipProductReview.ShowWholeReviewListener, OwnershipProductSection.ShowDetailListener, OwnershipProductNoData.ShowDetailListener, OwnershipProductComment.GoToShelfCallback, OwnershipProductAddComment.AddCommentCallback, OwnershipProductComment.EditCommentCallback, OwnershipProductComment.DeleteCommentCallback {
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected Toolbar toolbar;
    private OwnershipProductMainHeader mainHeader;
    private OwnershipShelfFooterLayout footerLayout;
    protected ObservableListView listView;
    protected SwipeRefreshLayout refreshLayout;
    private OwnershipItemAdapter reviewAdapter;
    private DisplayMetrics displayMetrics;
    private View rootView;
    /**
     * The hosting activity, cast once in onActivityCreated; every later method reads productModel
     * and bellAlert through it, so none of them may run before that cast.
     */
    private OwnershipProduct product;
    private AdView adView;
    /**
     * Banner height in pixels, set only by loadAds; it stays 0 when no ad is made, which leaves
     * the tab bar's bottom margin at 0.
     */
    private float adHeight;
    /**
     * When this is null, the toolbar is the view that slides away and returns.
     */
    protected LinearLayout headerView;
    private View tabbarView;
    /**
     * Held in a field so that onDestroyView can unregister the same instance that
     * onActivityCreated added.
     */
    private PropertyChangeListener productListener;

    /**
     * Compares the translation exactly with 0, so while an animation is partway both this and
     * isHeaderHidden are false and a scroll gesture does nothing.
     */
    private boolean isHeaderShown() {
        if (headerView != null) {
            return ViewHelper.getTranslationY(headerView) == 0;
        } else {
            return ViewHelper.getTranslationY(toolbar) == 0;
        }
    }

    /**
     * Hidden means moved up by exactly the view's own height, the target that slideUpHeader
     * animates to.
     */
    private boolean isHeaderHidden() {
        if (headerView != null) {
            return ViewHelper.getTranslationY(headerView) == -headerView.getHeight();
        } else {
            return ViewHelper.getTranslationY(toolbar) == -toolbar.getHeight();
        }
    }

    /**
     * Converts the screen width from pixels to dp, because the adaptive banner call takes a width
     * in dp; for example 1080 px at density 3.0 gives an adWidth of 360.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Slides the header or toolbar up by its own height, then moves the tab bar down by the screen
     * height taken from the activity's display.
     */
    private void slideUpHeader() {
        if (headerView != null) {
            float dy = -headerView.getHeight();
            animateHeaderTranslation(dy);
        } else {
            float dy = -toolbar.getHeight();
            animateHeaderTranslation(dy);
        }

        Display display = product.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // A count of 0 is the same case in which setupAdView creates a banner, and the tab bar
        // then stops 50 pixels short of the full screen height.
        if(((OwnershipProduct) getActivity()).bellAlert.count == 0) {
            animateTabbarTranslation(height - 50);
        } else {
            animateTabbarTranslation(height);
        }

    }

    /**
     * Sets the global test device list on MobileAds, sizes the banner, records its height in
     * pixels and starts the request.
     */
    private void loadAds() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        testDeviceIds.add(getResources().getString(R.string.ad_test_device_id));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();

        DisplayMetrics dm = this.getActivity().getResources().getDisplayMetrics();

        // AdSize reports its height in dp, so it is scaled to pixels for the tab bar margin; a 50
        // dp banner at density 3.0 gives 150 px.
        adHeight = adSize.getHeight() * dm.density;

        // Step 4 - Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Step 5 - Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Animates the tab bar over 200 ms from its current translation to dy, so a reversal partway
     * through starts from where the bar is now; it returns at once if the bar is already at dy.
     */
    private void animateTabbarTranslation (float dy) {
        if (ViewHelper.getTranslationY(tabbarView) == dy) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(tabbarView), dy).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                View tabbarView = OwnershipProductFragment.this.tabbarView;
                ViewHelper.setTranslationY(tabbarView, translationY);
            }
        });
        animator.start();
    }

    /**
     * Same 200 ms animation as the tab bar, applied to headerView when it exists and to the
     * toolbar when it does not.
     */
    private void animateHeaderTranslation(float dy) {
        if (headerView != null) {
            if (ViewHelper.getTranslationY(headerView) == dy) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(headerView), dy).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationY = (float) animation.getAnimatedValue();
                    LinearLayout headerView = OwnershipProductFragment.this.headerView;
                    ViewHelper.setTranslationY(headerView, translationY);
                }
            });
            animator.start();
        } else {
            if (ViewHelper.getTranslationY(toolbar) == dy) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(toolbar), dy).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationY = (float) animation.getAnimatedValue();
                    Toolbar toolbar = OwnershipProductFragment.this.toolbar;
                    ViewHelper.setTranslationY(toolbar, translationY);
                }
            });
            animator.start();
        }
    }

    /**
     * Only builds a banner when bellAlert.count is 0 and the layout has an ad container; in every
     * other case adView stays null and adHeight stays 0.
     */
    private void setupAdView() {
        if (product.bellAlert.count != 0) {
            return;
        }
        FrameLayout adContainerView = rootView.findViewById(R.id.ad_view_container);
        if (adContainerView == null) {
            return;
        }
        adView = new AdView(this.getActivity());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainerView.addView(adView);
        loadAds();
    }

    /**
     * Builds the list background from the cover image: a faint white overlay is blended over the
     * cover, the result is blurred once at size 5, and that output is blurred again at size 1; it
     * does nothing when no cover has been loaded yet.
     */
    private void applyBlurredBackground() {
        if (product.productModel.coverImage == null) {
            return;
        }
        GPUImageGaussianBlurFilter blurEffect = new GPUImageGaussianBlurFilter();
        GPUImageTwoInputFilter blurSource = new GPUImageNormalBlendFilter();

        // A 1x1 texture returns the same colour at every coordinate, so the blend filter lays one
        // even white tint, with alpha 0x30, across the whole cover.
        Bitmap srcBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(srcBitmap);
        Paint paint = new Paint();
        paint.setColor(0x30FFFFFF);
        canvas.drawRect(0, 0, 1, 1, paint);

        blurSource.setBitmap(srcBitmap);

        GPUImage builder = new GPUImage(getActivity());
        builder.setImage(product.productModel.coverImage);
        builder.setFilter(blurSource);
        // Each getBitmapWithFilterApplied result is set back as the input, so the next filter
        // works on the output of the one before.
        builder.setImage(builder.getBitmapWithFilterApplied());
        builder.setFilter(blurEffect);
        blurEffect.setBlurSize(5);
        builder.setImage(builder.getBitmapWithFilterApplied());
        blurEffect.setBlurSize(1);
        Bitmap canvasBitmap = builder.getBitmapWithFilterApplied();

        // The overlay bitmap is only needed for the blend, so it is detached from the filter and
        // recycled once the final bitmap exists.
        blurSource.setBitmap(null);
        srcBitmap.recycle();

        listView.setBackground(new BitmapDrawable(product.getResources(), canvasBitmap));
    }

    /**
     * Wires the whole screen once the activity and the inflated rootView both exist; the steps
     * depend on each other, as product must be set before anything reads the model and setupAdView
     * must run before the tab bar margin reads adHeight.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        product = (OwnershipProduct) getActivity();
        displayMetrics = product.getResources().getDisplayMetrics();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        // Offsets the refresh spinner's start and end by 60 dp and 100 dp, scaled to pixels by the
        // screen density.
        refreshLayout.setProgressViewOffset(true, Math.round(60 * displayMetrics.density), Math.round(100 * displayMetrics.density));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling is turned off until the model fires refreshDataLoaded, whose handler
                // turns it back on and stops the spinner, so a second pull cannot start another
                // load while one is running.
                refreshLayout.setEnabled(false);
                product.productModel.load(app.ui.AppPrefs.getOrCreateUserId(product), product.productModel.asin, true);
            }
        });

        listView = (ObservableListView) rootView.findViewById(R.id.ListView);
        listView.setScrollViewCallbacks(this);

        mainHeader = (OwnershipProductMainHeader) product.getLayoutInflater().inflate(R.layout.ownership_product_main_header, listView, false);
        mainHeader.setProduct(product.productModel);
        // Tapping the cover opens ProductImageDialog, which reads the cover bitmap from the model
        // and not from this header.
        mainHeader.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.fragment.app.FragmentManager fm = product.getSupportFragmentManager();
                ProductImageDialog imageDialog = new ProductImageDialog();
                imageDialog.show(fm, "imageDialog");
            }
        });
        mainHeader.ownershipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ownership button opens the same detail screen as onShowDetail with id 0.
                OwnershipProductFragment.this.onShowDetail(0);
            }
        });
        mainHeader.descriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A web target of internal opens the URL in the in-app InternalWeb activity; any
                // other value hands it to an external viewer through ACTION_VIEW.
                if (app.ui.AppPrefs.getWebTarget(OwnershipProductFragment.this.getContext()).equals("internal")) {
                    Intent intent = new Intent(OwnershipProductFragment.this.getContext(), InternalWeb.class);
                    // Appending #productDescription makes the page open at the product description
                    // fragment.
                    intent.putExtra("url", OwnershipProductFragment.this.product.productModel.product.url + "#productDescription");
                    OwnershipProductFragment.this.getContext().startActivity(intent);
                } else {
                    Uri uri = Uri.parse(OwnershipProductFragment.this.product.productModel.product.url + "#productDescription");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    OwnershipProductFragment.this.getContext().startActivity(intent);
                }
            }
        });
        mainHeader.amazonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.ui.AppPrefs.getWebTarget(OwnershipProductFragment.this.getContext()).equals("internal")) {
                    Intent intent = new Intent(OwnershipProductFragment.this.getContext(), InternalWeb.class);
                    intent.putExtra("url", OwnershipProductFragment.this.product.productModel.product.url);
                    OwnershipProductFragment.this.getContext().startActivity(intent);
                } else {
                    Uri uri = Uri.parse(OwnershipProductFragment.this.product.productModel.product.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    OwnershipProductFragment.this.getContext().startActivity(intent);
                }
            }
        });
        // The affiliate button only gets a click listener when the sale date is valid and the
        // product type is Books or DVD; in every other case nothing here makes it respond.
        if (product.productModel.hasValidSaleDate() && (product.productModel.product.type.equals("Books") || product.productModel.product.type.equals("DVD"))) {
            mainHeader.rakutenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String target = app.ui.AppPrefs.getWebTarget(OwnershipProductFragment.this.getContext());
                    String rakutenUrl = OwnershipProductFragment.this.product.productModel.getAffiliateUrl();
                    if (target.equals("internal")) {
                        Intent intent = new Intent(OwnershipProductFragment.this.getContext(), InternalWeb.class);
                        intent.putExtra("url", rakutenUrl);
                        OwnershipProductFragment.this.getContext().startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(rakutenUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        OwnershipProductFragment.this.getContext().startActivity(intent);
                    }
                }
            });
        }
        // Header and footer are added with isSelectable false, so they take part in scrolling but
        // cannot be selected as list items.
        listView.addHeaderView(mainHeader, null, false);

        footerLayout = (OwnershipShelfFooterLayout) product.getLayoutInflater().inflate(R.layout.ownership_shelf_footer, null);
        listView.addFooterView(footerLayout, null, false);

        // Loads more reviews once the last list row comes into view, as long as the model's
        // reviewCount is larger than the number of loaded entries whose type is review.
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A reviewCount of 999999 makes the handler return at once, so no paging happens
                // for that value.
                if (product.productModel.reviewCount == 999999) {
                    return;
                }
                int reviewCount = 0;
                for (int i = 0; i < product.productModel.reviews.size(); i++) {
                    if (product.productModel.reviews.get(i).type.equals("review")) {
                        reviewCount++;
                    }
                }

                // Comments sit in the same reviews list, so only entries of type review are
                // counted; for example 20 loaded reviews against a reviewCount of 20 stops paging.
                if (product.productModel.reviewCount <= reviewCount) {
                    return;
                }

                // totalItemCount includes the header and footer rows, so this is true only when
                // the footer is visible; for example firstVisibleItem 5 and visibleItemCount 7
                // with 12 rows triggers a load.
                if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                    // The loading indicator shown here is hidden again by the reviewTreeChanged
                    // handler once the next page arrives.
                    footerLayout.loadingView.setVisibility(View.VISIBLE);
                    product.productModel.loadMoreReviews();
                }

            }

        });

        reviewAdapter = new OwnershipItemAdapter(getContext(), R.layout.ownership_product_review, product.productModel.buildListEntries());
        reviewAdapter.setCallbacks(this);
        listView.setAdapter(reviewAdapter);

        LoaderManager lm = getLoaderManager();
        // Loader id 0 builds a CoverImageLoader in onCreateLoader, and forceLoad starts its load
        // right away; the result comes back through onLoadFinished.
        lm.initLoader(0, null, this).forceLoad();

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(product, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // The drawer icon is turned off, so the toolbar shows the home indicator set below
        // instead.
        drawerToggle.setDrawerIndicatorEnabled(false);

        toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        product.setSupportActionBar(toolbar);
        product.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        product.getSupportActionBar().setTitle("商品情報");
        product.getSupportActionBar().setHomeButtonEnabled(true);
        product.getSupportActionBar().setHomeAsUpIndicator(R.drawable.bubble);

        tabbarView = rootView.findViewById(R.id.tabbar);

        // Runs after tabbarView is found and before the margin step, since the margin uses the
        // adHeight that loadAds writes.
        setupAdView();

        if (tabbarView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabbarView.getLayoutParams();
            // Raises the tab bar above the banner by keeping the other margins and setting the
            // bottom margin to the banner height, which is 0 when no ad exists.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, (int) adHeight);
            tabbarView.setLayoutParams(layoutParams);
        }

        // NavigationDrawerの同期
        drawerToggle.syncState();

        // Each handled event rebuilds the list by clearing the adapter and adding a new
        // buildListEntries() result, so the adapter always mirrors the model and never patches
        // rows in place.
        productListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String name = evt.getPropertyName();
                if (name.equals("refreshDataLoaded")) {
                    reviewAdapter.clear();
                    reviewAdapter.addAll(product.productModel.buildListEntries());
                    reviewAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                }
                if (name.equals("OwnershipStatusChanged")) {
                    mainHeader.setProduct(product.productModel);
                }
                // Matched with contains rather than equals, so any property name that includes
                // reviewTreeChanged refreshes the list.
                if (name.contains("reviewTreeChanged")) {
                    footerLayout.loadingView.setVisibility(View.INVISIBLE);
                    reviewAdapter.clear();
                    reviewAdapter.addAll(product.productModel.buildListEntries());
                    reviewAdapter.notifyDataSetChanged();
                }
            }
        };
        product.productModel.addListener(productListener);
    }

    /**
     * A public no-argument constructor lets the fragment manager create the fragment again after
     * it has been destroyed.
     */
    public OwnershipProductFragment() {}

    @Override
    public void onDownMotionEvent () {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the screen with the same title that onActivityCreated puts in the toolbar.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "商品情報",null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Removes any platform fragments tagged SlideMenu or Tabbar before inflating the layout, and
     * starts a transaction only when at least one of them exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers the FontAwesome icon set with Iconify before any view that uses it is
        // inflated.
        Iconify.with(new FontAwesomeModule());

        android.app.FragmentManager fm = getActivity().getFragmentManager();
        android.app.Fragment slideMenuFragment = fm.findFragmentByTag("SlideMenu");
        android.app.Fragment tabbarFragment = fm.findFragmentByTag("Tabbar");
        if (!(slideMenuFragment == null && tabbarFragment == null)) {
            android.app.FragmentTransaction ft = fm.beginTransaction();
            if (tabbarFragment != null) {
                ft.remove(tabbarFragment);
            }
            if (slideMenuFragment != null) {
                ft.remove(slideMenuFragment);
            }
            ft.commit();
        }
        rootView = inflater.inflate(R.layout.ownership_product_main, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onActivityCreated adds the listener again when the view is made anew.
        product.productModel.removeListener(productListener);

        // The same removal as in onCreateView, so the tagged fragments are cleared both when the
        // view is made and when it is torn down.
        android.app.FragmentManager fragmentManager = getActivity().getFragmentManager();
        android.app.Fragment slideMenuFragment = fragmentManager.findFragmentByTag("SlideMenu");
        android.app.Fragment tabbarFragment = fragmentManager.findFragmentByTag("Tabbar");
        if (!(slideMenuFragment == null && tabbarFragment == null)) {
            android.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            if (tabbarFragment != null) {
                ft.remove(tabbarFragment);
            }
            if (slideMenuFragment != null) {
                ft.remove(slideMenuFragment);
            }
            ft.commit();
        }
    }

    /**
     * Replaces the container with an OwnershipFragment for the given id and adds it to the back
     * stack, so Back returns to this screen.
     */
    @Override
    public void onShowDetail(int id) {
        androidx.fragment.app.FragmentManager fragmentManager = product.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, OwnershipFragment.newInstance(id)).addToBackStack(null).commit();
    }

    /**
     * Home finishes the activity and returns true; the main menu item toggles the right-hand
     * drawer and then falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        if (item.getItemId() == R.id.main_menu) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
                // Opening the drawer removes any fragments tagged initialPanel or monthlyPanel,
                // committing with state loss allowed so that it still runs after state has been
                // saved.
                android.app.FragmentManager fm = product.getFragmentManager();
                android.app.Fragment initialPanelFragment = fm.findFragmentByTag("initialPanel");
                android.app.Fragment monthlyPanelFragment = fm.findFragmentByTag("monthlyPanel");
                android.app.FragmentTransaction ft;
                ft = fm.beginTransaction();
                if (initialPanelFragment != null) {
                    ft.remove(initialPanelFragment);
                }
                if (monthlyPanelFragment != null) {
                    ft.remove(monthlyPanelFragment);
                }
                ft.commitAllowingStateLoss();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the given user's shelf, always with shelfId 0.
     */
    @Override
    public void onGoToShelf(String userId) {
        final Intent intent = new Intent(product, OwnershipShelf.class);
        intent.putExtra("userId", userId);
        intent.putExtra("shelfId", "0");
        startActivity(intent);
    }

    /**
     * Passes the comment id to the activity's delete dialog through the id argument; this method
     * does not remove the comment itself.
     */
    @Override
    public void onDeleteComment(String commentId) {
        androidx.fragment.app.FragmentManager fm = product.getSupportFragmentManager();
        OwnershipProduct.DeleteCommentDialog deleteCommentDialog;
        deleteCommentDialog = new OwnershipProduct.DeleteCommentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", commentId);
        deleteCommentDialog.setArguments(bundle);
        deleteCommentDialog.show(fm, "deleteCommentDialog");

    }

    /**
     * A user without a nickname gets the nickname dialog first; otherwise the comment dialog opens
     * targeted at this fragment, with an empty commentId and comment, where onEditComment passes
     * the existing ones.
     */
    @Override
    public void onAddComment(String reviewId) {
        if (product.productModel.nickname.equals("")) {
            androidx.fragment.app.FragmentManager fm = product.getSupportFragmentManager();
            OwnershipProduct.NicknameDialog nicknameDialog;
            nicknameDialog = new OwnershipProduct.NicknameDialog();
            Bundle bundle = new Bundle();
            bundle.putString("type", "感想");
            nicknameDialog.setArguments(bundle);
            nicknameDialog.show(fm, "profileDialog");
        } else {
            androidx.fragment.app.FragmentManager fm = product.getSupportFragmentManager();
            OwnershipCommentDialog commentDialog = new OwnershipCommentDialog();
            commentDialog.setTargetFragment(this, 0);
            Bundle bundle = new Bundle();
            bundle.putString("reviewId", reviewId);
            bundle.putString("commentId", "");
            bundle.putString("comment", "");
            commentDialog.setArguments(bundle);
            commentDialog.show(fm, "commentDialog");

        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    /**
     * Only finished gestures act on the header: scrolling up hides it only when it is fully shown,
     * and scrolling down brings it back only when it is fully hidden.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState direction) {
        if (direction == ScrollState.UP) {
            if (isHeaderShown()) {
                slideUpHeader();
            }
        } else if (direction == ScrollState.DOWN) {
            if (isHeaderHidden()) {
                showHeaderAndTabbar();
            }
        }
    }

    /**
     * Moves the header or toolbar and the tab bar back to translation 0, their resting positions.
     */
    protected void showHeaderAndTabbar() {
        float dy = 0;
        animateHeaderTranslation(dy);
        animateTabbarTranslation(dy);

        Display display = product.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    }

    /**
     * Opens the same dialog as onAddComment but filled with the existing review id, comment id and
     * text.
     */
    @Override
    public void onEditComment(String reviewId, String commentId, String comment) {
        androidx.fragment.app.FragmentManager fm = product.getSupportFragmentManager();
        OwnershipCommentDialog commentDialog = new OwnershipCommentDialog();
        commentDialog.setTargetFragment(this, 0);
        Bundle bundle = new Bundle();
        bundle.putString("reviewId", reviewId);
        bundle.putString("commentId", commentId);
        bundle.putString("comment", comment);
        commentDialog.setArguments(bundle);
        commentDialog.show(fm, "commentDialog");
    }

    /**
     * The cover is requested from the product image URL after AppPrefs.stripImageSizeTags has
     * processed it.
     */
    @Override
    public Loader<Bitmap> onCreateLoader (int id, Bundle args) {
        return new CoverImageLoader(getContext(), app.ui.AppPrefs.stripImageSizeTags(product.productModel.product.imageUrl));
    }

    @Override
    public void onLoadFinished (Loader<Bitmap> loader, Bitmap data) {
        // Hands the bitmap to onBackgroundLoaded, which stores it and redraws the background.
        onBackgroundLoaded(loader, data);
    }

    @Override
    public void onLoaderReset (Loader<Bitmap> loader) {
    }

    /**
     * Stores the new spoiler state on the model, then rebuilds every list entry rather than only
     * the row at position.
     */
    @Override
    public void onRevealSpoiler(String reviewId, boolean isSpoilerRevealed, int position) {
        product.productModel.setReviewPublished(reviewId, isSpoilerRevealed);
        reviewAdapter.clear();
        reviewAdapter.addAll(product.productModel.buildListEntries());
        reviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwarded so the drawer toggle can adjust to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onShowWholeReview(int id) {
        product.productModel.loadWholeReview(id);
    }

    /**
     * Stores the bitmap on the shared model, where ProductImageDialog reads it, before building
     * the blurred background from it; a null bitmap leaves the background unchanged.
     */
    public void onBackgroundLoaded(Loader<Bitmap> loader, Bitmap data) {
        product.productModel.coverImage = data;
        applyBlurredBackground();
    }

    /**
     * Shows the product's cover full screen on a transparent dialog; a tap on the image or on the
     * surrounding frame closes it.
     */
    public static class ProductImageDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.image_viewer_dialog, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.image);
            FrameLayout frame = (FrameLayout) v.findViewById(R.id.background);
            OwnershipProduct product = (OwnershipProduct) getActivity();
            // Reads whatever bitmap the cover loader has stored so far, so before that load
            // finishes it sets null.
            imageView.setImageBitmap(product.productModel.coverImage);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Dismissing on pause means the dialog never stays open once the screen is paused,
            // such as when the user leaves it.
            dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog window gets a transparent background so that only the inflated layout is
            // visible, and it can be closed by touching outside it or by Back.
            Dialog dialog = new Dialog(getActivity(), R.style.TransparentDialogTheme);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.setCanceledOnTouchOutside(true);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "商品画像",null);

            setCancelable(true);
            return dialog;
        }
    }
}
