package com.zalvirix.mydrumpad.communication;

import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.social.ShareStamp;

import java.util.List;

/**
 * Listener given to PadApi.fetchPadInfo, which takes only an id; results arrive here with the updated
 * pad.
 */
public interface PadVoteListener {
	
	public static enum Vote {
		/**
		 * Reordering these constants changes their ordinal() values and compareTo order.
		 */
		DISLIKED, LIKED, NONE
	};
	
	/**
	 * Called when the vote happened successfully
	 * 
	 * @param localPad The LocalPad that was updated
	 * @param sharedPads refreshed shared pads list
	 * @param localPadCount the shared pad count
	 * @param liked enum for pad being liked or disliked or reset to no-vote
	 */
	public void onVoted(LocalPad localPad, List<ShareStamp> sharedPads, int localPadCount, Vote liked);
	
	/***
	 * Sends out when vote failed
	 * 
	 * @param e An exception describing what exactly went wrong voting.
	 */
	public void onError(Exception e);
}
