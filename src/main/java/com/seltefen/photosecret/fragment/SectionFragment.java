/*
 * Base of the Encode and Decode sections: a subclass supplies its tab fragments and the matching
 * title resources, and onCreateView puts the fragments in a pager with one ActionBar tab per
 * title. Both arrays must have the same length and order, since position n of the pager is tab n
 * of the bar. Subclasses hear of each page change through onTabShown.
 */
package com.seltefen.photosecret.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.photosecret.R;

/**
 * A section of the app (Encode or Decode): its tab fragments in a ViewPager, with one ActionBar
 * tab each. Selecting a tab turns the pager, and turning the pager selects the tab.
 */
public abstract class SectionFragment extends Fragment implements ActionBar.TabListener {
    private ActionBar actionBar;
    private ViewPager viewPager;

    protected abstract Fragment[] createTabFragments();

    protected abstract int[] getTabTitles();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_section, container, false);
        // The fragments are created anew each time the view is created, and the adapter returns
        // these same instances for every position, so a subclass's fields point at the fragments
        // actually shown.
        final Fragment[] tabFragments = createTabFragments();

        // The offscreen limit set below is the tab count minus one: 1 for Decode's two tabs and 2
        // for Encode's three, so no page is ever dropped.
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Every tab keeps its view: the tab fragments use their views after switching tabs.
        viewPager.setOffscreenPageLimit(tabFragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabFragments[position];
            }

            @Override
            public int getCount() {
                return tabFragments.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the tab echoes back through onTabSelected, which asks the pager for
                // the page it already shows.
                actionBar.setSelectedNavigationItem(position);
                onTabShown(position);
            }
        });

        // The bar still holds the tabs of the section shown before, if any.
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // viewPager is assigned before this loop because the first tab added becomes selected and
        // calls onTabSelected, which turns the pager.
        for (int title : getTabTitles()) {
            actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
        }

        return rootView;
    }

    protected void onTabShown(int position) {
    }

    /**
     * Turning the pager also selects the matching ActionBar tab through the page listener.
     */
    public void switchToTab(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
