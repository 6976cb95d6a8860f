/*
 * JUnit rule that drives MainActivity under Robolectric. start and rotate create or change
 * activities and remember their controllers. The static helpers click, type, pick photos and
 * answer started activities on any activity. Each action that posts work ends with idle(), so the
 * main looper has delivered the results before the test looks. before() makes background work run
 * at once, and after() tears down every started activity in start order.
 */
package com.seltefen.photosecret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.seltefen.photosecret.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs MainActivity as its user would: starts it, clicks, types and hands back the photo that the
 * gallery or camera was asked for. Every activity it started is destroyed after the test, so none
 * stays registered on the app's static bus.
 */
public class AppDriver extends ExternalResource {
    /**
     * Every controller that start made, in order; rotate takes the last one.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @Override
    protected void before() {
        // The app's AsyncTasks do their background work at once; their results arrive on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        for (ActivityController<MainActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    public MainActivity start(Intent intent) {
        // setup() takes the activity through creation to a resumed, visible state before the test
        // acts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    public MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Turns the device to landscape and returns the activity that shows afterwards. */
    public MainActivity rotate() {
        ActivityController<MainActivity> controller = controllers.get(controllers.size() - 1);
        // A copy of the current configuration, so that only the orientation differs.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // MainActivity handles the rotation itself, so controller.get() may return the same
        // instance; reading it again also covers a recreated one.
        controller.configurationChange(landscape);
        idle();
        return controller.get();
    }

    public static void idle() {
        // Runs the main looper's due tasks and those posted up to 100 ms ahead, which covers
        // posted AsyncTask results and fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * setText calls the field's text watchers right away, so no idle is needed.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A real PNG photo on external storage, with pixels of many values. */
    public static File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                // Red is x*13 and green y*13, at most 19*13 = 247; blue is x*y taken mod 256, so x
                // = y = 19 gives 361 - 256 = 105. Every channel stays below 256, and the alpha
                // byte stays 0xFF.
                bitmap.setPixel(x, y, 0xFF000000 | (x * 13 << 16) | (y * 13 << 8) | (x * y % 256));
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back are the ones written; the quality of 100
            // has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Hands back the result of the activity that the app started last, as the gallery or camera does. */
    public static Intent answer(Activity activity, String expectedAction, Intent result) {
        // This takes the request off the queue, so a second answer needs a second started
        // activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(expectedAction, request.getAction());
        // The result is delivered with the request code the app used, as onActivityResult would
        // get it from the real gallery or camera.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        return request;
    }

    public static void pickFromGallery(Activity activity, File photo) {
        click(activity, R.id.galleryButton);
        answer(activity, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Picks a gallery entry whose provider gives no file path for it, as a cloud photo does. */
    public static void pickPhotoWithoutPath(Activity activity) {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The cursor answers every query with a row whose column 0 holds null, so whatever path
        // column the app reads comes back null.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        click(activity, R.id.galleryButton);
        answer(activity, Intent.ACTION_PICK, new Intent().setData(uri));
    }

    /** Home -> Encode: picks the photo, types the message and password, presses Encode. */
    public static void encode(MainActivity activity, File photo, String message, String password) {
        click(activity, R.id.openEncodeButton);
        pickFromGallery(activity, photo);
        // Picking a photo turns the section to the message tab.
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
        type(activity, R.id.encodeTextET, message);
        ((EditText) activity.findViewById(R.id.encodeTextET)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
        type(activity, R.id.passwordET, password);
        click(activity, R.id.encodeButton);
    }
}
