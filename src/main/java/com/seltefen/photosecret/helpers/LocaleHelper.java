/*
 * Stores a chosen language code in the app's private shared preferences and applies it to the
 * activity's resources. loadLocaleFromPrefs reads the stored code, falling back to "en" when none
 * is saved, and makes it both the default locale and the resource locale. saveNewLocale stores a
 * new code and then restarts MainActivity so the screens are built again in that language.
 */
package com.seltefen.photosecret.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;

import java.util.Locale;

public class LocaleHelper {

    private Activity activity;

    public LocaleHelper(Activity activity){
        this.activity = activity;
    }

    public void loadLocaleFromPrefs(){
        String sharedPreferencesTag = activity.getResources().getString(R.string.shared_preferences);
        String localeTag = activity.getResources().getString(R.string.locale);
        String loadedCode = activity.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE).getString(localeTag, "en");
        setLocale(new Locale(loadedCode));
    }

    public void saveNewLocale(String lang){
        saveLocaleToPrefs(lang);
        Intent refresh = new Intent(activity, MainActivity.class);
        // CLEAR_TOP together with NEW_TASK starts MainActivity as a fresh instance; the current
        // activity is finished before the new one starts.
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finish();
        activity.startActivity(refresh);
    }

    private void setLocale(Locale locale){
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    private void saveLocaleToPrefs(String langCode){
        String sharedPreferencesTag = activity.getString(R.string.shared_preferences);
        String localeTag = activity.getString(R.string.locale);
        SharedPreferences localePrefs = activity.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the new code is already stored when the restarted
        // activity reads it back.
        localePrefs.edit().putString(localeTag, langCode).commit();
    }


}
