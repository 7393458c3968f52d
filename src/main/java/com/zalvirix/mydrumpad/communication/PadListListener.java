package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.social.ShareStamp;

import java.util.List;

/**
 * Listener given to PadApi.fetchComments; onPadsLoaded gets a page of comments and the page
 * number.
 */
public interface PadListListener {
	
	/**
	 * Provides the fetched pad list.
	 * 
	 * @param pads shared pads list
	 */
	public void onPadsLoaded(List<ShareStamp> pads, int localPadCount);
	
	/**
	 * Send out when error happens when downloading the pads
	 * 
	 * @param e An exception describing what exactly went wrong loading.
	 */
	public void onError(Exception e);
}
