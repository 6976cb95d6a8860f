/*
 * Tests the Encode section end to end. A photo from the gallery or camera, a typed or pasted
 * message, an optional password and an output name go through the review tab's checks. The saved
 * PNG is then read back with Steganography to prove the message is inside. The tests also cover
 * the dialogs shown after saving, starting over, sharing, the MediaStore insert and delete, and
 * every refusal the review tab makes.
 */
package com.seltefen.photosecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.ImageView;

import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.helpers.Steganography;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncodeTest {
    @Rule
    public final AppDriver app = new AppDriver();

    private static File saved(String name) {
        // Where the app saves its photos: a PhotoSecret folder on external storage.
        return new File(Environment.getExternalStorageDirectory(), "PhotoSecret/" + name);
    }

    private static String text(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static int tab(MainActivity activity) {
        return activity.getSupportActionBar().getSelectedNavigationIndex();
    }

    @Test
    public void galleryPhotoAndPasswordAreSavedAsPngAndStartOverUsesTheNextName() throws Exception {
        MainActivity activity = app.start();
        AppDriver.encode(activity, AppDriver.photo("holiday.png"), "Meet me at noon", "secret");

        File png = saved("photo1.png");
        // The first photo saved to empty storage is named photo1.
        assertEquals(png.getAbsolutePath(), activity.getStegoData().getEncodedImagePath());
        Bitmap bitmap = BitmapFactory.decodeFile(png.getAbsolutePath());
        // A password was given, so the photo is marked as password-encoded rather than plain
        // ENCODED.
        assertEquals(Steganography.PhotoStatus.PASSWORD_ENCODED, Steganography.checkPhoto(bitmap));
        // checkPassword is given only the password, so it is called after checkPhoto has read this
        // bitmap.
        assertTrue(Steganography.checkPassword("secret"));
        assertEquals("Meet me at noon", Steganography.decode(bitmap));
        // The saved file is registered with MediaStore through its DATA column, so it shows up in
        // the gallery.
        assertEquals(png.getAbsolutePath(), shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo saved to " + png.getAbsolutePath(), shadowOf(dialog).getMessage().toString());
        // The negative button starts over: the activity finishes and starts a new one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(activity.isFinishing());

        // The new activity has an empty StegoData, and because photo1.png now exists, the review
        // tab offers photo2.
        MainActivity restarted = app.start(shadowOf(activity).getNextStartedActivity());
        assertNull(restarted.getStegoData().getImagePath());
        AppDriver.click(restarted, R.id.openEncodeButton);
        restarted.getSupportActionBar().setSelectedNavigationItem(2);
        AppDriver.idle();
        assertEquals("photo2", text(restarted, R.id.outputImageNameET));
    }

    @Test
    public void cameraPhotoWithPastedMessageIsSavedWithoutPasswordAndShared() throws Exception {
        MainActivity activity = app.start();
        AppDriver.click(activity, R.id.openEncodeButton);
        AppDriver.click(activity, R.id.cameraButton);
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The camera intent names the file the camera should write to; the test puts a photo there
        // before answering.
        File target = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(AppDriver.photo("camera.png").renameTo(target));
        // The camera returns no data Intent, so the app must read the photo from the file it
        // named.
        AppDriver.answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, null);
        assertEquals(target.getAbsolutePath(), activity.getStegoData().getImagePath());
        assertNotNull(((ImageView) activity.findViewById(R.id.encodeIV)).getDrawable());
        // The photo is shown, and the section has turned to the message tab.
        assertEquals(1, tab(activity));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", " at noon"));
        AppDriver.type(activity, R.id.encodeTextET, "Meet me");
        AppDriver.click(activity, R.id.pasteButton);
        // The clipboard text ends up after the text already typed.
        assertEquals("Meet me at noon", text(activity, R.id.encodeTextET));

        activity.getSupportActionBar().setSelectedNavigationItem(2);
        AppDriver.idle();
        AppDriver.click(activity, R.id.encodeButton);

        Bitmap bitmap = BitmapFactory.decodeFile(saved("photo1.png").getAbsolutePath());
        // Without a password the photo is plain ENCODED.
        assertEquals(Steganography.PhotoStatus.ENCODED, Steganography.checkPhoto(bitmap));
        assertEquals("Meet me at noon", Steganography.decode(bitmap));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The positive button of the saved-photo dialog opens a share chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void reviewChecksItsInputsReportsASaveErrorAndAsksBeforeOverwriting() throws Exception {
        MainActivity activity = app.start();
        AppDriver.click(activity, R.id.openEncodeButton);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setSelectedNavigationItem(2);
        AppDriver.idle();

        AppDriver.click(activity, R.id.encodeButton);
        // With no photo the review tab refuses and turns back to the photo tab, 0.
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tab(activity));
        AppDriver.pickPhotoWithoutPath(activity);
        assertEquals("This photo can't be opened; choose one stored on the device", ShadowToast.getTextOfLatestToast());
        // A refused pick leaves no image path behind.
        assertNull(activity.getStegoData().getImagePath());

        AppDriver.pickFromGallery(activity, AppDriver.photo("holiday.png"));
        AppDriver.type(activity, R.id.encodeTextET, "typed, then cleared");
        AppDriver.click(activity, R.id.clearButton);
        actionBar.setSelectedNavigationItem(2);
        AppDriver.idle();
        AppDriver.click(activity, R.id.encodeButton);
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        // An empty message turns the section to the message tab, 1.
        assertEquals(1, tab(activity));

        AppDriver.type(activity, R.id.encodeTextET, "Привет");
        actionBar.setSelectedNavigationItem(2);
        AppDriver.idle();
        AppDriver.type(activity, R.id.outputImageNameET, "");
        AppDriver.click(activity, R.id.encodeButton);
        // An empty output name is refused.
        assertEquals("Please enter a name for the photo", ShadowToast.getTextOfLatestToast());

        // Each pixel holds a character code of three decimal digits at most.
        AppDriver.type(activity, R.id.outputImageNameET, "mine");
        AppDriver.click(activity, R.id.encodeButton);
        assertEquals("The message or password holds a character that can't be hidden, such as a Cyrillic letter or €",
                ShadowToast.getTextOfLatestToast());
        // The refusal comes before anything is written.
        assertFalse(saved("mine.png").exists());

        AppDriver.type(activity, R.id.encodeTextET, "Meet me at noon");
        AppDriver.type(activity, R.id.outputImageNameET, "trip/mine");
        // A name with a slash points into a folder under PhotoSecret that the test never creates,
        // so writing the file fails.
        AppDriver.click(activity, R.id.encodeButton);
        assertEquals("Error saving the photo", ShadowToast.getTextOfLatestToast());
        // No dialog is left open after the failed save.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        File png = saved("mine.png");
        png.getParentFile().mkdirs();
        // An existing one-byte file named mine.png makes the next save ask before writing.
        Files.write(png.toPath(), new byte[]{1});
        AppDriver.type(activity, R.id.outputImageNameET, "mine");
        AppDriver.click(activity, R.id.encodeButton);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Overwrite mine.png?", shadowOf(question).getMessage().toString());
        // The old file stays untouched until the question is answered.
        assertEquals(1, png.length());

        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        ShadowContentResolver.DeleteStatement deleted = shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
        // Overwriting first deletes the MediaStore entry whose path is the old file.
        assertEquals(png.getAbsolutePath(), deleted.getSelectionArgs()[0]);
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        // The overwritten file now holds the encoded photo and its message.
        assertEquals(Steganography.PhotoStatus.ENCODED, Steganography.checkPhoto(bitmap));
        assertEquals("Meet me at noon", Steganography.decode(bitmap));
    }
}
