package com.zalvirix.mydrumpad.communication;

/**
 * Shared by PadApi.likePad and dislikePad; rating arrives as an int, so averages are whole
 * numbers.
 */
public interface StatsListener {
	
	/**
	 * update local pad likes, dislikes and the user's vote
     *
	 * @param likes number of likes
	 * @param dislikes number of dislikes
	 * @param userVote the signed-in user's vote
	 */
	public void onStatsUpdated(int likes, int dislikes, int userVote);
	

	/**
	 * just update pad rating
     *
	 * @param rating average rating
	 */
	public void onRatingChanged(int rating);
	
}
