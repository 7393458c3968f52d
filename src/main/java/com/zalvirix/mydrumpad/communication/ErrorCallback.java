package com.zalvirix.mydrumpad.communication;

/**
 * The only callback of downloadPad, so success is never signalled through it.
 */
public interface ErrorCallback {
	/***
	 * Sends out when the API has encountered an error.
	 * 
	 * @param progress The progress previously read
	 * @param e An exception describing what exactly went wrong.
	 */
	public void onError(int progress, Exception e);
}
