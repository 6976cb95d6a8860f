/*
 * Runs as a single Robolectric test; the home fragment is found by its class-name tag, and its
 * view tree is walked for buttons.
 */
package com.seltefen.photosecret;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): creates MainActivity under Robolectric as the launcher does, and
 * prints what the home screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void start() {
        MainActivity activity = app.start();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // getFragment finds Home by the class-name tag that MainActivity gave it.
        printButtons(activity.getFragment(HomeFragment.class).getView());
    }

    private static void printButtons(View view) {
        // The tree is walked depth first, so buttons print in layout order, and views that are
        // neither buttons nor groups are skipped.
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
