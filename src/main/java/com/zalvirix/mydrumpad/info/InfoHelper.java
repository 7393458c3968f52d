/*
 * Gives InfoPresenter one object for asking DrumPadManager whether a pad is downloaded, loading a
 * pad by title and checking network connectivity.
 */
package com.zalvirix.mydrumpad.info;

import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.SampleTooLongException;
import com.zalvirix.mydrumpad.utils.NetworkUtils;

import java.io.IOException;

/**
 * Helper for InfoPresenter
 */
class InfoHelper {

    boolean checkPad(LocalPad localPad) {
        return DrumPadManager.INSTANCE.isPadDownloaded(localPad);
    }

    /**
     * IOException and SampleTooLongException from the manager reach the caller unchanged.
     */
    void loadPad(String title) throws IOException, SampleTooLongException {
        DrumPadManager.INSTANCE.loadDrumPad(title);
    }

    boolean isOnline() {
        return NetworkUtils.isNetworkConnected();
    }
}
