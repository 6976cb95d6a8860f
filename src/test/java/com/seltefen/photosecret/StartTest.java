/*
 * Drives MainActivity through its start screen and both feature screens, checking which fragment
 * is visible and how the support action bar navigates. The steps run in one fixed order on one
 * activity (Home, then Encode, back to Home, then Decode), so each check depends on the screen
 * left by the step before.
 */
package com.seltefen.photosecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;

import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.DecodeFragment;
import com.seltefen.photosecret.fragment.EncodeFragment;
import com.seltefen.photosecret.fragment.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void opensHomeFromWhichEncodeAndDecodeShowTheirTabs() {
        MainActivity activity = app.start();
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue(activity.getFragment(HomeFragment.class).isVisible());
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, actionBar.getNavigationMode());

        AppDriver.click(activity, R.id.openEncodeButton);
        assertTrue(activity.getFragment(EncodeFragment.class).isVisible());
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
        assertEquals(3, actionBar.getTabCount());
        assertEquals("Review", actionBar.getTabAt(2).getText());

        // Going back must restore Home and also return the bar to standard navigation, so leaving
        // a tabbed screen undoes its tab mode.
        activity.onBackPressed();
        AppDriver.idle();
        assertTrue(activity.getFragment(HomeFragment.class).isVisible());
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, actionBar.getNavigationMode());

        AppDriver.click(activity, R.id.openDecodeButton);
        assertTrue(activity.getFragment(DecodeFragment.class).isVisible());
        // Encode left three tabs on the bar, so expecting two here means Decode's tabs replace
        // them rather than being added.
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Message", actionBar.getTabAt(1).getText());
    }
}
