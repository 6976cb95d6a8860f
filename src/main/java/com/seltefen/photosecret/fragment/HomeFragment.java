/*
 * Shows the home screen layout and puts the host activity's support action bar into standard
 * navigation mode. It registers with the event bus in onResume and unregisters in onPause, so it
 * is on the bus only while resumed.
 */
package com.seltefen.photosecret.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.otto.BusUtils;

public class HomeFragment extends Fragment {

    private ActionBar actionBar;
    private ViewPager viewPager;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        setUpActionBar(rootView);

        return rootView;
    }

    /**
     * The cast requires the host activity to be an ActionBarActivity; any other host throws
     * ClassCastException here.
     */
    private void setUpActionBar(View view) {
        actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusUtils.registerToEventBus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here matches the registration in onResume, so the bus never holds this
        // fragment while it is paused.
        BusUtils.unRegisterFromEventBus(this);
    }
}
