/*
 * Shows a dialog where the user picks a pad color and switches between a dark and a light pad
 * theme, while a pad button previews the result. The arguments set the starting theme and color.
 * The grid then gets five preset swatches, the custom colors loaded from PreferenceStore, and an
 * add button that is kept last. Each swatch click, picker result and theme toggle writes the
 * shared selectedColor and darkTheme fields and rebuilds the pad background from them, and
 * touching the pad changes layer alpha to mimic a press. OK hands both values to the registered
 * listener, and every new or edited custom color is saved again.
 */
package com.zalvirix.mydrumpad.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.services.PreferenceStore;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ChangeColorFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the final color and theme. OK notifies and dismisses only when a listener has been
     * set through setListener.
     */
    public interface OnColorChangeListener {
        void onColorSelected(int color, boolean isDarkTheme);
    }

    private Button padButton;
    /**
     * Dark and white are the starting values unless the arguments override them, and every redraw
     * of the preview pad reads both fields.
     */
    private boolean darkTheme = true;
    private OnColorChangeListener listener;
    /**
     * Holds preset and custom swatches in the order they were added to the grid; saveCustomColors
     * walks this list to collect the custom ones in that order.
     */
    private ArrayList<ColorSwatch> swatches = new ArrayList<>();
    /**
     * Template that every swatch shows as a tinted copy, so it must be loaded before any addSwatch
     * call.
     */
    private Drawable colorBox;
    private int selectedColor = Color.WHITE;
    private GridLayout colorGrid;

    @SuppressLint("NewApi")
    private class ColorSwatch implements View.OnClickListener {
        private final ImageView swatchView;
        private int color;
        private final boolean custom;

        public ColorSwatch(ImageView swatchView, int color, boolean customColor) {
            this.swatchView = swatchView;
            this.swatchView.setOnClickListener(this);
            this.color = color;
            this.custom = customColor;
        }

        @Override
        public void onClick(View v) {
            // Any swatch click first makes its color the selection and redraws the preview. Custom
            // swatches then open the picker, seeded with that color.
            selectedColor = color;
            if (custom) {
                updatePadPreview();

                openColorPicker(color, new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int c) {
                        selectedColor = c;
                        // The color field must follow the pick, because saveCustomColors reads
                        // swatch.color and the next click seeds the picker from it.
                        color = c;
                        updatePadPreview();
                        swatchView.setImageDrawable(tintDrawable(colorBox, c));
                        // Removes and re-adds the add button. The child count is unchanged, so the
                        // button stays shown or hidden as before and remains last.
                        addAddButton();
                        try {
                            // A failure is only logged, so the new color stays on screen even if
                            // it was not stored.
                            saveCustomColors();
                        } catch (Exception ex) {
                            Log.w("ChangeColorFragment", "Failed to save custom colors", ex);
                        }
                    }
                });
            } else {
                updatePadPreview();
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.change_color_layout, container, false);
        padButton = (Button)view.findViewById(R.id.buttonPad);

        // Both keys are optional. Without any arguments updateTheme is not called here, so the pad
        // keeps its layout background until a swatch or the theme button redraws it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("isDarktheme"))
                darkTheme = arguments.getBoolean("isDarktheme");
            if (arguments.containsKey("currentColor"))
                selectedColor = arguments.getInt("currentColor");
            updateTheme();
        }

        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        setupPadTouch();


        // colorBox must be loaded before addColors, because addSwatch tints it for every swatch.
        colorGrid = (GridLayout)view.findViewById(R.id.color_grid);
        colorGrid.setUseDefaultMargins(true);
        colorBox = getActivity().getResources().getDrawable(R.drawable.color_box);

        // The five presets take the first grid cells, ahead of any saved custom colors.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(resolveColor(R.color.pad_red));
        colors.add(resolveColor(R.color.pad_yellow));
        colors.add(resolveColor(R.color.pad_green));
        colors.add(resolveColor(R.color.pad_blue));
        colors.add(resolveColor(R.color.pad_violet));

        addColors(colors);

        // A failure here only loses the custom colors: the presets stay, an info dialog is shown
        // and the exception is logged.
        try {
            int[] customColors = PreferenceStore.loadCustomColors(getActivity());
            if (customColors != null)
                addSavedColors(customColors);
        }
        catch (Exception ex) {
            InfoDialogs.showInfoDialog(getActivity(),  getActivity().getString(R.string.failed_title), getActivity().getString(R.string.failed_load_custom_colors), null).show();
            Log.w("ChangeColorFragment", ex);
        }

        view.findViewById(R.id.button_theme).setOnClickListener(this);
        // Added last so that it follows every swatch.
        addAddButton();
        return view;
    }

    private void addSavedColors(int[] customColors) {
        for (int customColor : customColors)
            addSwatch(customColor, true);
    }

    /**
     * Reuses the button if it is already in the grid; otherwise inflates it with the fixed id and
     * this fragment as click listener. Removing and re-adding it puts it after the newest swatch.
     * With 5 presets and 9 customs the count is 14, so the button becomes the 15th child; a 10th
     * custom color makes 15 and the button is left out.
     */
    private void addAddButton() {
        ImageView addButton  = (ImageView)colorGrid.findViewById(R.id.button_add_color);
        if (addButton == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addButton =  (ImageView) inflater.inflate(
                    R.layout.add_color_layout, null);
            addButton.setId(R.id.button_add_color);
            addButton.setOnClickListener(this);
        }
        else {
            colorGrid.removeView(addButton);
        }
        if (colorGrid.getChildCount() < 15)
            colorGrid.addView(addButton);
    }

    private void saveCustomColors() throws UnsupportedEncodingException {
        List<Integer> saveColors = new ArrayList<>();
        for (int i = 0; i < swatches.size(); ++i) {
            ColorSwatch swatch = swatches.get(i);
            if (swatch.custom)
                saveColors.add(swatch.color);
        }
        // With no custom swatches nothing is written, so the stored colors are left as they were.
        if (saveColors.size() == 0)
            return;
        int colors[] = new int[saveColors.size()];
        for (int i = 0; i < saveColors.size(); ++i) {
            colors[i] = saveColors.get(i);
        }
        PreferenceStore.saveCustomColors(getActivity(), colors);
    }

    public void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private void setupPadTouch()
    {
        // Handles every press state itself and returns true, so the pad consumes the whole
        // gesture.
        padButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    // A press lights the pad fully. The dark theme raises the side-light layer of
                    // the current background to alpha 255; the light theme installs a copy whose
                    // base is tinted to selectedColor at alpha 255.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        if (darkTheme) {
                            LayerDrawable background = (LayerDrawable)padButton.getBackground();
                            Drawable side_light = background.getDrawable(1);
                            side_light.setAlpha(255);
                        }
                        else {
                            // Works on a mutated copy so the change does not reach other drawables
                            // that share this state, then installs the copy.
                            LayerDrawable constantState = (LayerDrawable)padButton.getBackground().getConstantState().newDrawable();
                            constantState.mutate();
                            Drawable layer_base = constantState.getDrawable(0);
                            Drawable tintedDrawable = tintDrawable(layer_base, selectedColor);
                            tintedDrawable.setAlpha(255);
                            constantState.setDrawableByLayerId(R.id.layer_base, tintedDrawable);
                            setPadBackground(constantState);
                        }
                        break;
                    }
                    // Release or cancel restores the resting look: side light back to 155 in the
                    // dark theme, tinted base at 200 in the light theme, the same values
                    // updateTheme sets.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (darkTheme) {
                            LayerDrawable background = (LayerDrawable)padButton.getBackground();
                            Drawable side_light = background.getDrawable(1);
                            side_light.setAlpha(155);
                        }
                        else {
                            LayerDrawable constantState = (LayerDrawable)padButton.getBackground().getConstantState().newDrawable();
                            constantState.mutate();
                            Drawable layer_base = constantState.getDrawable(0);
                            Drawable tintedDrawable = tintDrawable(layer_base, selectedColor);
                            tintedDrawable.setAlpha(200);
                            constantState.setDrawableByLayerId(R.id.layer_base, tintedDrawable);
                            setPadBackground(constantState);
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }

    private void addColors(List<Integer> colors) {

        for (Integer color :
                colors) {
           addSwatch(color, false);
        }
    }

    /**
     * Each swatch gets its own tinted copy of colorBox, is recorded in swatches and is appended to
     * the grid. Callers run addAddButton afterwards so the add button moves back behind it.
     */
    private void addSwatch(int color, boolean isCustom) {
        ImageView colorView;
        colorView = new ImageView(getActivity());
        colorView.setImageDrawable(tintDrawable(colorBox, color));

        swatches.add(new ColorSwatch(colorView, color, isCustom));
        colorGrid.addView(colorView);
    }

    /**
     * Copies the drawable through its constant state and mutates the copy, so the filter stays off
     * the source. MULTIPLY scales each channel by the color's channel: a white pixel takes the
     * color exactly, so white times 0xFFFF0000 gives red, and darker pixels stay darker.
     */
    private Drawable tintDrawable(Drawable layer_base, int color) {
        Drawable tintedDrawable = layer_base.getConstantState().newDrawable();
        tintedDrawable.mutate();
        tintedDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        return tintedDrawable;
    }

    private int resolveColor(int resId) {
        return getActivity().getResources().getColor(resId);
    }

    /**
     * The normal style uses the platform dialog theme; onCreateView then removes the title bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);
    }

    @SuppressLint("NewApi")
    private void updatePadPreview() {
        LayerDrawable layerDrawable = (LayerDrawable)padButton.getBackground();
        LayerDrawable constantState =  (LayerDrawable)layerDrawable.getConstantState().newDrawable();
        constantState.mutate();
        Drawable side_light = constantState.getDrawable(1);
        Drawable layer_base = null;
        if (!darkTheme) {
            layer_base = constantState.getDrawable(0);
            Drawable tintedDrawable = tintDrawable(layer_base, selectedColor);
            constantState.setDrawableByLayerId(R.id.layer_base, tintedDrawable);
        }
        Drawable tintedDrawable = tintDrawable(side_light, selectedColor);
        constantState.setDrawableByLayerId(R.id.layer_side_light, tintedDrawable);
        setPadBackground(constantState);
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        int id = v.getId();
        // Reports the color and theme, then dismisses, only when a listener is set.
        if (id == R.id.button_ok) {
            if (listener != null) {
                listener.onColorSelected(selectedColor, darkTheme);
                dismiss();
            }
        }
        else if (id == R.id.button_cancel) {
            dismiss();
        }
        else if (id == R.id.button_theme) {
            darkTheme = !darkTheme;
            updateTheme();
        }
        else if (id == R.id.button_add_color) {
            // The picker starts from the current selection. Each accepted color becomes a new
            // custom swatch that is selected and saved, with the add button moved behind it.
            openColorPicker(selectedColor, new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    selectedColor = color;
                    updatePadPreview();
                    addSwatch(selectedColor, true);
                    addAddButton();
                    try {
                        saveCustomColors();
                    } catch (Exception ex) {
                        Log.w("ChangeColorFragment", "Failed to save custom colors", ex);
                    }
                }
            });
        }
    }

    private void openColorPicker(int color, ColorPickerDialog.OnColorChangedListener listener) {
        ColorPickerDialog colorPicker = new ColorPickerDialog(getActivity(), color);
        colorPicker.setOnColorChangedListener(listener);
        colorPicker.show();
    }

    @SuppressLint("NewApi")
    private void updateTheme() {
        int resId = darkTheme ? R.drawable.btn_layered_dark_small : R.drawable.btn_layered_white_small;
        setPadBackground(getActivity().getResources().getDrawable(resId));

        LayerDrawable background = (LayerDrawable)padButton.getBackground();
        Drawable side_light = background.getDrawable(1);
        if (darkTheme) {
            side_light.setAlpha(155);
        }
        else {
            Drawable layer_base = background.getDrawable(0);
            Drawable tintedDrawable = tintDrawable(layer_base, selectedColor);
            tintedDrawable.setAlpha(200);
            background.setDrawableByLayerId(R.id.layer_base, tintedDrawable);
            side_light.setAlpha(255);
        }
        Drawable tintedDrawable = tintDrawable(side_light, selectedColor);
        background.setDrawableByLayerId(R.id.layer_side_light, tintedDrawable);
    }

    @SuppressLint("NewApi")
    private void setPadBackground(Drawable drawable) {
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            padButton.setBackgroundDrawable(drawable);
        } else {
            padButton.setBackground(drawable);
        }
    }
}
