/*
 * Keeps one shared set of 20 pad colors and reports each change to a single optional listener.
 * Five preset colors come from app resources in a static block, so an app context must be
 * available when the class loads. Stored colors come in through loadColors from the "colorPreset"
 * preferences. Defaults fill the first 12 pads from the presets and grey out the remaining 8.
 */
package com.zalvirix.mydrumpad.pad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.zalvirix.mydrumpad.AppContextHolder;
import com.zalvirix.mydrumpad.services.PreferenceStore;

public enum PadColorManager {

    INSTANCE;

    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private PadColorListener listener;
    private int[] colors = new int[20];
    private static final int[] presetColors = new int[5];

    static {
        presetColors[0] = PadColorManager.resolveColor(2131689579);
        presetColors[1] = PadColorManager.resolveColor(2131689578);
        presetColors[2] = PadColorManager.resolveColor(2131689580);
        presetColors[3] = PadColorManager.resolveColor(2131689581);
        presetColors[4] = PadColorManager.resolveColor(2131689583);

    }

    /**
     * An array that is not exactly 20 long is swapped for the defaults. The listener is then
     * called for every index, changed or not.
     */
    public void setColors(int[] colors) {
        if (this.colors.length != colors.length) {
            colors = PadColorManager.defaultColors();
        }
        for (int i = 0; i < this.colors.length; ++i) {
            this.colors[i] = colors[i];
            if (this.listener == null) continue;
            this.listener.onColorChanged(i, this.colors[i]);
        }
    }

    /**
     * index must be within 0 to 19, or the array access throws.
     */
    public void setColor(int index, int color) {
        this.colors[index] = color;
        if (this.listener != null) {
            this.listener.onColorChanged(index, color);
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored colors without going through the
     * setters.
     */
    public int[] getColors() {
        if (this.colors == null) {
            return PadColorManager.defaultColors();
        }
        return this.colors.clone();
    }

    /**
     * Reads stored colors only when "colors" exists in "colorPreset". A shorter stored array is
     * padded with Color.GRAY; extra entries are ignored.
     */
    public int[] loadColors() {
        Context appContext = AppContextHolder.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences("colorPreset", Context.MODE_PRIVATE);
        if (sp.contains("colors")) {
            try {
                int[] stored = PreferenceStore.loadColors(appContext);
                // Example: a stored array of 15 fills pads 0 to 14, and pads 15 to 19 become
                // Color.GRAY.
                for (int i = 0; i < this.colors.length; ++i) {
                    if (i < stored.length) {
                        this.colors[i] = stored[i];
                        continue;
                    }
                    this.colors[i] = Color.GRAY;
                }
            } catch (Exception ex) {
                // Any failure clears the stored colors so the next load falls back to defaults
                // instead of failing again.
                PreferenceStore.clearColors(appContext);
                Log.w("PadColorManager", "Failed to load pad colors", ex);
                this.colors = PadColorManager.defaultColors();
            }
        } else {
            this.colors = PadColorManager.defaultColors();
        }
        // The listener is not told about colors changed here; callers get a copy to apply
        // themselves.
        return this.colors.clone();
    }

    private static int resolveColor(int id) {
        Context appContext = AppContextHolder.getAppContext();
        return appContext.getResources().getColor(id);
    }

    /**
     * Pads 0, 3 and 4 use preset 0; pads 1, 2 and 5 use preset 4; pads 6 to 8 use preset 2; pads 9
     * and 10 use preset 3; pad 11 uses preset 1. Pads 12 to 19 use Color.GRAY.
     */
    private static int[] defaultColors() {
        int[] clrs = new int[20];
        clrs[0] = presetColors[0];
        clrs[1] = presetColors[4];
        clrs[2] = presetColors[4];
        clrs[3] = presetColors[0];
        clrs[4] = presetColors[0];
        clrs[5] = presetColors[4];
        clrs[6] = presetColors[2];
        clrs[7] = presetColors[2];
        clrs[8] = presetColors[2];
        clrs[9] = presetColors[3];
        clrs[10] = presetColors[3];
        clrs[11] = presetColors[1];
        for (int i = 12; i < clrs.length; ++i) {
            clrs[i] = Color.GRAY;
        }
        return clrs;
    }

    /**
     * Goes through setColor, so the listener hears about each of the 20 indexes one by one.
     */
    public void setAllColors(int color) {
        for (int i = 0; i < this.colors.length; ++i) {
            this.setColor(i, color);
        }
    }

    public void setListener(PadColorListener listener) {
        this.listener = listener;
    }

    public interface PadColorListener {
        void onColorChanged(int index, int color);
    }

}
