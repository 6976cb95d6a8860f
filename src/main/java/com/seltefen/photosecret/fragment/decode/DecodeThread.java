/*
 * Decodes the hidden message from a bitmap off the main thread while a progress dialog is shown.
 * The background step stores the message in MainActivity's StegoData. Back on the main thread, the
 * dialog is closed, DecodeFragment switches to tab 1 and DecodingDone is posted on the event bus.
 * As with any AsyncTask, each instance can run only once.
 */
package com.seltefen.photosecret.fragment.decode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.DecodeFragment;
import com.seltefen.photosecret.helpers.Steganography;
import com.seltefen.photosecret.otto.BusUtils;
import com.seltefen.photosecret.otto.DecodingDone;

public class DecodeThread extends AsyncTask<Void, Void, Void> {
    
    private Activity activity;
    private Bitmap bitmap;
    private ProgressDialog progressDialog;
    
    public DecodeThread(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    protected void onPreExecute() {
        // The dialog is indeterminate and cannot be cancelled, so it stays on screen until
        // onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.wait), activity.getString(R.string.decoding_message), true);
    }
     
    @Override
    protected Void doInBackground(Void... params) {
        String secret =  Steganography.decode(bitmap);
        // A null result leaves the stored message unchanged.
        if (secret != null) {
            ((MainActivity) activity).getStegoData().setMessage(secret);
        }
        return null;
    }
     
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // The tab switch and the event happen even when decoding returned null.
        progressDialog.dismiss();
        ((DecodeFragment) ((MainActivity) activity).getFragment(DecodeFragment.class)).switchToTab(1);
       
        BusUtils.postToEventBus(new DecodingDone());
    }
}
