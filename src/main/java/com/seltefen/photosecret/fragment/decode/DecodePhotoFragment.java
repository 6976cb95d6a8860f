/*
 * Lets the user pick a photo, either from the gallery or from a URI handed to the app, checks
 * whether it carries a hidden message and starts decoding it. The chosen file path is stored in
 * MainActivity's StegoData, and the bitmap and its PhotoStatus are kept in fields. The decode
 * button acts on that status, asks for a password first when one is required, and runs
 * DecodeThread in the background. DecodeThread posts DecodingDone, which this fragment receives
 * while resumed; it then marks the photo decoded, so a later tap just switches to the message tab.
 * Every new photo clears the decoded flag and the stored message.
 */
package com.seltefen.photosecret.fragment.decode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.DecodeFragment;
import com.seltefen.photosecret.helpers.PhotoHelper;
import com.seltefen.photosecret.helpers.PhotoToast;
import com.seltefen.photosecret.helpers.Steganography;
import com.seltefen.photosecret.helpers.StegoData;
import com.seltefen.photosecret.otto.BusUtils;
import com.seltefen.photosecret.otto.DecodingDone;
import com.squareup.otto.Subscribe;

import java.io.File;

public class DecodePhotoFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Full-size bitmap of the current photo; it is null until a photo is loaded, or when
     * BitmapFactory cannot decode the file.
     */
    private Bitmap bitmap;
    /**
     * True once DecodingDone arrives for the current photo; reset whenever a photo is loaded or
     * the view is created.
     */
    private Boolean decoded;
    /**
     * Result of Steganography.checkPhoto for the current bitmap. It stays UNKNOWN until a photo is
     * checked, and a tap on the decode button then falls to the unknown-status toast.
     */
    private Steganography.PhotoStatus photoStatus;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        decoded = false;
        photoStatus = Steganography.PhotoStatus.UNKNOWN;
        rootView = inflater.inflate(R.layout.fragment_decode_photo, container, false);
        rootView.findViewById(R.id.galleryButton).setOnClickListener(this);
        rootView.findViewById(R.id.decodeButton).setOnClickListener(this);

        // Restores only the preview from the stored path; the status was just reset to UNKNOWN, so
        // decoding needs a newly picked photo.
        refreshImageViewFromStegoData(rootView);
        resetMessage();
        // Runs after rootView is assigned, because startFromExternalUri looks up views through it.
        checkForExternalUri();

        return rootView;
    }

    /**
     * Handles a URI placed in StegoData only once, then clears it so a later view creation does
     * not load it again.
     */
    private void checkForExternalUri() {
        StegoData stegoData = ((MainActivity) getActivity()).getStegoData();
        Uri externalUri = stegoData.getExternalUri();
        if (externalUri != null) {
            startFromExternalUri(externalUri);
            stegoData.setExternalUri(null);
        }
    }

    /**
     * Uses the same loading steps as the gallery result: it resolves the path, stores it, shows
     * it, decodes the bitmap and checks its status. A URI with no file path makes
     * getRealPathFromURI throw IllegalStateException, which is shown as a toast.
     */
    public void startFromExternalUri(Uri uri) {
        try {
            decoded = false;
            ImageView imageView = (ImageView) rootView.findViewById(R.id.decodeIV);

            String imagePath = getRealPathFromURI(uri);
            ((MainActivity) getActivity()).getStegoData().setImagePath(imagePath);

            imageView.setBackgroundColor(Color.TRANSPARENT);
            // The preview is set from the plain file path parsed as a URI, not from the original
            // content URI.
            imageView.setImageURI(Uri.parse(imagePath));
            bitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());

            photoStatus = Steganography.checkPhoto(bitmap);
            // The button gets the enabled look whatever status was found; the status is acted on
            // only when the button is tapped.
            enableDecodeButton();
            resetMessage();
        } catch (IllegalStateException e) {
            PhotoToast.showLong(rootView.getContext(), getResources().getString(R.string.picasa_image));
        }
    }

    private void refreshImageViewFromStegoData(View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.decodeIV);
        String imagePath = ((MainActivity) getActivity()).getStegoData().getImagePath();

        if (imagePath != null) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageURI(Uri.parse(imagePath));
        }
    }

    /**
     * Clears decoded for any result, even a cancelled pick. The photo changes only when the
     * request code equals the GALLERY ordinal used in onClick, the result is RESULT_OK and a data
     * URI is present.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        decoded = false;
        ImageView imageView = (ImageView) getView().findViewById(R.id.decodeIV);

        if (requestCode == PhotoHelper.PhotoSource.GALLERY.ordinal() && resultCode == Activity.RESULT_OK
                && data.getData() != null) {
            try {
                String imagePath = getRealPathFromURI(data.getData());
                ((MainActivity) getActivity()).getStegoData().setImagePath(imagePath);
                
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setImageURI(Uri.parse(imagePath));

                bitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath());
                photoStatus = Steganography.checkPhoto(bitmap);
                enableDecodeButton();
                resetMessage();
            } catch (IllegalStateException e) {
                PhotoToast.showLong(rootView.getContext(), getResources().getString(R.string.picasa_image));
            } catch (OutOfMemoryError e) {
                PhotoToast.showLong(rootView.getContext(), getResources().getString(R.string.out_of_memory));
            }
        }
    }

    /**
     * Sets an empty string rather than null, which DecodeMessageFragment's refresh treats as no
     * message.
     */
    private void resetMessage() {
        ((MainActivity) getActivity()).getStegoData().setMessage("");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.galleryButton:
                // ACTION_PICK on the external images collection lets the user choose one image;
                // the result comes back through onActivityResult.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "vnd.android.cursor.dir/image");
                startActivityForResult(galleryIntent, PhotoHelper.PhotoSource.GALLERY.ordinal());
                break;
            case R.id.decodeButton:
                // Only the DecodingDone event sets decoded. Until decoding finishes, a tap acts on
                // the photo status; after it, a tap only switches DecodeFragment to tab 1.
                if (!decoded) {
                    switch (photoStatus) {
                        // A photo without a hidden message gets the disabled button look. The
                        // click listener stays, so a further tap shows this toast again.
                        case NOT_ENCODED:
                            PhotoToast.show(getView().getContext(), getString(R.string.photo_status_not_encoded));
                            disableDecodeButton();
                            resetMessage();
                            break;
                        case ENCODED:
                            if (bitmap != null) {
                                DecodeThread decodeThread = new DecodeThread(getActivity(), bitmap);
                                decodeThread.execute();
                            }
                            break;
                        // Password-protected photos are decoded only after the entered password
                        // passes the check in showPasswordDialog.
                        case PASSWORD_ENCODED:
                            if (bitmap != null) {
                                showPasswordDialog();
                            }
                            break;
                        default:
                            PhotoToast.show(getView().getContext(), getString(R.string.photo_status_unknown));
                            break;
                    }
                } else {
                    ((DecodeFragment) ((MainActivity) getActivity()).getFragment(DecodeFragment.class)).switchToTab(1);
                }
                break;
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, with a password field. OK checks the text with
     * Steganography.checkPassword; if it passes, DecodeThread starts on the current bitmap, and if
     * not, a toast is shown. Cancel closes the dialog.
     */
    private void showPasswordDialog() {
        LayoutInflater li = LayoutInflater.from(getView().getContext());
        View passwordDialogView = li.inflate(R.layout.dialog_enter_password, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());
        alertDialogBuilder.setView(passwordDialogView);

        final EditText userInput = (EditText) passwordDialogView
                .findViewById(R.id.enterPasswordET);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String enteredPassword =  userInput.getText().toString();
                                if (Steganography.checkPassword(enteredPassword)) {
                                    DecodeThread decodeThread = new DecodeThread(getActivity(), bitmap);
                                    decodeThread.execute();
                                } else {
                                    PhotoToast.show(getView().getContext(), getString(R.string.password_incorrect));
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Because the dialog is not cancelable, Back would do nothing on its own. This listener
        // dismisses the dialog on Back and reports the key handled, and passes every other key on.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        // Asks for the soft keyboard to be visible as soon as the dialog opens, so the password
        // can be typed straight away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    @SuppressWarnings("deprecation")
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null,
                null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                result = cursor.moveToFirst() ? cursor.getString(idx) : null;
            } finally {
                // Closed in finally so the cursor is released even if reading throws.
                cursor.close();
            }
        }
        if (result == null) {
            throw new IllegalStateException("No file path for " + contentURI);
        }
        return result;
    }

    private void enableDecodeButton() {
        rootView.findViewById(R.id.decodeButton).setBackgroundResource(R.drawable.button_selector);
        Drawable ic_decode = rootView.getContext().getResources().getDrawable(R.drawable.ic_decode);
        ((Button) rootView.findViewById(R.id.decodeButton)).setCompoundDrawablesWithIntrinsicBounds(ic_decode, null, null, null);
    }
    
    private void disableDecodeButton() {
        rootView.findViewById(R.id.decodeButton).setBackgroundResource(R.drawable.button_disabled_selector);
        Drawable ic_decode_disabled = getView().getContext().getResources().getDrawable(R.drawable.ic_decode_disabled);
        ((Button) rootView.findViewById(R.id.decodeButton)).setCompoundDrawablesWithIntrinsicBounds(ic_decode_disabled, null, null, null);
    }


    /**
     * Otto delivers this only while the fragment is registered, between onResume and onPause.
     */
    @Subscribe
    public void onSuccess(DecodingDone decodingDone) {
        decoded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusUtils.registerToEventBus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusUtils.unRegisterFromEventBus(this);
    }
}
