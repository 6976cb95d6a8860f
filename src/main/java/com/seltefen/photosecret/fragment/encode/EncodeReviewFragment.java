package com.seltefen.photosecret.fragment.encode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.EncodeFragment;
import com.seltefen.photosecret.helpers.PhotoToast;
import com.seltefen.photosecret.otto.BusUtils;
import com.seltefen.photosecret.otto.RestartApp;
import com.squareup.otto.Subscribe;

import java.io.File;

public class EncodeReviewFragment extends Fragment implements View.OnClickListener {
    private String imagePath;
    private String message;
    private String outputFileName;
    private String outputFilePath;
    private String password;
    private View rootView;
    EncodeFragment encodeFragment;

    /**
     * Only the positive button acts; "no" just dismisses the dialog. Overwriting deletes both the
     * old file and its media-store row, matched on the _data path. This keeps the gallery from
     * holding a second entry once EncodeThread inserts the new one.
     */
    DialogInterface.OnClickListener dialogOverwriteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    new File(outputFilePath).delete();
                    rootView.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{outputFilePath});

                    launchEncodeThread();
                    break;
            }
        }
    };

    /**
     * Inflates the layout, sets up listeners and fills in the output image name.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encode_review, container, false);
        encodeFragment = (EncodeFragment) ((MainActivity) getActivity()).getFragment(EncodeFragment.class);

        setUpListener(rootView);
        refreshOutputImageName();

        return rootView;
    }

    private void refreshOutputImageName() {
        EditText outputImageEdit = (EditText) rootView.findViewById(R.id.outputImageNameET);
        String outputImageName = outputImageEdit.getText().toString();

        // Only an empty field gets a default name: the photo label plus the stored counter, e.g.
        // counter 3 gives the label followed by "3". The counter starts at 1, and EncodeThread
        // advances it after each run.
        if (outputImageName.isEmpty()) {
            String sharedPreferencesTag = rootView.getResources().getString(R.string.shared_preferences);
            String imageCounterTag = rootView.getResources().getString(R.string.image_counter);
            SharedPreferences sharedPrefs = rootView.getContext().getSharedPreferences(sharedPreferencesTag, Context.MODE_PRIVATE);

            Integer imageCounter = sharedPrefs.getInt(imageCounterTag, 1);
            String photoLabel = rootView.getResources().getString(R.string.photo);

            // Fill in the edit text with photo designation and image-counter
            outputImageEdit.setText(photoLabel + imageCounter);
            outputImageEdit.invalidate();
        }
    }

    private void setUpListener(View rootView) {
        Button encodeButton = (Button) rootView.findViewById(R.id.encodeButton);
        encodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.encodeButton:
                hideSoftKeyboard();
                encode();
                break;
        }
    }

    /**
     * The checks run in order: image, then message, then output name. The first missing item
     * switches to its tab, and its message reaches the user through the toast in the catch block.
     */
    private void encode() {
        try {
            loadEncodeData();

            if (imagePath == null) {
                encodeFragment.switchToTab(0);
                throw new Exception(getString(R.string.select_photo));
            }

            if (message.isEmpty()) {
                encodeFragment.switchToTab(1);
                throw new Exception(getString(R.string.enter_message));
            }

            if (outputFileName.isEmpty()) throw new Exception(getString(R.string.enter_output_file_name));

            EditText passwordEdit = (EditText) rootView.findViewById(R.id.passwordET);
            password = passwordEdit.getText().toString();
            // Each pixel holds one character code of three decimal digits, so 999 at most.
            if (!(message + password).matches("[\\u0000-\\u03E7]*")) throw new Exception(getString(R.string.unsupported_character));

            // The suffix must be added here, because launchEncodeThread passes this same field to
            // EncodeThread. It does not pile up across calls, since loadEncodeData reloads the
            // name from the field every time.
            outputFileName += ".png";
            // This path must match the one EncodeThread.prepareImagePath builds, or the overwrite
            // check looks at a different file.
            outputFilePath = Environment.getExternalStorageDirectory() + "/" + rootView.getContext().getResources().getString(R.string.app_name) + "/" + (outputFileName);

            File check = new File(outputFilePath);
            // When the file already exists, encoding starts only after the user confirms the
            // overwrite dialog.
            if (check.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                builder.setMessage(getString(R.string.overwrite) + outputFileName + "?")
                        .setPositiveButton(getString(R.string.yes), dialogOverwriteClickListener)
                        .setNegativeButton(getString(R.string.no), dialogOverwriteClickListener).show();

            } else launchEncodeThread();

        } catch (Exception e) {
            PhotoToast.show(getView().getContext(), e.getMessage());
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    private void launchEncodeThread() {
        // The app directory must exist before EncodeThread writes the file into it.
        setUpDirectory(outputFileName);
        EncodeThread encodeThread = new EncodeThread(getView().getContext(), imagePath, message, outputFileName, password);
        encodeThread.execute();
    }


    private void setUpDirectory(String fileName) {
        String dirPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        File directory = new File(dirPath);

        if (!directory.exists()) {
            directory.mkdir();
        }
    }

    private void loadEncodeData() {
        imagePath = ((MainActivity) getActivity()).getStegoData().getImagePath();
        message = ((MainActivity) getActivity()).getStegoData().getMessage();
        outputFileName = ((EditText) rootView.findViewById(R.id.outputImageNameET)).getText().toString();
    }

    @Subscribe
    public void onSuccess(RestartApp restartApp) {
        restartApp();
    }

    /**
     * This relaunches MainActivity with CLEAR_TOP and finishes the current activity, so the flow
     * starts over in a new instance.
     */
    private void restartApp() {
        Intent i = new Intent(rootView.getContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finish();
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means RestartApp events arrive only
        // while this fragment is resumed.
        BusUtils.registerToEventBus(this);

        // An encoded image path is set only after a save, so coming back to this screen (e.g.
        // after sharing) starts the app over.
        String imagePath = ((MainActivity) getActivity()).getStegoData().getEncodedImagePath();

        if (imagePath != null) restartApp();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusUtils.unRegisterFromEventBus(this);
    }
}
