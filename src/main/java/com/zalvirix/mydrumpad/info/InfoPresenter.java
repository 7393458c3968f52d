/*
 * Drives the pad info screen by finding a LocalPad and pushing its title, uploader, counts, votes,
 * comments and download state into InfoView. The pad comes from JSON data, from the downloaded
 * pads, or from the server. Server replies arrive through PadVoteListener, StatsListener and
 * DeepLinks callbacks. A fetch reply that reaches the view replaces the shared pad field before
 * refreshViews redraws from it. Like, dislike and share check InfoHelper.isOnline first and show
 * an IOException dialog when offline. Most methods return quietly while pad is null, but
 * loadPadSounds, bindToFragment and onStatusEvent read it unguarded, so they need a loaded pad.
 */
package com.zalvirix.mydrumpad.info;

import android.util.Log;
import android.view.View;

import com.zalvirix.web.DeepLinks;
import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.communication.PadCommunity;
import com.zalvirix.mydrumpad.communication.PadVoteListener;
import com.zalvirix.mydrumpad.communication.StatsListener;
import com.zalvirix.mydrumpad.communication.parse.ParseCommentPager;
import com.zalvirix.mydrumpad.bus.ErrorWrapper;
import com.zalvirix.mydrumpad.fragments.DrumPadCommentsFragment;
import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.pad.SampleTooLongException;
import com.zalvirix.mydrumpad.social.ShareStamp;
import com.zalvirix.mydrumpad.utils.AesUtil.CryptoException;
import com.zalvirix.mydrumpad.utils.UserPictures;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

class InfoPresenter {
    private InfoView view;
    private InfoHelper helper;
    /**
     * The pad on screen: set from JSON or from the downloaded list in load, then replaced by each
     * fetchPad reply that reaches a live view.
     */
    LocalPad pad;
    PadCommunity commentPager = null;

    InfoPresenter(InfoView view, InfoHelper helper) {
        this.view = view;
        this.helper = helper;
    }

    /**
     * When data is non-null it takes priority over id, and id is ignored. When only id is given,
     * it is compared with each downloaded pad's decrypted id. When neither is given, the error
     * state is shown.
     */
    public void load(String data, String id) {
        if (data != null) {
            pad = new Gson().fromJson(data, LocalPad.class);
            try {
                // A pad parsed from JSON without an id is never fetched; only the status view is
                // hidden.
                if (pad.getId() == null) {
                    view.showStatus(View.GONE);
                } else {
                    fetchPad(pad.getId());
                }
                // Draws the local copy at once; a fetch reply, if one was started, redraws later.
                refreshViews();
            } catch (CryptoException e) {
                Log.e(".InfoPresenter", "Failed to load drum mPad", e);
                showError(null);
            }
        } else if (id != null && !id.isEmpty()) {
            // look for the pad among the downloaded ones
            for (LocalPad drumPad : DrumPadManager.INSTANCE.getDownloadedDrumPads()) {
                try {
                    String padId = drumPad.getId();
                    if (padId != null && padId.equals(id)) {
                        pad = drumPad;
                        break;
                    }
                } catch (CryptoException e) {
                    Log.e(".InfoPresenter", "Failed to retrieve id", e);
                }
            }
            // A local match is drawn first and is still refreshed from the server. With no match,
            // the screen waits for the fetch reply alone.
            if (pad != null) {
                refreshViews();
                fetchPad(id);
            } else {
                Log.d(".InfoPresenter", "Drum mPad does not exist yet. Retrieving from database");
                fetchPad(id);
            }
        } else {
            view.showStatusRes(View.INVISIBLE);
            showError(null);
        }
        // Only a pad already known at this point shows the demo now; fetchPad's reply checks the
        // demo link again for its own pad.
        if (pad != null && pad.getDemoLink() != null) {
            view.showDemo();
        }
    }

    private void sendDislike() {
        if (pad != null) {
            // Counts go straight to the view's like and dislike bar; only a rating of 1 has its
            // own handling.
            StatsListener listener = new StatsListener() {
                @Override
                public void onStatsUpdated(int likes, int dislikes, int userVote) {
                    view.setProgress(likes, dislikes, userVote);
                }

                @Override
                public void onRatingChanged(int rating) {
                    if (rating == 1) {
                        view.showSignInRequired();
                    }
                }
            };
            PadApiImpl.INSTANCE.dislikePad(pad.getId(), listener);
        }
    }

    private void sendLike() {
        if (pad != null) {
            // Same handling as in sendDislike, but this listener is passed to likePad.
            StatsListener listener = new StatsListener() {
                @Override
                public void onStatsUpdated(int likes, int dislikes, int userVote) {
                    view.setProgress(likes, dislikes, userVote);
                }

                @Override
                public void onRatingChanged(int rating) {
                    if (rating == 1) {
                        view.showSignInRequired();
                    }
                }
            };
            PadApiImpl.INSTANCE.likePad(pad.getId(), listener);
        }
    }

    void showUploader() {
        if (pad != null) {
            PadUser user = pad.getUser();
            if(user != null) {
                view.showUser(user);
            }
        }
    }

    private void fetchPad(String padId) {
        PadApiImpl.INSTANCE.fetchPadInfo(padId, new PadVoteListener() {
            @Override
            public void onVoted(LocalPad dbPad, List<ShareStamp> comments, int total, Vote rating) {
                // Replies that arrive once the screen is finishing are dropped, so no view calls
                // reach a closing screen.
                if (view != null && !view.isFinishing()) {
                    pad = dbPad;
                    view.setLoaded(true);
                    refreshViews();
                    if (dbPad.getDemoLink() != null) {
                        view.showDemo();
                    }
                    // Maps the server vote to the view's scale: LIKED gives 1, DISLIKED gives -1,
                    // and anything else, null included, gives 0.
                    int vote = 0;
                    if (rating == Vote.LIKED) {
                        vote = 1;
                    } else if (rating == Vote.DISLIKED) {
                        vote = -1;
                    }
                    view.setUserVote(vote);
                    // commentPager is only assigned here, so bindToFragment before the first reply
                    // passes null.
                    commentPager = new ParseCommentPager(dbPad.getId(), comments, total);
                    view.showComments(commentPager.getPads());
                    view.setContentVisible(true);
                    String uploader = UserPictures.resolvePictureUrl(dbPad.getUser());
                    view.setUploaderName(uploader);
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e(".InfoPresenter", "Failed to retrieve information about the drum mPad", ex);
                // A fetch error is logged in every case but only shown, with the exception's
                // message, while the screen is alive.
                if (view != null && !view.isFinishing()) {
                    showError(ex.getMessage());
                }
            }
        });
    }

    /**
     * Reads only the current pad, so it can be called after every change; the download state is
     * redrawn last.
     */
    void refreshViews() {
        if (pad != null) {
            String title = pad.getTitle();
            view.setTitle(title);
            String uploader = UserPictures.getDisplayNameOrUsername(pad.getUser());
            view.setUploader(uploader);
            view.setLikes(pad.getNumberOfLikes());
            view.setDownloadCount(pad.getNumberOfDislikes());
            refreshDownloadState();
        }
    }

    private void refreshDownloadState() {
        Log.d(".InfoPresenter", ".refreshDownloadProgressViews");
        if (pad != null) {
            // Checked before helper.checkPad, so a pad that is being downloaded shows as
            // downloading even if checkPad would report it present.
            if (view.isDownloading(pad)) {
                Log.d(".InfoPresenter", "pad being downloaded");
                view.showDownloading();
            } else if (helper.checkPad(pad)) {
                Log.d(".InfoPresenter", "pad already downloaded");
                view.showDownloaded();
            } else {
                Log.d(".InfoPresenter", "pad not yet downloaded");
                view.showNotDownloaded();
            }
        }
    }

    private void showError(String message) {
        view.showError(message);
    }

    /**
     * Nothing is sent while offline. A rating of 1 from the listener means no user is signed in.
     */
    void like() {
        if (helper.isOnline()) {
            try {
                sendLike();
            } catch (CryptoException e) {
                view.showErrorDialog(2131296378, 2131296381, e);
            }
        } else {
            // The IOException is only built to give the dialog a cause; nothing is thrown.
            Throwable e = new IOException("No internet connection.");
            view.showErrorDialog(2131296381, 2131296376, e);
        }
    }

    void dislike() {
        if (helper.isOnline()) {
            try {
                sendDislike();
            } catch (CryptoException e) {
                view.showErrorDialog(2131296378, 2131296381, e);
            }
        } else {
            Throwable e = new IOException("No internet connection.");
            view.showErrorDialog(2131296381, 2131296376, e);
        }
    }

    /**
     * Needs a non-null pad. The title, not the id, names the pad for helper.loadPad. Each failure
     * type logs and shows its own toast, and the loaded message is then skipped.
     */
    void loadPadSounds() {
        String title = pad.getTitle();
        try {
            helper.loadPad(title);
            view.showPadLoaded(title);
        } catch (IOException e) {
            Log.e(".InfoPresenter", "Failed to load drum pad", e);
            view.showToastRes(2131296392);
        } catch (SampleTooLongException e) {
            Log.e(".InfoPresenter", "Failed to load drum pad, one of the sound files is too long", e);
            view.showToastRes(2131296393);
        }
    }

    void playDemo() {
        if (pad != null) {
            String link = pad.getDemoLink();
            view.playDemo(link);
        }
    }

    void requestPadData() {
        if (pad == null) {
            return;
        }
        try {
            DeepLinks.request("mydrumpad://pad/" + pad.getId(), new DeepLinks.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(".InfoPresenter", "Response:" + response);
                    onResponse(response);
                }

                @Override
                public void onError(Exception e) {
                    Log.d(".InfoPresenter", "Error:" + e.getMessage());
                }
            });
        } catch (CryptoException e) {
            Log.d(".InfoPresenter", "Error:" + e.getMessage());
        }
    }

    private void onResponse(String data) {
        view.shareLink(data);
    }

    void hideProgress() {
        view.showEmptyState();
    }

    void sharePad() {
        if(pad != null) {
            // Does nothing when no pad is loaded; when offline it shows the same no-connection
            // dialog as like and dislike.
            if(helper.isOnline()) {
                view.sharePad(pad.getId(), pad.getTitle());
            } else {
                Throwable e = new IOException("No internet connection.");
                view.showErrorDialog(2131296381, 2131296376, e);
            }
        }
    }

    /**
     * Needs pad to be non-null; commentPager may still be null.
     */
    void bindToFragment(DrumPadCommentsFragment fragment) {
        fragment.showComments(pad.getId(), commentPager);
    }


    /**
     * An event applies only when its message equals the pad's id, so error.getMessage() must be
     * non-null. Code 101 also shows the cause's message, which needs a non-null cause. Every
     * matching event redraws the download state.
     */
    void onStatusEvent(ErrorWrapper evt) {
        if (evt != null) {
            ErrorWrapper.ErrorInfo error = evt.getError();
            if (error != null) {
                String identifier = error.getMessage();
                if(identifier.equals(pad.getId())) {
                    int code = error.getCode();
                    if(code == 101) {
                        Throwable cause  = error.getCause();
                        view.showErrorMessage(2131296560, cause.getMessage(), cause);
                    }
                    refreshDownloadState();
                }
            }
        }
    }
}
