package com.zalvirix.mydrumpad.communication;

/**
 * Shared by PadApi.fetchStats and refreshStats; rating arrives as an int, so averages are whole
 * numbers.
 */
public interface StatsListener {
	
	/**
	 * update local pad rating and received/downloaded times
     *
	 * @param received received times
	 * @param downloaded downloaded times
	 * @param rating average rating
	 */
	public void onStatsUpdated(int received, int downloaded, int rating);
	

	/**
	 * just update pad rating
     *
	 * @param rating average rating
	 */
	public void onRatingChanged(int rating);
	
}
