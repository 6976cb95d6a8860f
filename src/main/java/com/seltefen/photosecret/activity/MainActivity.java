/*
 * Hosts the app's one screen: it applies the saved language, shows Home first, and swaps in the
 * Encode or Decode section on request. Each section is added under its class name, and getFragment
 * looks fragments up by that name. The section fragments reach the shared StegoData and the static
 * event bus through this activity. A photo shared into the app is stored in StegoData, and Decode
 * opens at once.
 */
package com.seltefen.photosecret.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.fragment.DecodeFragment;
import com.seltefen.photosecret.fragment.EncodeFragment;
import com.seltefen.photosecret.fragment.HomeFragment;
import com.seltefen.photosecret.helpers.LocaleHelper;
import com.seltefen.photosecret.helpers.StegoData;
import com.squareup.otto.Bus;

public class MainActivity extends ActionBarActivity {
    // One bus for the whole app: BusUtils reads it once.
    private static final Bus eventBus = new Bus();
    // Each activity instance has its own data, so a restarted app starts clean.
    private final StegoData stegoData = new StegoData();

    public static Bus getEventBus() {
        return eventBus;
    }

    public StegoData getStegoData() {
        return stegoData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language must be in place before the layout is inflated, or its strings would
        // show in the system language.
        new LocaleHelper(this).loadLocaleFromPrefs();
        setContentView(R.layout.activity_main);

        // This runs only on a first creation: after a recreation the fragment manager restores the
        // fragments itself, and adding Home again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragment(), HomeFragment.class.getName()).commit();

            // A photo shared from another app opens straight into Decode, which loads it.
            if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                stegoData.setExternalUri(getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
                // openDecode never reads its View argument, so null is passed.
                openDecode(null);
            }
        }
    }

    // A rotation keeps this activity (see the manifest), and its StegoData and running tasks with
    // it; the system's configuration then replaces the saved language, so it is applied again.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new LocaleHelper(this).loadLocaleFromPrefs();
    }

    public void openEncode(View button) {
        showSection(new EncodeFragment());
    }

    public void openDecode(View button) {
        showSection(new DecodeFragment());
    }

    private void showSection(Fragment section) {
        // Back returns to Home because each section goes on the back stack; the class-name tag is
        // what getFragment searches for.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, section, section.getClass().getName())
                .addToBackStack(null).commit();
    }

    /**
     * Returns null when no fragment of that class has been added under its tag.
     */
    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        return getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.language_en:
                // After the choice the activity finishes and is started again, as LanguageTest
                // checks, so the new language reaches every screen.
                new LocaleHelper(this).saveNewLocale("en");
                return true;
            case R.id.language_bs:
                new LocaleHelper(this).saveNewLocale("bs");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
