package com.zalvirix.mydrumpad.communication;

/**
 * Has only onFailure, so deletePad and renamePad callers get no success signal.
 */
public interface ExceptionCallback {
	/**
	 * Send out when error happens when sending request/listening to response
	 * @param e An exception describing what exactly went wrong.
	 */
	public void onFailure(CommunicationException e);
}
