/*
 * Checks that a language picked from the options menu restarts the activity in that language,
 * stays in effect for later starts, and also reaches the section tab titles.
 */
package com.seltefen.photosecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;

import com.seltefen.photosecret.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** Picks a language from the activity's options menu and returns the restarted activity. */
    private MainActivity choose(MainActivity activity, int languageItem, String title) {
        // A PopupMenu only provides an empty Menu for the activity to inflate its options into.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.container)).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals(title, menu.findItem(languageItem).getTitle().toString());
        activity.onOptionsItemSelected(menu.findItem(languageItem));
        // Choosing a language finishes the activity, and the Intent it started next is started in
        // its place.
        assertTrue(activity.isFinishing());
        return app.start(shadowOf(activity).getNextStartedActivity());
    }

    private static String label(MainActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bosnianChosenFromTheMenuShowsAfterRestartUntilEnglishIsChosen() {
        MainActivity bosnian = choose(app.start(), R.id.language_bs, "Bosanski");
        assertEquals("Kodiraj", label(bosnian, R.id.openEncodeButton));
        // A separate fresh start also shows Bosnian, so the choice is stored rather than held by
        // one activity.
        assertEquals("Kodiraj", label(app.start(), R.id.openEncodeButton));
        AppDriver.click(bosnian, R.id.openEncodeButton);
        // Tab 2 is Encode's review tab.
        assertEquals("Pregled", bosnian.getSupportActionBar().getTabAt(2).getText());

        MainActivity english = choose(bosnian, R.id.language_en, "English");
        assertEquals("Encode", label(english, R.id.openEncodeButton));
    }
}
