/*
 * Shows a user's profile header and a paged list of that user's pads, and opens a pad's details
 * when it is tapped. The user arrives as a parcelable extra or is fetched from Parse by id; then
 * the list, the header and the first page are set up in that order. When scrolling nears the end
 * of the list, a LoadPadsTask fetches the next page. That task reuses one shared pager and appends
 * its result to the pads list the adapter shows.
 */
package com.zalvirix.mydrumpad.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.adapters.ProfilePadsListAdapter;
import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.communication.PadPageSource;
import com.zalvirix.mydrumpad.communication.PadQuery;
import com.zalvirix.mydrumpad.communication.SortOrder;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.utils.AesUtil;
import com.zalvirix.mydrumpad.utils.PadMapper;
import com.zalvirix.mydrumpad.utils.UserPictures;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.zalvirix.mydrumpad.utils.ui.TaskWithProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.gson.Gson;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AnalyticsActivity implements ProfilePadsListAdapter.OnPadClickListener {

    private static final String LOG_TAG = ProfileActivity.class.getSimpleName();
    /**
     * Built from the first non-null page and shared with the adapter, so later pages are appended
     * to it in place.
     */
    private List<LocalPad> pads;

    /**
     * Created by the first LoadPadsTask and reused by later ones, so each NEXT request continues
     * from the page the previous one reached.
     */
    private PadPageSource pager;
    private PadUser user;
    private RecyclerView.Adapter padsAdapter;
    /**
     * List size when the last requested page arrived; growth past it marks that load as landed.
     */
    private int lastSize = 0;
    /**
     * Starts true because onCreate already requests the first page; while it is true, scrolling
     * requests nothing.
     */
    private boolean awaitingLoad = true;
    private int prefetchThreshold = 5;

    private enum PageDirection {
        PREVIOUS, NEXT, CURRENT
    }

    @Bind(R.id.textView_displayName) TextView tvDisplayName;
    @Bind(R.id.recyclerView_pads) RecyclerView rvPads;
    @Bind(R.id.imageView_profile) ImageView ivProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Bundle extras = getIntent().getExtras();
        // With the parcelable "user" extra the screen starts at once; otherwise a "userId" string
        // is expected and the user is fetched first.
        if (extras.containsKey("user")) {
            user = extras.getParcelable("user");
            setupPadList();
            showProfileHeader();
            loadPads(user.getId(), PageDirection.NEXT);
        } else {
            // A Parse user holding only its id; the background fetch fills in the rest, and on
            // failure nothing is shown.
            final ParseUser parseUser = ParseObject.createWithoutData(ParseUser.class,
                    extras.getString("userId"));
            parseUser.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // The fetch completes asynchronously, so the activity may already be
                    // finishing; views are only touched when it is not and the fetch succeeded.
                    if (e == null && !isFinishing()) {
                        user = PadMapper.toPadUser(parseUser);
                        setupPadList();
                        showProfileHeader();
                        loadPads(user.getId(), PageDirection.NEXT);
                    }
                }
            });
        }
    }

    /**
     * Shows the picture only when a URL resolves for the user, fading it in over 500 ms with
     * memory and disk caching. Shows the display name, or the username when the display name is
     * null.
     */
    private void showProfileHeader() {
        String url = UserPictures.resolvePictureUrl(user);
        if (url != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(500))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().displayImage(url, ivProfile, options);
        }
        if (user.getDisplayName() != null) {
            tvDisplayName.setText(user.getDisplayName());
        } else {
            tvDisplayName.setText(user.getUsername());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int id = item.getItemId();
        // The up arrow enabled in onCreate just finishes this activity.
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void setupPadList() {
        rvPads.setLayoutManager(new LinearLayoutManager(this));
        rvPads.setHasFixedSize(true);
        rvPads.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int size = pads.size();
                LinearLayoutManager layoutManager = (LinearLayoutManager) rvPads.getLayoutManager();
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                int difference = lastPos - firstPos;
                // A load counts as landed once the list grows past lastSize; if a page adds
                // nothing, awaitingLoad stays true and no more pages are requested.
                if (awaitingLoad) {
                    if (size > lastSize) {
                        awaitingLoad = false;
                        lastSize = size;
                    }
                }
                if (!awaitingLoad) {
                    // Example: 20 pads with rows 12 to 17 visible gives difference 5, and 20 - 5 =
                    // 15 <= 12 + 5 = 17, so the next page loads; with rows 8 to 13 visible, 15 <=
                    // 13 fails.
                    if ((size - difference) <= (firstPos + prefetchThreshold)) {
                        Log.i("...", "end called");
                        loadPads(user.getId(), PageDirection.NEXT);
                        // Set right after the request so later scroll events cannot start a second
                        // load meanwhile.
                        awaitingLoad = true;
                    }
                }
            }

        });
    }


    private void loadPads(String userId, PageDirection pageDirection) {
        new LoadPadsTask(this, userId, pageDirection).execute();
    }


    @Override
    public void onPadClick(LocalPad pad) {
        try {
            // The pad travels to InfoActivity as JSON; if an AesUtil.CryptoException is raised, an
            // error dialog asking for an error report is shown instead.
            String data = new Gson().toJson(pad);
            Intent intent = new Intent(this, InfoActivity.class);
            intent.putExtra(InfoActivity.EXTRA_DESCRIPTOR, data);
            startActivity(intent);
        } catch (AesUtil.CryptoException e) {
            InfoDialogs.showInfoDialog(this,
                    getString(R.string.error_load_pad_descriptor_problem),
                    getString(R.string.instructions_send_error_report), null).show();
        }
    }

    /**
     * Loads one page in the given direction and merges it, through showPads, into the activity's
     * shared list and adapter.
     */
    private class LoadPadsTask extends TaskWithProgress<Void, Void, List<LocalPad>> {

        private final String userId;
        private final PageDirection direction;

        /**
         * The second argument is the id of the author whose pads are queried.
         */
        public LoadPadsTask(Context ctx, String queryString, PageDirection direction) {
            super(ctx);
            this.userId = queryString;
            this.direction = direction;
        }

        @Override
        protected List<LocalPad> doInBackground(Void... params) {
            return fetchPads(params);
        }

        protected List<LocalPad> fetchPads(Void... params) {
            List<LocalPad> pads = null;
            try {
                // Only the first task builds the query, for pads by this author sorted by
                // rankScore descending; executing it yields the shared pager.
                if (pager == null) {
                    PadQuery query = PadApiImpl.INSTANCE.createQuery();
                    query.setAuthor(userId);
                    query.addSort(SortOrder.Order.DESCENDING, "rankScore");
                    pager = query.execute();
                }
                // CURRENT serves any direction other than NEXT and PREVIOUS.
                if (direction == PageDirection.NEXT) {
                    pads = pager.next();
                } else if (this.direction == PageDirection.PREVIOUS) {
                    pads = pager.previous();
                } else {
                    pads = pager.current();
                }
            } catch (PadException e) {
                // On failure null is returned, which showPads ignores.
                Log.e(LOG_TAG, "Failed to retrieve list", e);
            }
            return pads;
        }

        @Override
        protected void onPostExecute(List<LocalPad> pads) {
            showPads(pads);
        }

        /**
         * Lets the base task do its own post-execute handling, then merges the page into the list.
         */
        protected void showPads(List<LocalPad> pads) {
            super.onPostExecute(pads);
            if (pads != null) {
                // The first non-null page creates the backing list and the adapter; later pages
                // are appended and the adapter is notified.
                if (padsAdapter == null) {
                    ProfileActivity.this.pads = new ArrayList<>();
                    ProfileActivity.this.pads.addAll(pads);
                    padsAdapter = new ProfilePadsListAdapter(ProfileActivity.this,
                            ProfileActivity.this.pads);
                    rvPads.setAdapter(padsAdapter);
                } else if (!ProfileActivity.this.pads.containsAll(pads) || pads.size() == 0) {
                    ProfileActivity.this.pads.addAll(pads);
                    padsAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
