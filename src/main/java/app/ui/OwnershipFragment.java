/*
 * Shows the ownership detail screen: a tabbed ViewPager backed by ShelfPagerAdapter, plus a back
 * button. onCreateView inflates the layout, keeps the back button and reads the starting tab from
 * the arguments. onActivityCreated runs after it, wires up the pager, the tabs and the back
 * action, and relies on view and backButton already being set. The host activity must be an
 * OwnershipProduct, because it is cast to one to reach its fragment manager.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.widget.IconButton;
import com.cytavo.bellalert.OwnershipProduct;
import com.cytavo.bellalert.R;

public class OwnershipFragment extends Fragment {
    private OwnershipProduct product;
    private IconButton backButton;
    private int defaultTab;
    private ShelfPagerAdapter pagerAdapter;

    private View view;

    public static OwnershipFragment newInstance(int defaultTab) {
        OwnershipFragment f = new OwnershipFragment();
        Bundle args = new Bundle();
        args.putInt("defaultTab", defaultTab);
        f.setArguments( args );
        return f;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        this.product = (OwnershipProduct) this.getActivity();
        // ViewPager用のFragmentManagerを取得
        FragmentManager fm = this.product.getSupportFragmentManager();
        //　ViewPagerにViewPagerAdapterをセット
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        this.pagerAdapter = new ShelfPagerAdapter(fm);
        this.pagerAdapter.setListener(this);
        pager.setAdapter(this.pagerAdapter);
        this.pagerAdapter.getItem(0);
        this.backButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager product_manager = product.getSupportFragmentManager();
                    // Pops back to the first back-stack entry; flag 1 is POP_BACK_STACK_INCLUSIVE,
                    // so that entry is removed as well.
                    product_manager.popBackStack(product_manager.getBackStackEntryAt(0).getId(), 1);
                }
            }
        );
        //---------------------------タブの生成-------------------------
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the pager's page titles, so defaultTab can only
        // be selected after this call and must be a valid tab index.
        tabLayout.setupWithViewPager(pager);
        tabLayout.getTabAt(this.defaultTab).select();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.ownership_product_detail, container, false);
        this.backButton = (IconButton) this.view.findViewById(R.id.backButton);
        this.defaultTab = getArguments().getInt("defaultTab" );
        // The FontAwesome icon set is registered with Iconify each time the view is created.
        Iconify.with( new FontAwesomeModule() );
        return this.view;
    }
}
