package com.zalvirix.mydrumpad.communication;

/**
 * The only callback of sendComment, so success is signalled through it too, with code 0.
 */
public interface ErrorCallback {
	/***
	 * Sends out when the API has encountered an error.
	 * 
	 * @param code 0 on success, 11 when the comment was not stored, 12 when no user is signed in
	 * @param e An exception describing what exactly went wrong.
	 */
	public void onError(int code, Exception e);
}
