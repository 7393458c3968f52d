/*
 * Shows the user's drum pads in a list that merges the pads DrumPadManager has stored with the
 * pads the bound PadDownloadService is still fetching. From the list the user can open, delete or
 * preview a pad, or restore the default kit. onCreate wires the views, registers a local broadcast
 * receiver for finished downloads and binds the service. refreshPads rebuilds the list on resume,
 * on service connection, on each completion broadcast and after a delete. The receiver and the
 * binding last from onCreate to onDestroy, and the event bus registration lasts from onStart to
 * onStop.
 */
package com.zalvirix.mydrumpad.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.communication.parse.PadDownloadService;
import com.zalvirix.mydrumpad.bus.BusProvider;
import com.zalvirix.mydrumpad.bus.ErrorWrapper;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.receiver.BaseReceiver;
import com.zalvirix.mydrumpad.services.PreferenceStore;
import com.zalvirix.mydrumpad.utils.NetworkUtils;
import com.zalvirix.mydrumpad.utils.ui.AlertDialogs;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.squareup.otto.Subscribe;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrumPadsActivity extends AnalyticsActivity {

    private static final String TAG = DrumPadsActivity.class.getSimpleName();
    @Bind(R.id.fab_download_pads) FloatingActionButton mFabDownload;
    @Bind(R.id.listView_pads) RecyclerView mRecyclerView;
    @Bind(R.id.viewAnimator) ViewAnimator viewAnimator;

    /**
     * Stays null until onServiceConnected runs, so every use checks for null first.
     */
    private PadDownloadService downloadService;
    /**
     * The receiver and the connection are kept in fields so that onDestroy can release the same
     * instances that onCreate registered.
     */
    private BaseReceiver downloadReceiver;
    private ServiceConnection serviceConnection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drumpads);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.pads);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupRecyclerView();
        registerDownloadReceiver();
        bindDownloadService();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every gain of focus, not just the first, so the button pulses again
        // whenever the user comes back to this window.
        if (hasFocus) {
            animateFab();
        }
    }

    /**
     * Scales the button to 1.3 times its size on both axes. A repeat count of 1 with REVERSE means
     * one pass out to 1.3 and one pass back, so the button pulses once and ends at its original
     * size. play().with() starts both axes together, which keeps the scaling uniform.
     */
    private void animateFab() {
        float scale = 1.3f;
        int repeatCount = 1;
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(mFabDownload, View.SCALE_X, scale);
        scaleAnimationX.setRepeatCount(repeatCount);
        scaleAnimationX.setInterpolator(new AccelerateInterpolator());
        scaleAnimationX.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(mFabDownload, View.SCALE_Y, scale);
        scaleAnimationY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleAnimationY.setRepeatCount(repeatCount);
        scaleAnimationY.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimationX).with(scaleAnimationY);
        animatorSet.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up pads added or removed while another screen was in front. On first launch the
        // service binding is asynchronous, so only stored pads may show here until
        // onServiceConnected refreshes again.
        refreshPads();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the service binding that onCreate set up.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the parent activity declared for this one, rather than simply popping
                // the back stack.
                NavUtils.navigateUpFromSameTask(this);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }


    private void bindDownloadService() {
        Intent intent = new Intent(this, PadDownloadService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d(TAG, ".mServiceConnection.onServiceConnected()");
                // The cast relies on the service handing back its LocalBinder for this
                // same-process bind.
                PadDownloadService.LocalBinder binder = (PadDownloadService.LocalBinder) service;
                downloadService = binder.getService();
                // Refreshes again now that the pads still being downloaded can be queried and
                // shown with progress bars.
                refreshPads();
            }
            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Log.d(TAG, ".mServiceConnection.onServiceDisconnected()");
            }
        };
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerDownloadReceiver() {
        downloadReceiver = new BaseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, ".mDownloadReceiver.onReceive()");
                // Any local broadcast with this action triggers a full rebuild of the list.
                if ("com.zalvirix.mydrumpad.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                    refreshPads();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvirix.mydrumpad.DOWNLOAD_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Set to false because rows are removed and the adapter is replaced as downloads finish.
        mRecyclerView.setHasFixedSize(false);
    }

    /**
     * Sorts the stored pads by title and copies them into a new list, then puts the service's
     * in-progress pads at the front in the service's own order. For example, stored [Rock, Funk]
     * and downloading [Jazz] give [Jazz, Funk, Rock]. An empty result shows the ViewAnimator's
     * child 0; any other result shows child 1 with a new adapter.
     */
    private void refreshPads() {
        List<LocalPad> pads = DrumPadManager.INSTANCE.getDownloadedDrumPads();
        // Sorts the manager's list in place using String.compareTo, which is case-sensitive, so
        // "Zed" sorts before "alpha". A null title throws NullPointerException.
        Collections.sort(pads, new Comparator<LocalPad>() {
            @Override
            public int compare(LocalPad p1, LocalPad p2) {
                return p1.getTitle().compareTo(p2.getTitle());
            }
        });
        // A fresh ArrayList lets the adapter remove rows by index without touching the manager's
        // list.
        List<LocalPad> padList = new ArrayList<>();
        padList.addAll(pads);
        if (downloadService != null) {
            Log.d(TAG, "Pads being downloaded:");
            List<LocalPad> downloadingPads = downloadService.getPads();
            for (LocalPad pad : downloadingPads) {
                Log.d(TAG, "> " + pad.getTitle());
            }
            // Pads still downloading are listed first
            padList.addAll(0, downloadingPads);
        }
        if (padList.size() == 0) {
            viewAnimator.setDisplayedChild(0);
        } else {
            viewAnimator.setDisplayedChild(1);
            PadListAdapter adapter = new PadListAdapter(padList);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Subscribe public void onDownloadUpdate(ErrorWrapper errorWrapper) {
    }


    @OnClick(R.id.fab_download_pads)
    public void onClickDownload(View v) {
        if (NetworkUtils.isNetworkConnected()) {
            Intent intent = new Intent(this, DownloadPadsActivity.class);
            startActivity(intent);
        } else {
            // Without a connection the user gets only a dialog, and no listener runs when it is
            // dismissed.
            InfoDialogs.showInfoDialog(this, getString(R.string.failed), getString(R.string.need_internet), null).show();
        }
    }

    @OnClick(R.id.button_reset_to_defaults)
    public void onClickResetToDefault() {
        // On OK this restores the default kit, clears the stored colours, and finishes with
        // RESULT_OK so the calling screen can react. Cancel has no listener and only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm)
               .setMessage(R.string.confirm_reset_to_defaults_message)
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       DrumPadManager.INSTANCE.restoreDefaultDrumKit();
                       PreferenceStore.clearColors(DrumPadsActivity.this);
                       Toast.makeText(DrumPadsActivity.this, R.string.reset_to_defaults_done, Toast.LENGTH_LONG).show();
                       setResult(RESULT_OK);
                       finish();
                   }
               })
               .setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void openLink(String link) {

        try {
            // Constructing the URL validates the link before it is opened
            URL url = new URL(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (MalformedURLException e) {
            // The listener is empty, so pressing OK only closes the dialog.
            InfoDialogs.OkListener okListener = new InfoDialogs.OkListener() {
                @Override
                public void onOk() {

                }
            };
            InfoDialogs.showInfoDialog(this, getString(R.string.failed), getString(R.string.invalid_link), okListener).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called in onStart and matched by unregister(this) in onStop, so both calls happen once per
        // visible period.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Binds the list it is given and removes deleted pads from that same list.
     */
    class PadListAdapter extends RecyclerView.Adapter<PadListAdapter.PadViewHolder> {

        private final List<LocalPad> pads;

        PadListAdapter(List<LocalPad> pads) {
            this.pads = pads;
        }

        @Override
        public PadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drum_pads, parent, false);
            return new PadViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(PadViewHolder padViewHolder, final int position) {
            final com.zalvirix.mydrumpad.pad.LocalPad pad = pads.get(position);
            padViewHolder.titleView.setText(pad.getTitle());
            // Holders are recycled, so each bind resets visibility that a previous pad may have
            // hidden.
            padViewHolder.uploaderView.setVisibility(View.VISIBLE);
            padViewHolder.deleteButton.setVisibility(View.VISIBLE);
            padViewHolder.demoButton.setVisibility(View.VISIBLE);
            // The progress bar shows only for pads the service currently holds. Before the service
            // connects, every pad shows as stored.
            if (downloadService != null && downloadService.containsPad(pad)) {
                padViewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                padViewHolder.progressBar.setVisibility(View.GONE);
            }
            // The uploader field stays visible even when getUploader returns an empty value.
            padViewHolder.uploaderView.setText(pad.getUploader());
            final String demoLink = pad.getDemoLink();
            if (demoLink != null) {
                padViewHolder.demoButton.setVisibility(View.VISIBLE);
                padViewHolder.demoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(demoLink);
                    }
                });
            } else {
                padViewHolder.demoButton.setVisibility(View.GONE);
            }
            // Tapping a row serializes the whole pad to JSON with Gson and hands it to
            // InfoActivity as a string extra.
            padViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String padJson = new Gson().toJson(pad);
                    Intent completeIntent = new Intent(DrumPadsActivity.this, InfoActivity.class);
                    completeIntent.putExtra(InfoActivity.EXTRA_DESCRIPTOR, padJson);
                    startActivity(completeIntent);
                }
            });
            padViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time and is used only in this log
                    // message; the delete itself finds the pad with indexOf.
                    Log.d(TAG, "Deleting at position " + position);
                    confirmDelete(pad);
                }
            });
        }

        /**
         * On the positive button this deletes the pad from storage by title, removes it from the
         * list by equals, animates the removal, and then rebuilds the list through refreshPads. If
         * deleteDrumPad throws IOException, the list is left unchanged. If indexOf returns -1,
         * remove(-1) throws IndexOutOfBoundsException after the stored pad is already gone, and
         * the user sees the internal-error dialog.
         */
        private void confirmDelete(final LocalPad pad) {
            AlertDialogs.ButtonClickListener listener = new AlertDialogs.ButtonClickListener() {
                @Override
                public void onButtonClick(int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        try {
                            DrumPadManager.INSTANCE.deleteDrumPad(pad.getTitle());
                            int padIndex = pads.indexOf(pad);
                            pads.remove(padIndex);
                            notifyItemRemoved(padIndex);
                            refreshPads();
                        } catch (IOException ex) {
                            InfoDialogs.showInfoDialog(DrumPadsActivity.this, getString(R.string.failed), getString(R.string.failed_to_delete), null).show();
                        } catch (IndexOutOfBoundsException ex) {
                            Log.e(TAG, "Failed to delete", ex);
                            String errorMessage = "An internal error has occurred, if problem persists try reinstalling the app";
                            InfoDialogs.showInfoDialog(DrumPadsActivity.this, getString(R.string.something_wrong), errorMessage, null).show();
                        }
                    }
                }
            };
            // For a pad titled Rock, the prompt text is followed by  "Rock"?
            String confirmDeletePadMessage = getString(R.string.confirm_delete_pad) + " \"" + pad.getTitle() + "\"?";
            AlertDialogs.showConfirmDialog(DrumPadsActivity.this, getString(R.string.confirm), confirmDeletePadMessage, listener)
                        .show();
        }

        @Override
        public int getItemCount() {
            return pads.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Looks up each row's child views once when the holder is created, so binding does not
         * repeat the findViewById calls.
         */
        class PadViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView uploaderView;
            private View deleteButton;
            private View demoButton;
            private ProgressBar progressBar;
            private View rootView;

            PadViewHolder(View parent) {
                super(parent);
                titleView = (TextView) parent.findViewById(R.id.textView_title);
                uploaderView = (TextView) parent.findViewById(R.id.textView_uploader);
                deleteButton = parent.findViewById(R.id.button_delete);
                demoButton = parent.findViewById(R.id.button_demo);
                progressBar = (ProgressBar) parent.findViewById(R.id.progressBar_download);
                rootView = parent;
            }
        }
    }
}
