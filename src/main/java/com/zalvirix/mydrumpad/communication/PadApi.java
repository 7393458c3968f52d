package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.utils.ZipUtils;

/**
 * PadApi gives access to the remote pads: saving, querying, voting,
 * commenting, uploading, renaming and deleting them.
 */
public interface PadApi {
	
	/** Reports the given pad to the remote api. */
	public void reportPad(LocalPad localPad);

    /**
     * Stores a demo link for the given pad. PadApiImpl forwards every method of this interface
     * to its delegate, so any method added here also needs a forwarding method there, or that enum
     * will not compile.
     */
    public void saveDemoLink(LocalPad padToUpdate, String demoLink);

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
	 * Likes the pad with the given id
	 */
	public void likePad(String id, StatsListener statsListener);
	
	/**
	 * Dislikes the pad with the given id
	 * @param id id of pad
	 * @param statsListener stats listener
	 */
	public void dislikePad(String id, StatsListener statsListener);

	
	/**
	 * Fetches the pad with the given id, its comments and the user's vote
	 */
	public void fetchPadInfo(String id, PadVoteListener listener);
	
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
     * Download a page of a pad's comments.
     * @param padlistListener callback listening to events
     */
    public void fetchComments(String padId, int pageIndex, PadListListener padlistListener);

    /**
	 * Sends a comment on the pad with the given id.
	 *
	 * @param id The id of the shared pad that is commented on
	 * @param message The comment
	 * @param errorCallback callback notified of the result
	 */
	public void sendComment(String id, String message, ErrorCallback errorCallback);

    /**
     * uploads a pad
     *
     * @param padUploadCallback callback listening to upload events
     */
    public void uploadPad(String padTitle, PadUploadCallback padUploadCallback) throws ZipUtils.ZipOperationException;

}
