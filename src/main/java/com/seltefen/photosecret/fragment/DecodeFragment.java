/*
 * The Decode section has a photo tab and a message tab, and the message tab is refreshed from
 * StegoData whenever it is turned to.
 */
package com.seltefen.photosecret.fragment;

import android.support.v4.app.Fragment;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.fragment.decode.DecodeMessageFragment;
import com.seltefen.photosecret.fragment.decode.DecodePhotoFragment;

public class DecodeFragment extends SectionFragment {
    private DecodeMessageFragment messageFragment;

    @Override
    protected Fragment[] createTabFragments() {
        // This tab is kept in a field because onTabShown must reach it; it sits at index 1 of the
        // array, the position checked there.
        messageFragment = new DecodeMessageFragment();
        return new Fragment[]{new DecodePhotoFragment(), messageFragment};
    }

    @Override
    protected int[] getTabTitles() {
        return new int[]{R.string.tab_photo, R.string.tab_message};
    }

    /**
     * The message tab shows what StegoData holds each time it comes into view.
     */
    @Override
    protected void onTabShown(int position) {
        if (position == 1) {
            messageFragment.refreshMessageFromStegoData(messageFragment.getView());
        }
    }
}
