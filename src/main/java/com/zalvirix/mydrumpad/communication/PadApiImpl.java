package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.utils.ZipUtils;

/**
 * Singleton instance of {@link PadApi}.
 * Currently is a Facade to the {@link com.zalvirix.mydrumpad.communication.parse.ParseConnector}.
 */
public enum PadApiImpl implements PadApi {

    /** The one and only. */
    INSTANCE;

    /** The delegate handling the work. */
    private final PadApi DELEGATE =
            new com.zalvirix.mydrumpad.communication.parse.ParseConnector();


    /**
     * Every method forwards unchanged to DELEGATE, which is created once with the enum constant
     * and never replaced.
     */
    @Override
    public void downloadPad(String id, String downloadPath, ErrorCallback errorCallback) {
        DELEGATE.downloadPad(id, downloadPath, errorCallback);
    }

    @Override
    public void uploadPad(String padTitle, PadUploadCallback padUploadCallback) throws ZipUtils.ZipOperationException {
        // ZipOperationException reaches the caller unchanged, which is why UploadPadService
        // catches it around this call.
        DELEGATE.uploadPad(padTitle, padUploadCallback);
    }

    @Override
    public void savePad(LocalPad localPad) {
        DELEGATE.savePad(localPad);
    }

    @Override
    public void savePadAs(LocalPad padToUpload, String title) { DELEGATE.savePadAs(padToUpload, title); }

    @Override
    public PadQuery createQuery() {
        return DELEGATE.createQuery();
    }

    @Override
    public PadInfoQuery createInfoQuery() {
        return DELEGATE.createInfoQuery();
    }

    @Override
    public void fetchStats(String id, StatsListener statsListener) {
        DELEGATE.fetchStats(id, statsListener);
    }

    @Override
    public void refreshStats(String id, StatsListener statsListener) {
        DELEGATE.refreshStats(id, statsListener);
    }

    @Override
    public void votePad(String id, PadVoteListener listener) {
        DELEGATE.votePad(id, listener);
    }

    @Override
    public void deletePad(String id, ExceptionCallback callback) {
        DELEGATE.deletePad(id, callback);
    }

    @Override
    public void renamePad(String id, String newTitle, ExceptionCallback callback) {
        DELEGATE.renamePad(id, newTitle, callback);
    }

    @Override
    public void fetchPadList(String selection, int limit, PadListListener padlistListener) {
        // Parameter names differ from PadApi's title and localPadCount, but values pass through by
        // position in the same order.
        DELEGATE.fetchPadList(selection, limit, padlistListener);
    }

}
