package com.zalvirix.mydrumpad.communication;

/**
 * Asynchronous callback interface for uploading a drum pad.
 */
public interface PadUploadCallback {
    /***
     * Sends out when the upload succeeded.
     */
    public void onSuccess();

    /***
     * Sends out when the upload has progressed.
     *
     * @param progress The progress from [0..100]
     */
    public void onProgress(int progress);

    /***
     * Sends out when the upload has failed.
     *
     * @param e An exception describing what exactly went wrong uploading.
     */
    public void onFailure(PadException e);
}
