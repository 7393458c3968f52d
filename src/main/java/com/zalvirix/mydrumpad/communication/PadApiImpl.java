/*
 * Forwards every PadApi call, with its arguments unchanged, to one ParseConnector built when the
 * INSTANCE constant is initialized. Results and thrown exceptions pass straight back to the
 * caller, and this class adds no checks or state of its own.
 */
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


    @Override
    public void sendComment(String id, String message, ErrorCallback errorCallback) {
        // Replies arrive only through errorCallback, which also reports success with code 0.
        DELEGATE.sendComment(id, message, errorCallback);
    }

    @Override
    public void uploadPad(String padTitle, PadUploadCallback padUploadCallback) throws ZipUtils.ZipOperationException {
        // A ZipOperationException from the delegate is not caught here, so the caller handles it,
        // as UploadPadService does.
        DELEGATE.uploadPad(padTitle, padUploadCallback);
    }

    @Override
    public void reportPad(LocalPad localPad) {
        DELEGATE.reportPad(localPad);
    }

    @Override
    public void saveDemoLink(LocalPad padToUpdate, String demoLink) { DELEGATE.saveDemoLink(padToUpdate, demoLink); }

    @Override
    public PadQuery createQuery() {
        // The query object comes from the delegate, so its execute() runs the delegate's lookup
        // logic rather than anything in this class.
        return DELEGATE.createQuery();
    }

    @Override
    public PadInfoQuery createInfoQuery() {
        return DELEGATE.createInfoQuery();
    }

    @Override
    public void likePad(String id, StatsListener statsListener) {
        // likePad and dislikePad may share one StatsListener, since both report through the same
        // two methods.
        DELEGATE.likePad(id, statsListener);
    }

    @Override
    public void dislikePad(String id, StatsListener statsListener) {
        DELEGATE.dislikePad(id, statsListener);
    }

    @Override
    public void fetchPadInfo(String id, PadVoteListener listener) {
        DELEGATE.fetchPadInfo(id, listener);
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
    public void fetchComments(String padId, int pageIndex, PadListListener padlistListener) {
        // pageIndex is passed through as given, and range checks are left to the delegate.
        DELEGATE.fetchComments(padId, pageIndex, padlistListener);
    }

}
