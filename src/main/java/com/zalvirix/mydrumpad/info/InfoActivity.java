/*
 * Shows details of one drum pad as the view side of InfoPresenter: the presenter loads the pad and
 * calls the InfoView methods here to fill title, uploader, counters, vote icons, comments and the
 * download area. onCreate binds views through ButterKnife, builds the presenter, then binds
 * PadDownloadService, and presenter.load runs only once that service connects, using the
 * descriptor and pad id from the launching intent. Clicks go straight to presenter methods, and
 * ErrorWrapper events arrive from the bus between onStart and onStop and are passed to
 * presenter.onStatusEvent. The last comments dialog shown is kept so onLoadMore can hand it to the
 * presenter.
 */
package com.zalvirix.mydrumpad.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.login.LoginUtil;
import com.zalvirix.mydrumpad.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvirix.mydrumpad.activities.MainActivity;
import com.zalvirix.mydrumpad.activities.ProfileActivity;
import com.zalvirix.mydrumpad.adapters.CommentsListAdapter;
import com.zalvirix.mydrumpad.bus.BusProvider;
import com.zalvirix.mydrumpad.bus.ErrorWrapper;
import com.zalvirix.mydrumpad.communication.parse.PadDownloadService;
import com.zalvirix.mydrumpad.fragments.DrumPadCommentsFragment;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.social.ShareStamp;
import com.zalvirix.mydrumpad.utils.ui.AlertDialogs;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.squareup.otto.Subscribe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Shows info about a drum pad.
 */
public class InfoActivity extends AppCompatActivity implements CommentsListAdapter.OnCommentClickListener, DrumPadCommentsFragment.LoadMoreListener, InfoView {

    private static final String TAG = "DrumPadInfoActivity";

    /**
     * Keys of the two string extras read in onCreate; a missing extra reaches presenter.load as
     * null.
     */
    public static String EXTRA_DESCRIPTOR = "descriptor";
    public static String EXTRA_PAD_ID = "padId";

    /**
     * Each annotated field is assigned by ButterKnife.bind in onCreate, so they must not be
     * private and are null before that call.
     */
    @Bind(R.id.button_load)
    Button btnLoad;
    @Bind(R.id.button_demo)
    View btnDemo;
    @Bind(R.id.textView_numOfLikes)
    TextView tvNumOfLikes;
    @Bind(R.id.textView_numOfDislikes)
    TextView tvNumOfDislikes;
    @Bind(R.id.textView_title)
    TextView tvTitle;
    @Bind(R.id.textView_uploader)
    TextView tvUploader;
    @Bind(R.id.recyclerView_comments)
    RecyclerView rvComments;
    @Bind(R.id.imageView_profile)
    ImageView ivProfilePic;
    @Bind(R.id.layout_like)
    View layoutLike;
    @Bind(R.id.button_sendComment)
    Button btnSendComment;
    @Bind(R.id.editText_comment)
    EditText etComment;
    @Bind(R.id.viewAnimator_download)
    ViewAnimator vaDownload;
    @Bind(R.id.imageView_like)
    ImageView ivLike;
    @Bind(R.id.imageView_dislike)
    ImageView ivDislike;

    /**
     * Created in onCreate before the service is bound, because onServiceConnected calls it.
     */
    private InfoPresenter presenter;

    /**
     * Shows the blank profile drawable while loading, on failure and for an empty URI, and caches
     * loaded pictures in memory and on disk; used only by setUploaderName.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.com_facebook_profile_picture_blank_square)
            .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
            .showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_square)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Null until onServiceConnected runs; isDownloading treats null as still downloading.
     */
    private PadDownloadService mBoundService;
    /**
     * Kept so onDestroy can unbind the same connection object.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Null until showEmptyState or onCommentClick creates a dialog; each of them replaces it with
     * a new instance.
     */
    private DrumPadCommentsFragment commentsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, ">init()");
        setContentView(R.layout.activity_drum_pad_info);
        ButterKnife.bind(this);
        // Without in and out animations, switching the download area's child is instant; child 0
        // is also what showDownloading selects.
        vaDownload.setInAnimation(null);
        vaDownload.setOutAnimation(null);
        vaDownload.setDisplayedChild(0);
        // Must come after ButterKnife.bind, because setTitle writes to the bound title view.
        setTitle("Details");

        // add toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final String descriptor = getIntent().getStringExtra(EXTRA_DESCRIPTOR);
        final String padId = getIntent().getStringExtra(EXTRA_PAD_ID);

        // Needs rvComments, so it must follow ButterKnife.bind.
        setupCommentList();

        presenter = new InfoPresenter(this, new InfoHelper());
        bindDownloadService(descriptor, padId);
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the connection is stored for
     * unbindService in onDestroy.
     */
    private void bindDownloadService(final String descriptor, final String padId) {
        final Intent intent = new Intent(this, PadDownloadService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                Log.d(TAG, ".mServiceConnection.onServiceConnected()");
                // The pad is loaded only once the download service is available.
                mBoundService = ((PadDownloadService.LocalBinder) service).getService();
                presenter.load(descriptor, padId);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.d(TAG, ".mServiceConnection.onServiceDisconnected()");
            }
        };
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @OnClick(R.id.imageView_profile)
    public void onClickProfile() {
        presenter.showUploader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupCommentList() {
        // A fixed size lets RecyclerView skip re-measuring itself when its adapter contents
        // change.
        rvComments.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvComments.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void playDemo(String demoUrl) {
        try {
            // The URL object is built only to validate the string: text with no protocol, such as
            // "demo.mp3", throws and shows the info dialog instead of opening a viewer.
            new URL(demoUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(demoUrl)));
        } catch (MalformedURLException e) {
            Dialog dialog = InfoDialogs.showInfoDialog(this, getString(2131296381),
                getString(2131296397), new InfoDialogs.OkListener() {
                    @Override
                    public void onOk() {
                    }
                });
            dialog.show();
        }
    }

    @Override
    public void showEmptyState() {
        // Does nothing once the activity is finishing; otherwise a new comments dialog is shown
        // and stored for onLoadMore.
        if (isFinishing()) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        commentsFragment = new DrumPadCommentsFragment();
        commentsFragment.show(ft, "commentsFragment");
    }

    @Override
    public void showErrorDialog(int titleId, int messageId, Throwable e) {
        String message = getString(messageId);
        final Dialog dialog = InfoDialogs.showInfoDialog(this, getString(titleId), message, null);
        dialog.show();
        Log.e(TAG, message, e);
    }

    @Override
    public void showErrorMessage(int titleId, String message, Throwable e) {
        final Dialog dialog = InfoDialogs.showInfoDialog(this, getString(titleId), message, null);
        dialog.show();
        Log.e(TAG, message, e);
    }

    /**
     * A null message shows two fixed strings; otherwise the string used as the fallback message
     * becomes the title above the given text. The dialog cannot be cancelled, so it closes only
     * through OK, which finishes the activity.
     */
    @Override
    public void showError(String message) {
        if (isFinishing()) return;
        String title;
        if (message == null) {
            title = getString(2131296560);
            message = getString(2131296392);
        } else {
            title = getString(2131296392);
        }
        Dialog dialog = InfoDialogs.showInfoDialog(this, title, message, new InfoDialogs.OkListener() {
            @Override
            public void onOk() {
                InfoActivity.this.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setUploader(String uploader) {
        tvUploader.setText(uploader);
    }

    @Override
    public void setDownloadCount(long downloadCount) {
        tvNumOfDislikes.setText(String.valueOf(downloadCount));
    }

    @Override
    public void setLikes(long likes) {
        tvNumOfLikes.setText(String.valueOf(likes));
    }

    @Override
    public void showDemo() {
        btnDemo.setVisibility(View.VISIBLE);
    }

    /**
     * Only VISIBLE and GONE are handled; any other value, INVISIBLE included, leaves the like
     * layout unchanged.
     */
    @Override
    public void showStatus(int status) {
        if (status == View.VISIBLE) {
            layoutLike.setVisibility(View.VISIBLE);
        } else if (status == View.GONE){
            layoutLike.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoaded(boolean loaded) {
        btnLoad.setEnabled(loaded);
    }

    /**
     * 1 highlights like, -1 highlights dislike, and any other value, 0 for example, shows both
     * icons inactive.
     */
    @Override
    public void setUserVote(int userVote) {
        if (userVote == 1) {
            ivLike.setImageResource(R.drawable.ic_rating_good);
            ivDislike.setImageResource(R.drawable.ic_rating_bad_inactive);
        } else if (userVote == -1) {
            ivLike.setImageResource(R.drawable.ic_rating_good_inactive);
            ivDislike.setImageResource(R.drawable.ic_rating_bad);
        } else {
            ivLike.setImageResource(R.drawable.ic_rating_good_inactive);
            ivDislike.setImageResource(R.drawable.ic_rating_bad_inactive);
        }
    }

    /**
     * A non-null value is loaded as an image URI through ImageLoader; null sets the blank
     * placeholder directly, skipping the loader.
     */
    @Override
    public void setUploaderName(String uploaderPic) {
        if (uploaderPic != null) {
            ImageLoader.getInstance().displayImage(uploaderPic, ivProfilePic, displayOptions);
        } else {
            ivProfilePic.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
        }
    }

    @Override
    public void showComments(List<ShareStamp> comments) {
        CommentsListAdapter commentsListAdapter = new CommentsListAdapter(comments, this);
        rvComments.setAdapter(commentsListAdapter);
    }

    /**
     * Changes only whether the comment field and send button are enabled; their visibility stays
     * as it is.
     */
    @Override
    public void setContentVisible(boolean visible) {
        btnSendComment.setEnabled(visible);
        etComment.setEnabled(visible);
    }

    @Override
    public void showStatusRes(int res) {
        // Hides the whole content view while keeping its layout space.
        findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNotDownloaded() {
        Log.d(TAG, ".showDownloadButton");
        // The three show methods pick children 1, 0 and 2 of vaDownload by index, so reordering
        // the layout's children changes which state each one shows.
        vaDownload.setDisplayedChild(1);
    }

    @Override
    public void showDownloading() {
        Log.d(TAG, ".showProgressBar");
        vaDownload.setDisplayedChild(0);
    }

    @Override
    public void showDownloaded() {
        Log.d(TAG, ".showLoadButton");
        vaDownload.setDisplayedChild(2);
    }

    /**
     * Before the service connects this reports true; afterwards the bound service decides whether
     * it holds this pad.
     */
    @Override
    public boolean isDownloading(LocalPad pad) {
        return (mBoundService != null ? mBoundService.containsPad(pad) : true);
    }

    @Override
    public void sharePad(String descriptor, String padTitle) {
        Log.d(TAG, "Downloading drum mPad: " + padTitle);
        // Starts the service rather than binding it, passing the descriptor under the "padId"
        // extra and the title under "padTitle".
        final Intent intent = new Intent(this, PadDownloadService.class);
        intent.putExtra("padId", descriptor);
        intent.putExtra("padTitle", padTitle);
        startService(intent);
    }

    @Override
    public void shareLink(String link) {
        // Sends the link as plain text through a chooser, so the user picks the target app each
        // time.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    @Override
    public void showToastRes(int res) {
        Toast.makeText(this, res, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showPadLoaded(String padTitle) {
        // OK sets RESULT_OK and starts MainActivity with NEW_TASK and CLEAR_TASK, which removes
        // the current task, this activity included, so no finish call is needed.
        Dialog dialog = InfoDialogs.showInfoDialog(this, getString(2131296360), getString(2131296487) + " " + padTitle,
            new InfoDialogs.OkListener() {
                @Override
                public void onOk() {
                    setResult(Activity.RESULT_OK);
                    Intent intent = new Intent(InfoActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        dialog.show();
    }

    @Override
    public void showUser(PadUser user) {
        Intent intent = new Intent(this, ProfileActivity.class);
        // PadUser must be Parcelable or Serializable for this putExtra call to compile.
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void showSignInRequired() {
        // Only the positive button acts, by calling LoginUtil.resetAndOpenWelcome; the negative
        // button does nothing.
        AlertDialogs.ButtonClickListener clickListener = new AlertDialogs.ButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    LoginUtil.resetAndOpenWelcome();
                }
            }
        };

        String message = getString(2131296516);
        String btnLabelPos = getString(com.app.login.R.string.sign_in);
        String btnLabelNeg = getString(2131296344);
        final Dialog dialog = AlertDialogs.showConfirmDialog(this, getString(2131296378), message,
                btnLabelPos, btnLabelNeg, clickListener);
        dialog.show();
    }

    @Override
    public void setProgress(int likes, int dislikes, int userVote) {
        tvNumOfLikes.setText(String.valueOf(likes));
        tvNumOfDislikes.setText(String.valueOf(dislikes));
        setUserVote(userVote);
    }

    @Override
    public void onLoadMore() {
        // Does nothing before any comments dialog exists or while finishing.
        if (commentsFragment == null || isFinishing()) return;
        presenter.bindToFragment(commentsFragment);
    }

    @Override
    public void onCommentClick(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        commentsFragment = new DrumPadCommentsFragment();
        commentsFragment.show(ft, "commentsFragment");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so ErrorWrapper events posted while the activity is
        // stopped never reach onDownloadUpdate.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection created in onCreate, ending this activity's binding to the
        // service.
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * Called by the bus for each ErrorWrapper posted while registered; the presenter decides what
     * the screen shows.
     */
    @Subscribe
    public void onDownloadUpdate(ErrorWrapper error) {
        presenter.onStatusEvent(error);
    }

    @OnClick(R.id.imageView_like)
    public void onClickLike() {
        presenter.like();
    }

    @OnClick(R.id.imageView_dislike)
    public void onClickDislike() {
        presenter.dislike();
    }
    @OnClick(R.id.button_load)
    public void onClickLoad() {
        Log.d(TAG, ".onClickLoad");
        presenter.loadPadSounds();
    }

    @OnClick(R.id.button_download)
    public void onClickDownload() {
        Log.d(TAG, ".onClickDownload");
        presenter.sharePad();
    }

    @OnClick(R.id.button_demo)
    public void onClickPlayDemo() {
        presenter.playDemo();
    }

    @OnClick(R.id.button_share)
    public void onClickShare() {
        presenter.requestPadData();
    }

    /**
     * Bound to both the send button and the comment text field.
     */
    @OnClick({R.id.button_sendComment, R.id.editText_comment})
    public void onClickComment() {
        presenter.hideProgress();
    }
}
