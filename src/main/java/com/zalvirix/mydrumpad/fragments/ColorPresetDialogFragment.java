/*
 * Shows a titled dialog listing the color preset names read from PreferenceStore and passes the
 * tapped name to the host activity, which must implement ColorPresetListener. onAttach captures
 * that activity and onCreateView wires the click handler. onActivityCreated fills the list. A tap
 * hands presets[position] to the listener and closes the dialog.
 */
package com.zalvirix.mydrumpad.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.services.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorPresetDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface ColorPresetListener {
        void onPresetSelected(String preset);
    }

    private ListView listView;
    private ColorPresetListener listener;
    /**
     * Kept from onActivityCreated so a click position maps back to a name; list rows follow this
     * array's order one to one.
     */
    private String[] presets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.color_preset_layout, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity throws, so a missing callback surfaces when the dialog
        // opens rather than as a lost selection.
        if (activity instanceof ColorPresetListener) {
            listener = (ColorPresetListener) activity;
        } else {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " should implement " + ColorPresetListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle(R.string.select_color_preset);

        // SimpleAdapter needs one map per row; each map holds the name under the key color_preset,
        // which from/to bind to the single text1 view of simple_list_item_1.
        List<Map<String, String>> data = new ArrayList<>();

        presets = PreferenceStore.listColorPresetNames(getActivity());
        for (String preset : presets) {
            Map<String, String> item = new HashMap<>();
            item.put("color_preset", preset);
            data.add(item);
        }

        String[] from = new String[]{"color_preset"};
        int[] to = new int[]{android.R.id.text1};
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, android.R.layout.simple_list_item_1, from, to);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onPresetSelected(presets[position]);
        }
        // The dialog closes after every tap, whether or not a listener was set.
        dismiss();
    }

}
