/*
 * Hosts the library as a tabbed pager. Each page is created by class from PAGES and titled from
 * TITLES at the same index, so both arrays must keep the same length and order. It also installs
 * its toolbar as the activity's action bar. On resume it records that back should leave the app.
 * getViewPager returns null until onCreateView has run.
 */
package ac.themusicplayer.pro.fragments;

import ac.themusicplayer.pro.R;
import ac.themusicplayer.pro.utils.PreferencesUtility;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The library: a tab per page. MainActivity finds the pages by position through the pager's tags
 * ("android:switcher:<viewpager id>:<position>"), so a new page goes at the end.
 */
public class MainFragment extends Fragment {

    /**
     * A page's index here is its pager position, the number MainActivity uses; the folders page,
     * for example, is position 3.
     */
    private static final Class<?>[] PAGES = {SongsFragment.class, AlbumFragment.class,
            ArtistFragment.class, FoldersFragmentMain.class, PlaylistFragment.class};
    private static final int[] TITLES = {R.string.songs, R.string.page_albums,
            R.string.page_artists, R.string.page_folders, R.string.page_playlists};

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // MainActivity opens the drawer on the home button.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Pages live in the child fragment manager, and FragmentPagerAdapter reuses pages it
        // already holds under their tags, so getItem runs only for a page not yet present.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Fragment.instantiate uses the no-argument constructor and passes no arguments,
                // so every page class needs that constructor and must not expect arguments.
                return Fragment.instantiate(getActivity(), PAGES[position].getName());
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the library leaves the app.
        PreferencesUtility.getInstance(getActivity()).setLastOpenedPageForBackButtonSupport(1);
    }

    /**
     * Null before onCreateView; MainActivity reaches the pages through this pager.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }
}
