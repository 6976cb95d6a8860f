/*
 * The Encode section has three tabs, photo, message and review, in the same order as the titles
 * below, so tab 0 is the photo and tab 2 the review.
 */
package com.seltefen.photosecret.fragment;

import android.support.v4.app.Fragment;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.fragment.encode.EncodeMessageFragment;
import com.seltefen.photosecret.fragment.encode.EncodePhotoFragment;
import com.seltefen.photosecret.fragment.encode.EncodeReviewFragment;

public class EncodeFragment extends SectionFragment {

    @Override
    protected Fragment[] createTabFragments() {
        return new Fragment[]{new EncodePhotoFragment(), new EncodeMessageFragment(), new EncodeReviewFragment()};
    }

    @Override
    protected int[] getTabTitles() {
        return new int[]{R.string.tab_photo, R.string.tab_message, R.string.tab_review};
    }
}
