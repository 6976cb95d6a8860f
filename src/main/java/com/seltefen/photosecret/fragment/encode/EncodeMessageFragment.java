/*
 * Shows the message-entry screen of the encode flow and keeps the typed text in the activity's
 * StegoData. onCreateView looks up the parent EncodeFragment, sets up the multi-line edit text,
 * stores its starting text and attaches a watcher, so every later edit overwrites the stored
 * message. The keyboard's Done action moves to tab 2, and the paste and clear buttons go through
 * onClick; both change the text, so the watcher records the result.
 */
package com.seltefen.photosecret.fragment.encode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltefen.photosecret.R;
import com.seltefen.photosecret.activity.MainActivity;
import com.seltefen.photosecret.fragment.EncodeFragment;

public class EncodeMessageFragment extends Fragment implements View.OnClickListener {
    View rootView;
    private EncodeFragment encodeFragment;
    EditText encodeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_encode_message, container, false);

        // The parent is looked up once here and used later by the Done action to change tabs; the
        // cast requires the host activity to be a MainActivity.
        encodeFragment = (EncodeFragment) ((MainActivity) getActivity()).getFragment(EncodeFragment.class);

        encodeText = (EditText) rootView.findViewById(R.id.encodeTextET);
        // Without horizontal scrolling, long lines wrap inside the 20-line box instead of running
        // off to the side.
        encodeText.setHorizontallyScrolling(false);
        encodeText.setLines(20);

        // What is typed, pasted or cleared is kept in StegoData, where EncodeReviewFragment reads it.
        ((MainActivity) getActivity()).getStegoData().setMessage(encodeText.getText().toString());
        encodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((MainActivity) getActivity()).getStegoData().setMessage(s.toString());
            }
        });

        encodeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action switches tabs; returning false leaves the event unconsumed,
                // so the system still applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Index 2 comes after the photo (0) and message (1) tabs, which
                    // EncodeReviewFragment switches back to.
                    encodeFragment.switchToTab(2);
                }

                return false;
            }
        });

        setUpOnClickListeners();

        return rootView;
    }

    private void setUpOnClickListeners() {
        Button pasteButton = (Button) rootView.findViewById(R.id.pasteButton);
        pasteButton.setOnClickListener(this);

        Button clearButton = (Button) rootView.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pasteButton:
                ClipboardManager myClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty clipboard gives null text, so nothing is appended; otherwise the text
                // goes after the existing message, not at the cursor.
                if (myClipboard.getText() != null) {

                    encodeText.append(myClipboard.getText().toString());
                }

                break;
            case R.id.clearButton:
                clearEncodeText();
                break;
        }
    }

    /**
     * Needs rootView from onCreateView. Setting empty text fires afterTextChanged, which stores an
     * empty message, so a later encode stops at the enter-message check.
     */
    public void clearEncodeText() {
        encodeText = (EditText) rootView.findViewById(R.id.encodeTextET);
        encodeText.setText("");
    }
}
