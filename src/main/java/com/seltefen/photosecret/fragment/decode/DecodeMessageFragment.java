/*
 * Shows a decoded hidden message and lets the user copy it to the clipboard or save it as a text
 * file. The message lives in the host MainActivity's shared StegoData; refreshMessageFromStegoData
 * copies it into the text field and switches the copy and save buttons between an enabled and a
 * disabled look. Copy and save both act on whatever the text field holds at that moment, and show
 * a toast instead when it is empty. Saved files go to a folder named after the app on external
 * storage and take the source image's name with a .txt extension.
 */
package com.seltefen.photosecret.fragment.decode;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.helpers.PhotoToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class DecodeMessageFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Package-private, and reassigned on every refresh from the view passed in, so it always
     * points at that view's text field.
     */
    EditText decodeText;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_decode_message, container, false);
        decodeText = (EditText) rootView.findViewById(R.id.decodeTextET);
        rootView.findViewById(R.id.copyButton).setOnClickListener(this);
        rootView.findViewById(R.id.saveButton).setOnClickListener(this);
        return rootView;
    }

    /**
     * Called from outside with the fragment's view. A non-empty message fills the field and gives
     * both buttons their enabled background and icon. A null or empty message clears the field and
     * shows the disabled look. The buttons keep their click listeners either way, so the disabled
     * look is only visual and onClick repeats the emptiness check.
     */
    public void refreshMessageFromStegoData(View view) {
        String message = ((MainActivity) getActivity()).getStegoData().getMessage();
        if (message != null && !message.isEmpty()) {
            decodeText = (EditText) view.findViewById(R.id.decodeTextET);
            decodeText.setText(message);
            enableCopyButton(view);
            enableSaveButton(view);
        } else if (view != null) {
            decodeText = (EditText) view.findViewById(R.id.decodeTextET);
            decodeText.setText("");
            disableCopyButton(view);
            disableSaveButton(view);
        }
    }
    
    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.copyButton:
                // Uses the older android.text.ClipboardManager, which stores plain text through
                // setText.
                ClipboardManager myClipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                if (decodeText.getText() != null && !decodeText.getText().toString().isEmpty()) {
                    myClipboard.setText(decodeText.getText().toString());
                    PhotoToast.show(rootView.getContext(), getString(R.string.message_copy));
                } else {
                    PhotoToast.show(rootView.getContext(), getString(R.string.message_empty));
                }
                break;
            case R.id.saveButton:
                // The check reads the text field, not StegoData, so any text the user edited is
                // what gets saved.
                if (decodeText.getText() != null && !decodeText.getText().toString().isEmpty()) {
                    saveMessage(decodeText.getText().toString());
                } else {
                    PhotoToast.show(rootView.getContext(), getString(R.string.message_empty));
                }
                break;
        }
        
    }
    
    /**
     * Builds the folder path and creates the folder if it is missing (mkdir makes one level only).
     * It names the file after the current image and writes the field text with the platform
     * default charset. Any IOException, including one from opening the stream, ends in an error
     * toast. Once the writer is open, it is closed in the finally block.
     */
    private void saveMessage(String message) {
        try {
            String path = Environment.getExternalStorageDirectory() + "/" + rootView.getResources().getString(R.string.app_name); 
            File dir = new File(path);
            if(!dir.exists()) {
              dir.mkdir();
            }
            // Takes the last path component of the stored image path; for example,
            // /sdcard/DCIM/pic.jpg gives pic.jpg, which has length 7, so substring(0, 3) below
            // leaves pic and the name becomes pic.txt.
            String fileName = new File(((MainActivity) getActivity()).getStegoData().getImagePath()).getName();
            // Replace the image's four-character extension with .txt
            fileName = fileName.substring(0, fileName.length() - 4) + ".txt";
            File file = new File(path, fileName);
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fOut); 
            try {
                osw.write(decodeText.getText().toString());
                osw.flush();
            } finally {
                osw.close();
            }
            // The toast appends the absolute path of the written file to the saved-message text.
            PhotoToast.showLong(rootView.getContext(), getString(R.string.message_save) + file.getAbsolutePath());
        } catch (IOException e) {
            PhotoToast.show(rootView.getContext(), getString(R.string.error_saving_message));
        }
    }
    
    /**
     * The enable and disable helpers differ only in the background selector and the left icon.
     * Each looks the button up in the given view every time it runs.
     */
    private void enableCopyButton(View view) {
        view.findViewById(R.id.copyButton).setBackgroundResource(R.drawable.button_selector);
        Drawable ic_copy = view.getContext().getResources().getDrawable(R.drawable.ic_copy);
        ((Button) view.findViewById(R.id.copyButton)).setCompoundDrawablesWithIntrinsicBounds(ic_copy, null, null, null);
    }

    private void enableSaveButton(View view) {
        view.findViewById(R.id.saveButton).setBackgroundResource(R.drawable.button_selector);
        Drawable ic_save = view.getContext().getResources().getDrawable(R.drawable.ic_save);
        ((Button) view.findViewById(R.id.saveButton)).setCompoundDrawablesWithIntrinsicBounds(ic_save, null, null, null);
    }
    
    private void disableCopyButton(View view) {
        view.findViewById(R.id.copyButton).setBackgroundResource(R.drawable.button_disabled_selector);
        Drawable ic_copy_disabled = view.getContext().getResources().getDrawable(R.drawable.ic_copy_disabled);
        ((Button) view.findViewById(R.id.copyButton)).setCompoundDrawablesWithIntrinsicBounds(ic_copy_disabled, null, null, null);
    }

    private void disableSaveButton(View view) {
        view.findViewById(R.id.saveButton).setBackgroundResource(R.drawable.button_disabled_selector);
        Drawable ic_save_disabled = view.getContext().getResources().getDrawable(R.drawable.ic_save_disabled);
        ((Button) view.findViewById(R.id.saveButton)).setCompoundDrawablesWithIntrinsicBounds(ic_save_disabled, null, null, null);
    }
}
