/*
 * Runs the encoding off the UI thread and saves the result. onPreExecute shows a progress dialog.
 * doInBackground decodes the chosen image, passes it to Steganography.encode with the message and
 * password, writes the returned bitmap as a PNG under the app directory and registers it in the
 * media store. onPostExecute dismisses the dialog and reports the outcome. The outputImagePath
 * field carries the result between threads: null leads to an error toast; a set path leads to the
 * counter increment, the saved-to dialog and, from there, a RestartApp event or the share chooser.
 */
package com.seltefen.photosecret.fragment.encode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.helpers.PhotoToast;
import com.seltefen.photosecret.helpers.Steganography;
import com.seltefen.photosecret.otto.BusUtils;
import com.seltefen.photosecret.otto.RestartApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EncodeThread extends AsyncTask<Void, Void, Void> {
    private String imagePath;
    private String message;
    private String outputFileName;
    /**
     * Set on the background thread by exportBitmap and read on the UI thread by onPostExecute and
     * showShareDialog; it stays null until a save succeeds and is reset to null when one fails.
     */
    private String outputImagePath;
    private String password;
    private Context context;
    private ProgressDialog progressDialog;

    public EncodeThread(Context context, String imagePath, String message, String outputFileName, String password) {
        this.context = context;
        this.imagePath = imagePath;
        this.message = message;
        this.outputFileName = outputFileName;
        this.password = password;
    }

    /**
     * Returns null until exportBitmap sets the path, and after a failed save.
     */
    public String getOutputImagePath() {
        return outputImagePath;
    }

    @Override
    protected void onPreExecute() {
        // The last argument makes the dialog indeterminate, since the task reports no progress.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.wait), context.getString(R.string.encoding_message), true);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        Bitmap sourceBitmap = getBitmapFromImagePath(imagePath);
        // Steganography.encode receives the mutable copy made by getBitmapFromImagePath.
        Bitmap encodedImage = Steganography.encode(sourceBitmap, message, password);
        exportBitmap(encodedImage, outputFileName);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The dialog is dismissed on both paths before any toast or dialog appears.
        progressDialog.dismiss();
        if (outputImagePath == null) {
            PhotoToast.show(context, context.getString(R.string.error_saving_bitmap));
            return;
        }
        // The counter advances after every saved photo, so the next default output name uses the
        // next number.
        incrementImageCounter();

        showAlertDialog(context.getString(R.string.photo_saved_to) + outputImagePath);
    }

    /*
     * Decodes the image at full size and returns a mutable copy of it.
     */
    private Bitmap getBitmapFromImagePath(String imagePath) {
        File imageFile = new File(imagePath);
        Bitmap sourceBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        // decodeFile returns an immutable bitmap; copy with true gives a mutable one with the same
        // config, so its pixels can be changed.
        return sourceBitmap.copy(sourceBitmap.getConfig(), true);
    }

    private void exportBitmap(Bitmap bitmap, String outputFileName) {
        // A failure in any step skips setEncodedImagePath, so the review fragment does not restart
        // on resume, and clears outputImagePath, so onPostExecute reports the error.
        try {
            // For example, the name Photo3.png gives the external storage root, then the app_name
            // folder, then Photo3.png.
            outputImagePath = prepareImagePath(outputFileName);
            saveBitmapToStorage(bitmap, outputImagePath);
            // The gallery row is added only after the file is written, because the row records
            // that file's path.
            saveBitmapToGallery(outputImagePath);

            ((MainActivity) context).getStegoData().setEncodedImagePath(outputImagePath);

        } catch (Exception e) {
            outputImagePath = null;
        }
    }

    private String prepareImagePath(String outputFileName) {
        String dirPath = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name);
        return dirPath + "/" + outputFileName;
    }

    private void saveBitmapToStorage(Bitmap bitmap, String imagePath) throws Exception {
        // Creates or truncates the file; this needs the app directory to exist, which the review
        // fragment sets up before starting the task.
        FileOutputStream fos = new FileOutputStream(imagePath);

        if (fos != null) {
            // PNG is lossless, so the pixel values carrying the message are stored exactly; the
            // quality value has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
    }

    private void saveBitmapToGallery(String imagePath) {
        // Holds two values: the MIME type and the absolute path in the _data column, which the
        // review fragment's overwrite handler matches when it deletes an old row.
        ContentValues content = new ContentValues(2);
        content.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        content.put(MediaStore.Images.ImageColumns.DATA, new File(imagePath).getAbsolutePath());

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
    }

    private void showAlertDialog(String photoSaved) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setMessage(photoSaved)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.start_over), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // EncodeReviewFragment subscribes to RestartApp while it is resumed and
                        // relaunches MainActivity when the event arrives.
                        BusUtils.postToEventBus(new RestartApp());
                    }
                })
                .setPositiveButton(context.getString(R.string.share), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        showShareDialog();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void incrementImageCounter() {
        String sharedPreferencesTag = context.getResources().getString(R.string.shared_preferences);
        String imageCounterTag = context.getResources().getString(R.string.image_counter);

        SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE);
        // With no stored value, the default 1 is read and 2 is written; a stored 3 becomes 4.
        // commit writes synchronously, so the next default name sees the new value.
        Integer imageCounter = sharedPrefs.getInt(imageCounterTag, 1);
        imageCounter++;
        sharedPrefs.edit().putInt(imageCounterTag, imageCounter).commit();
    }

    /*
     * Shows a chooser that offers sharing the saved image only through a few selected apps.
     */
    private void showShareDialog() {
        // This base intent has a type but no action or stream, so the file is shared only through
        // the labeled intents added below.
        Intent emptyIntent = new Intent();
        emptyIntent.setType("image/png");
        PackageManager pm = context.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");

        Intent openInChooser = Intent.createChooser(emptyIntent, context.getString(R.string.share_photo));
        // Lists every activity that accepts ACTION_SEND for image/png; the loop keeps only those
        // from four fixed package names.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            if (packageName.equals("com.android.bluetooth") ||
                    packageName.equals("com.android.mms") ||
                    packageName.equals("com.google.android.gm") ||
                    packageName.equals("com.google.android.email")) {

                Intent intent = new Intent();
                // Naming the exact component makes each entry open that activity directly.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/png");
                // The stream is a file URI to the saved PNG on external storage.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputImagePath)));
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // When none of the four packages is installed, the list is empty and the chooser gets an
        // empty array of extra entries.
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }
}
