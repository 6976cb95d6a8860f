/*
 * Lets the user choose the cover image for encoding, either by taking a new camera photo or by
 * picking one from the gallery, and shows it in a preview. Both buttons start another activity
 * with a request code taken from a PhotoHelper.PhotoSource ordinal, and onActivityResult uses that
 * code to tell the two results apart. The chosen path is written to the activity's StegoData,
 * which EncodeReviewFragment reads, and the preview is redrawn from it whenever the view is
 * rebuilt. After a successful choice, the parent EncodeFragment moves on to tab 1.
 */
package com.seltefen.photosecret.fragment.encode;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.EncodeFragment;
import com.seltefen.photosecret.helpers.PhotoHelper;
import com.seltefen.photosecret.helpers.PhotoToast;

import java.io.File;
import java.io.IOException;

public class EncodePhotoFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private EncodeFragment encodeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encode_photo, container, false);

        setUpOnClickListeners();

        encodeFragment = (EncodeFragment) ((MainActivity) getActivity()).getFragment(EncodeFragment.class);

        // The path lives in StegoData, not in the view, so a recreated view gets its preview back
        // here.
        refreshImageViewFromStegoData();

        return rootView;
    }

    private void refreshImageViewFromStegoData() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.encodeIV);
        String imagePath = ((MainActivity) getActivity()).getStegoData().getImagePath();

        // With no path yet, the preview is left as the layout defines it.
        if (imagePath != null) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setImageURI(Uri.parse(imagePath));
        }
    }

    private void setUpOnClickListeners() {
        Button cameraButton = (Button) rootView.findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);

        Button galleryButton = (Button) rootView.findViewById(R.id.galleryButton);
        galleryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.galleryButton:
                addFromPhotoGallery();
                break;
            case R.id.cameraButton:
                takeNewPhoto();
                break;
        }
    }

    /*
     * Creates a temporary file on external storage and asks the camera app to write the photo into it.
     */
    public void takeNewPhoto() {
        try {
            File storageDir = new File(Environment.getExternalStorageDirectory().toString());
            // createTempFile puts a generated part between the prefix and the suffix, so the name
            // starts with image and ends with .jpg, and the file sits in the root of external
            // storage. It is stored in StegoData before the camera starts because the result
            // handler reads it back from there.
            File createdFile = File.createTempFile("image", ".jpg", storageDir);
            ((MainActivity) getActivity()).getStegoData().setImageFile(createdFile);

            if (createdFile != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri tempUri = Uri.fromFile(createdFile);
                // EXTRA_OUTPUT makes the camera write the full photo into that file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(intent, PhotoHelper.PhotoSource.CAMERA.ordinal());
            } else {
                PhotoToast.show(getView().getContext(), getString(R.string.no_storage));
            }

        } catch (IOException e) {
            // If the file cannot be created, the error is logged and shown as the no_storage
            // message, and the camera is not started.
            Log.w("Take new photo exception", e.getMessage());
            PhotoToast.show(getView().getContext(), getString(R.string.no_storage));
        }
    }

    public void addFromPhotoGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        // ACTION_PICK over the external images collection asks a picker for one image, whose
        // content URI comes back in the result intent.
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        startActivityForResult(photoPickerIntent, PhotoHelper.PhotoSource.GALLERY.ordinal());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageView imageView = (ImageView) getView().findViewById(R.id.encodeIV);

        // A cancelled camera leaves the stored image path unchanged, although the temp file was
        // already recorded in StegoData.
        if (requestCode == PhotoHelper.PhotoSource.CAMERA.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                File file = ((MainActivity) getActivity()).getStegoData().getImageFile();
                // The camera result intent is not read; the photo is in the file that takeNewPhoto
                // created.
                String pathOfImage = file.getAbsolutePath();
                ((MainActivity) getActivity()).getStegoData().setImagePath(pathOfImage);

                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setImageURI(Uri.parse(pathOfImage));
                encodeFragment.switchToTab(1);
            }

        } else if (requestCode == PhotoHelper.PhotoSource.GALLERY.ordinal()) {
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                Uri selectedImage = data.getData();

                try {
                    // The content URI is turned into a plain path because StegoData and
                    // EncodeThread work with file paths; EncodeThread opens it as a File.
                    String pathOfImage = getRealPathFromURI(selectedImage);

                    ((MainActivity) getActivity()).getStegoData().setImagePath(pathOfImage);
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                    imageView.setImageURI(Uri.parse(pathOfImage));
                    encodeFragment.switchToTab(1);
                } catch (IllegalStateException e) {
                    PhotoToast.showLong(rootView.getContext(), getResources().getString(R.string.picasa_image));
                } catch (OutOfMemoryError e) {
                    PhotoToast.showLong(rootView.getContext(), getResources().getString(R.string.out_of_memory));
                }
            }
        }
    }

    /*
     * Resolves a content URI to a file path via the media store, falling back to the URI's own path.
     */
    private String getRealPathFromURI(Uri contentURI) {
        // A null projection asks for all columns, so the _data column can then be found by name.
        Cursor cursor = getActivity().getContentResolver().query(contentURI, null, null, null, null);
        String path;
        
        if (cursor == null) {
            path = contentURI.getPath();
        } else {
            try {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.moveToFirst() ? cursor.getString(index) : null;
            } finally {
                // The cursor is closed in the finally block even if reading the row throws.
                cursor.close();
            }
        }
        // A provider with no row or no file path for the image gets the picasa_image message.
        if (path == null) {
            throw new IllegalStateException("No file path for " + contentURI);
        }

        return path;
    }
}
