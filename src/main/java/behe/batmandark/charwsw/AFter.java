/*
 * Hosts a two-tab screen. onCreate inflates the main layout, attaches a PageAdapter to the
 * ViewPager and lets the TabLayout take its tabs and titles from that adapter, then tints the
 * status bar. PageAdapter maps page 0 to AllItemsFragment and page 1 to FavoritesItemsFragment,
 * and reads both tab titles from string resources.
 */
package behe.batmandark.charwsw;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class AFter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewpager);
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        TabLayout tabLayout =findViewById(R.id.tabs);
        // Tabs come from the pager's adapter: one tab per page, each labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        Window window = getWindow();
        // The status bar colour set next takes effect only when the window draws the system bar
        // backgrounds, which this flag turns on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#C0A7F4"));


    }

    public class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fragmentManager){
            super(fragmentManager);

        }
        /**
         * Filled when the adapter is built; its index order must match getItem, so title 0 labels
         * AllItemsFragment and title 1 labels FavoritesItemsFragment.
         */
        private String[] tabTitles = new String[]{getApplicationContext().getResources().getString(R.string.skins), getApplicationContext().getResources().getString(R.string.favorites)};

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AllItemsFragment();

                case 1:
                    return new FavoritesItemsFragment();

                default:
                    return new AllItemsFragment();

            }
        }
        @Override
        public int getCount() {
            // Fixed at two pages because tabTitles only has entries for positions 0 and 1; raising
            // this needs both getItem and tabTitles extended.
            return 2;
        }
    }

}
