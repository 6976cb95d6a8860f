/*
 * Tests the Decode section end to end. Each test first makes a real hidden-message PNG through the
 * app's own Encode flow in a separate activity. It then loads the PNG into a fresh activity and
 * checks what the user sees: toasts, the decode button icon, the selected tab, the message field,
 * the clipboard and the saved text. Both activities stay registered on the static bus until the
 * rule destroys them.
 */
package com.seltefen.photosecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.DecodeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecodeTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** A PNG that the app's own Encode made. */
    private File encoded(String message, String password) throws Exception {
        MainActivity encoder = app.start();
        AppDriver.encode(encoder, AppDriver.photo("holiday.png"), message, password);
        // The encoder activity's StegoData holds the path of the PNG it saved.
        return new File(encoder.getStegoData().getEncodedImagePath());
    }

    private static String message(MainActivity activity) {
        return ((EditText) activity.findViewById(R.id.decodeTextET)).getText().toString();
    }

    private static int decodeIcon(MainActivity activity) {
        Button decode = (Button) activity.findViewById(R.id.decodeButton);
        // Index 0 of the compound drawables is the left one; its resource id tells the enabled
        // icon from the disabled one.
        return shadowOf(decode.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void answerPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.enterPasswordET)).setText(password);
        // The positive button submits the password typed into the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    @Test
    public void unreadableAndPlainPhotosAreRefusedAndPasswordPhotoNeedsTheRightPassword() throws Exception {
        File png = encoded("Meet me at noon", "secret");
        MainActivity activity = app.start();
        AppDriver.click(activity, R.id.openDecodeButton);
        // A gallery entry without a file path is refused before any decoding.
        AppDriver.pickPhotoWithoutPath(activity);
        assertEquals("This photo can't be opened; choose one stored on the device", ShadowToast.getTextOfLatestToast());

        AppDriver.pickFromGallery(activity, AppDriver.photo("plain.png"));
        AppDriver.click(activity, R.id.decodeButton);
        assertEquals("This photo holds no message", ShadowToast.getTextOfLatestToast());
        // A photo with no message leaves the decode button disabled.
        assertEquals(R.drawable.ic_decode_disabled, decodeIcon(activity));

        AppDriver.pickFromGallery(activity, png);
        assertEquals(R.drawable.ic_decode, decodeIcon(activity));
        AppDriver.click(activity, R.id.decodeButton);
        answerPassword("wrong");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the photo tab; only the right one moves the section to the
        // message tab at 1.
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());

        AppDriver.click(activity, R.id.decodeButton);
        answerPassword("secret");
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Meet me at noon", message(activity));
    }

    @Test
    public void photoSharedFromAnotherAppOpensInDecodeAndIsReadThroughARotation() throws Exception {
        // An empty password gives a photo that decodes without asking for one, so no password
        // dialog appears in this test.
        File png = encoded("Meet me at noon", "");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
        MainActivity activity = app.start(share);

        assertTrue(activity.getFragment(DecodeFragment.class).isVisible());
        assertEquals(png.getAbsolutePath(), activity.getStegoData().getImagePath());
        // Decode has turned the shared URI into a file path and cleared the URI.
        assertNull(activity.getStegoData().getExternalUri());
        List<Runnable> background = new ArrayList<>();
        // From here on, background work is queued instead of run, so the decode is still pending
        // when the device turns.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AppDriver.click(activity, R.id.decodeButton);
        activity = app.rotate();
        // The held work runs after the rotation, and its result must reach the views of the
        // activity shown afterwards.
        background.forEach(Runnable::run);
        AppDriver.idle();
        assertEquals("Meet me at noon", message(activity));
    }

    @Test
    public void copyAndSaveTakeTheShownMessageAndRefuseAnEmptyOne() throws Exception {
        File png = encoded("Meet me at noon", "");
        MainActivity activity = app.start();
        AppDriver.click(activity, R.id.openDecodeButton);
        // Turning to the message tab before any decoding leaves the field empty, and both copy and
        // save refuse an empty message.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        AppDriver.idle();
        AppDriver.click(activity, R.id.copyButton);
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        AppDriver.click(activity, R.id.saveButton);
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());

        activity.getSupportActionBar().setSelectedNavigationItem(0);
        AppDriver.idle();
        AppDriver.pickFromGallery(activity, png);
        AppDriver.click(activity, R.id.decodeButton);

        AppDriver.click(activity, R.id.copyButton);
        assertEquals("Message copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet me at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppDriver.click(activity, R.id.saveButton);
        // The toast names the full path of the text file, and the file holds the message in UTF-8.
        File text = new File(Environment.getExternalStorageDirectory(), "PhotoSecret/photo1.txt");
        assertEquals("Message saved to " + text.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals("Meet me at noon", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
    }
}
