/*
 * Displays one tutorial page whose image and text come from optional "imageId" and "messageId"
 * resource ids in the arguments, while its OK button reports clicks to the hosting
 * TutorialActivity. onAttach rejects any other host, which makes the cast in onCreateView hold.
 * Views are looked up in onCreateView and filled in onActivityCreated, which runs after it, so the
 * view fields are set before they are used.
 */
package com.zalvirix.mydrumpad.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.activities.TutorialActivity;

/**
 * Shows a tutorial page with an image and a text
 */
public class TutorialPageFragment extends Fragment {

    private ImageButton imageView;
    private TextView messageView;
    private Button okButton;
    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tutorial_page_layout, container, false);
        okButton = (Button) root.findViewById(R.id.button_ok);
        imageView = (ImageButton) root.findViewById(R.id.imageView_image);
        messageView = (TextView) root.findViewById(R.id.textView_message);
        final TutorialActivity activity = (TutorialActivity) getActivity();
        // The activity itself is the listener, so TutorialActivity must implement
        // View.OnClickListener for this to compile.
        okButton.setOnClickListener(activity);
        rootView = root;
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time gives a clear message instead of a ClassCastException later in
        // onCreateView.
        if (!(activity instanceof TutorialActivity)) {
            throw new IllegalStateException("Should only be used by TutorialActivity");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the layout's defaults stay. Each key is checked separately, so a page
        // may set only the image or only the text.
        if (bundle != null) {
            if (bundle.containsKey("imageId")) {
                int imageId = bundle.getInt("imageId");
                imageView.setImageResource(imageId);
            }
            if (bundle.containsKey("messageId")) {
                int messageId = bundle.getInt("messageId");
                // An id that names no string resource makes getString throw
                // Resources.NotFoundException.
                String message = getString(messageId);
                messageView.setText(message);
            }
        }
    }
}
