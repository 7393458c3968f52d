package com.zalvirix.mydrumpad.info;

import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.social.ShareStamp;

import java.util.List;

/**
 * Screen contract used by InfoPresenter. isFinishing guards against late server replies, and
 * isDownloading is consulted before the downloaded state.
 */
interface InfoView {

    void showToastRes(int message);
    void showError(String dbError);
    void showErrorDialog(int title, int message, Throwable e);

    void showPadLoaded(String padId);
    /**
     * Show that the user has not yet downloaded this pad
     */
    void showNotDownloaded();

    /**
     * Show the drum mPad has been downloaded
     */
    void showDownloaded();

    /**
     * Show that the drum mPad is currently being downloaded or otherwise
     * loaded
     */
    void showDownloading();

    void showStatusRes(int status);
    void setDownloadCount(long downloadCount);
    void setLikes(long likes);
    void setUploader(String uploader);
    void showStatus(int message);
    void setTitle(String title);
    boolean isDownloading(LocalPad pad);
    /**
     * vote is 1 for a like, -1 for a dislike, 0 for none.
     */
    void setUserVote(int vote);
    void showEmptyState();
    void setContentVisible(boolean visible);
    boolean isFinishing();
    void setLoaded(boolean b);
    void showDemo();
    /**
     * Arguments arrive in the order likes, dislikes, the user's vote, as passed by StatsListener.
     */
    void setProgress(int likes, int dislikes, int userVote);
    void showSignInRequired();
    void showUser(PadUser user);
    void playDemo(String link);
    void sharePad(String id, String title);
    void showComments(List<ShareStamp> pads);
    void showErrorMessage(int title, String message, Throwable e);

    void setUploaderName(String uploader);

    /**
     * Shares a web link to the pad with the app the user picks.
     */
    void shareLink(String link);
}
