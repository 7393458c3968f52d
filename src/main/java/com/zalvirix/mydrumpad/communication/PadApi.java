package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.utils.ZipUtils;

/**
 * PadApi gives access to the remote pads: saving, querying, voting,
 * downloading, uploading, renaming and deleting them.
 */
public interface PadApi {
	
	/** Saves the given pad to the remote api. */
	public void savePad(LocalPad localPad);

    /**
     * Takes a separate title, unlike savePad. PadApiImpl forwards every method of this interface
     * to its delegate, so any method added here also needs a forwarding method there, or that enum
     * will not compile.
     */
    public void savePadAs(LocalPad padToUpload, String title);

	/**
	 * Creates a query instance that will fetch pads given by {@link PadQuery#execute()}.
	 * 
	 * @return A new {@link PadQuery}
	 */
	public PadQuery createQuery();

    /**
     * Start building a query for the (meta data of) all pads.
     *
     * @return A new {@link PadInfoQuery}
     */
    public PadInfoQuery createInfoQuery();

	/**
	 * Fetch the stats for the pad with the given id
	 */
	public void fetchStats(String id, StatsListener statsListener);
	
	/**
	 * refresh pad's rating and downloads information
	 * @param id id of pad
	 * @param statsListener stats listener
	 */
	public void refreshStats(String id, StatsListener statsListener);

	
	/**
	 * Vote for the pad with the given id
	 */
	public void votePad(String id, PadVoteListener listener);
	
	/**
	 * delete pad from remote database
	 * @param id id of pad in remote database
	 * @param callback callback notified on failure
	 */
	public void deletePad(String id, ExceptionCallback callback);
	
	/**
	 * rename the name of pad in remote database
	 */
	public void renamePad(String id, String newTitle, ExceptionCallback callback);

    /**
     * Download a list of pads.
     * @param padlistListener callback listening to events
     */
    public void fetchPadList(String title, int localPadCount, PadListListener padlistListener);

    /**
	 * Downloads the pad (.zip) with the given id to the given file path.
	 *
	 * @param id The id of the shared pad that should be downloaded
	 * @param downloadPath The path to store the downloaded (.zip) file to
	 * @param errorCallback callback notified on errors
	 */
	public void downloadPad(String id, String downloadPath, ErrorCallback errorCallback);

    /**
     * uploads a pad
     *
     * @param padUploadCallback callback listening to upload events
     */
    public void uploadPad(String padTitle, PadUploadCallback padUploadCallback) throws ZipUtils.ZipOperationException;

}
