/*
 * Fetches pages of pads on a background task and adds them to the list the grid adapter shows. The
 * first load builds a PadPageSource and keeps it in padPager, and each later page reuses it. For
 * that reason every change of sort order or search goes through reset(), which cancels the running
 * task and drops the pager. Scrolling near the end, a spinner choice, a submitted search and a
 * collapsed search view each start a load. A task built for a fresh load calls reset() itself in
 * its constructor, before execute runs.
 */
package com.zalvirix.mydrumpad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.activities.ProfileActivity;
import com.zalvirix.mydrumpad.adapters.DownloadPadsListAdapter;
import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.communication.PadPageSource;
import com.zalvirix.mydrumpad.communication.PadQuery;
import com.zalvirix.mydrumpad.communication.SortOrder;
import com.zalvirix.mydrumpad.info.InfoActivity;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.utils.AesUtil;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.google.gson.Gson;
import com.liucanwen.app.headerfooterrecyclerview.ExStaggeredGridLayoutManager;
import com.liucanwen.app.headerfooterrecyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.liucanwen.app.headerfooterrecyclerview.HeaderSpanSizeLookup;
import com.liucanwen.app.headerfooterrecyclerview.RecyclerViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloadable pads in a two-column staggered grid and loads further pages as the user
 * scrolls near the end. The sort order comes from a spinner and the search term from the search
 * action.
 */
public class DownloadPadsActivityFragment extends android.support.v4.app.Fragment implements DownloadPadsListAdapter.OnPadSelectedListener {

    /**
     * Chosen by spinner position and turned into sort fields only when a new pager is built.
     */
    private enum PadSort {
        POPULAR,
        DOWNLOADS,
        NEW
    }
    private DownloadPadsListAdapter adapter;
    private List<LocalPad> pads;
    private PadSort sortOrder;
    /**
     * Volatile because the background task reads and stores it while reset() on the main thread
     * clears it.
     */
    private volatile PadPageSource padPager;
    private String query;

    /**
     * List size at the moment the last load was armed; the scroll listener compares against it to
     * tell whether a new page has arrived.
     */
    private int loadedCount = 0;

    /**
     * How close to the end, in items, a load starts; reset() puts it back to 5.
     */
    private int loadThreshold = 5;
    private boolean canLoadMore = true;
    /**
     * Only the latest task is kept, and reset() and onDetach cancel it.
     */
    private GetPadListTask loadTask;

    private ProgressBar progressBar;

    @Bind(R.id.recyclerView_pads)
    RecyclerView rvPads;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DownloadPadsFragment", ".onCreateView");
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_download_pads, container, false);
        ButterKnife.bind(this, rootView);

        rvPads.setHasFixedSize(false);
        return rootView;
    }



    @Override
    public void onDestroy() {
        Log.d("DownloadPadsFragment", ".onDestroy");
        // Clears rvPads through the generated binder.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        Log.d("DownloadPadsFragment", ".onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before the spinner is wired, because its listener calls reset(),
        // which uses the adapter.
        initializeRecyclerView();
        initializeFilterCategories();


    }

    /**
     * Cancels the running load and drops the pager so the next load builds a fresh query, and
     * empties the list the adapter reads. It also clears the search text, so a caller that wants a
     * query must set it afterwards.
     */
    private synchronized void reset() {
        Log.d("DownloadPadsFragment", ".reset");
        // cancel(true) may interrupt a fetch in progress; fetchPads checks isCancelled before it
        // keeps its pager.
        if (loadTask != null)
            loadTask.cancel(true);
        if (pads != null)
            pads.clear();
        padPager = null;
        adapter.clearPads();
        query = null;
        loadedCount = 0;
        canLoadMore = true;
        loadThreshold = 5;
    }
    private void initializeRecyclerView() {
        Log.d("DownloadPadsFragment", ".initializeRecyclerView");
        sortOrder = PadSort.POPULAR;
        pads = new ArrayList<>();
        // The adapter holds this same list, so adding to pads and notifying is how new pages
        // appear.
        adapter = new DownloadPadsListAdapter(getActivity(), pads);
        adapter.setListener(this);
        // The header/footer wrapper lets the progress bar be added as a footer view below the
        // pads.
        HeaderAndFooterRecyclerViewAdapter footerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        rvPads.setAdapter(footerAdapter);
        //staggered grid
        ExStaggeredGridLayoutManager sglm = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        sglm.setSpanSizeLookup(new HeaderSpanSizeLookup(footerAdapter, sglm.getSpanCount()));
        rvPads.setLayoutManager(sglm);

        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        RecyclerViewUtils.setFooterView(rvPads, progressBar);

        rvPads.getLayoutManager().onDetachedFromWindow(rvPads, null);

        rvPads.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case: with 20 pads and loadedCount 0 the list has grown, so the load is
                // armed and loadedCount becomes 20. If the first visible position is 12 and the
                // last visible in the second column is 18, lastVisibleItems is 6. Since 20 - 6 =
                // 14 is at most 5 + 12 = 17, the next page loads.
                int totalItemCount = pads.size();
                ExStaggeredGridLayoutManager layoutManager =  (ExStaggeredGridLayoutManager) rvPads.getLayoutManager();
                int[] firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null);
                int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null);
                // Each array holds one position per span, so index 0 is the first column and index
                // 1 the second.
                int lastVisibleItems = lastVisibleItemPositions[1] - firstVisibleItemPosition[0];

                // True means a load was requested and its page has not yet grown the list; only
                // growth past loadedCount re-arms the check below. A page that adds nothing leaves
                // it true, so no further load starts here until reset().
                if (canLoadMore) {
                    if (totalItemCount > loadedCount) {
                        canLoadMore = false;
                        loadedCount = totalItemCount;
                    }
                }

                // load the next page once the end of the list comes near
                if (!canLoadMore) {
                    if (totalItemCount - lastVisibleItems <= (loadThreshold + firstVisibleItemPosition[0])) {
                        Log.i("...", "end called");
                        loadNext(true);
                        // Stops this listener from starting another load until the list grows
                        // again.
                        canLoadMore = true;
                    }
                }
            }
        });

    }
    /**
     * Passes no query text. Any search term then comes only from the query field.
     */
    private void loadNext(boolean append) {
        Log.d("DownloadPadsFragment", ".next1");
        loadPads(null, append);
    }
    private void loadPads(String q, boolean append) {
        Log.d("DownloadPadsFragment", ".next2");
        // Every load asks for the next page. With append false the task constructor calls reset(),
        // which nulls query, but q travels in the execute argument and survives.
        loadTask = new GetPadListTask(getActivity(), PadPageSource.Direction.NEXT, append);
        loadTask.execute(new String[]{q});
    }

    private void initializeFilterCategories() {
        Log.d("DownloadPadsFragment", ".initializeFilterCategories");

        Spinner spinner = (Spinner)getView().findViewById(R.id.spinner_filter);
        // The label order matches the positions in the switch below.
        String[] filters = {"Popular", "Downloads", "New"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, filters);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Clearing before notifying empties the grid at once. reset() runs again after the
                // sort changes, and loadNext(false) resets a third time in the task constructor.
                reset();
                adapter.notifyDataSetChanged();
                switch (position) {
                    case 0:
                        sortOrder = PadSort.POPULAR;
                        break;
                    case 1:
                        sortOrder = PadSort.DOWNLOADS;
                        break;
                    case 2:
                        sortOrder = PadSort.NEW;
                        break;
                    default:
                        sortOrder = PadSort.POPULAR;
                        break;
                }
                reset();
                loadNext(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    @Override
    public void onPadClick(LocalPad pad) {
        // Only demo link, id, uploader and title reach InfoActivity, as a Gson JSON string under
        // EXTRA_DESCRIPTOR.
        try {
            LocalPad localPad = new LocalPad();
            localPad.setDemoLink(pad.getDemoLink());
            localPad.setId(pad.getId());
            localPad.setUploader(pad.getUploader());
            localPad.setTitle(pad.getTitle());

            String padDescriptor = new Gson().toJson(localPad);
            Intent i = new Intent(getActivity(), InfoActivity.class);
            i.putExtra(InfoActivity.EXTRA_DESCRIPTOR, padDescriptor);
            startActivity(i);
        } catch (AesUtil.CryptoException e) {
            InfoDialogs.showInfoDialog(getActivity(), getString(R.string.failed_title),  getString(R.string.failed_to_share_pad), null).show();
        }
    }

    @Override
    public void onUserClick(PadUser user) {
        Intent intent = new Intent(getActivity(),ProfileActivity.class);
        intent.putExtra("user",user);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_download_activity_layout,menu);

        final MenuItem item = menu.findItem(R.id.action_search);

        if (item != null) {
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the search view expand.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search clears the search term, because reset() nulls query,
                    // and reloads from the first page.
                    reset();
                    loadNext(false);
                    return true;
                }
            });
        }
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // reset() nulls the query field, so the term is stored after it. The task
                // constructor resets again and nulls the field once more, which leaves the execute
                // argument as the term fetchPads applies. Later appended pages reuse the kept
                // pager and build no new query.
                reset();
                DownloadPadsActivityFragment.this.query = query;
                loadPads(DownloadPadsActivityFragment.this.query, false);
                // Returning false leaves the submit to the search view's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no load.
                return false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a running fetch once the fragment leaves its activity.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    /**
     * Runs fetchPads off the main thread and merges the result on it. The activity is held weakly
     * so a finished task does not keep a destroyed activity alive, and onPadsLoaded does nothing
     * without it.
     */
    private class GetPadListTask extends AsyncTask<String, Long, List<LocalPad>> {
        private final WeakReference<Activity> activityRef;
        private final PadPageSource.Direction pageDirection;
        private final boolean appending;

        GetPadListTask(Activity activity, PadPageSource.Direction pageDirection, boolean append) {
            // A fresh load clears list, pager and query here, at construction, before onPreExecute
            // and the fetch run.
            if (!append)
                reset();
            activityRef = new WeakReference<>(activity);
            this.pageDirection = pageDirection;
            this.appending = append;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        protected List<LocalPad> fetchPads(String... query) {
            Log.d("DownloadPadsFragment", "GetPadListTask.doInBackground()");
            try {
                // Read once into a local so the pager cannot change under this call if reset()
                // clears the field.
                PadPageSource pager = padPager;
                if (pager == null) {
                    PadQuery q = PadApiImpl.INSTANCE.createQuery();
                    // Blank or whitespace-only text adds no search term.
                    if (query[0] != null && !query[0].trim().isEmpty()) {
                        q.setTitle(query[0]);
                    }

                    // POPULAR sorts by rankScore, then downloads; DOWNLOADS by downloads alone;
                    // NEW, the remaining case, by createdAt. All sorts are descending.
                    if (sortOrder == PadSort.POPULAR) {
                        q.addSort(SortOrder.Order.DESCENDING, "rankScore");
                        q.addSort(SortOrder.Order.DESCENDING, "downloads");
                    }else if (sortOrder == PadSort.DOWNLOADS) {
                        q.addSort(SortOrder.Order.DESCENDING, "downloads");
                    } else {
                        q.addSort(SortOrder.Order.DESCENDING, "createdAt");
                    }
                    // A non-empty query field replaces the term set from the parameter.
                    if (DownloadPadsActivityFragment.this.query != null && !DownloadPadsActivityFragment.this.query.isEmpty()) {
                        q.setTitle(DownloadPadsActivityFragment.this.query);
                    }
                    pager = q.execute();
                    // A task cancelled by reset() leaves the pager to the next load.
                    synchronized (DownloadPadsActivityFragment.this) {
                        if (!isCancelled())
                            padPager = pager;
                    }
                }
                List<LocalPad> result;
                // Every task here is built with NEXT, so this fragment never reaches previous().
                if (pageDirection == PadPageSource.Direction.NEXT)
                    result = pager.next();
                else
                    result = pager.previous();

                return result;
            } catch (Exception e) {
                Log.e("DownloadPadsFragment", "Failed to retrieve list", e);
            }
            return null;
        }

        @Override
        protected List<LocalPad> doInBackground(String... query) {
            return fetchPads(query);
        }
        @Override
        protected void onPostExecute(List<LocalPad> localPads) {
            onPadsLoaded(localPads);
        }
        /**
         * Called with the task's result on the main thread, and hides the progress bar first.
         */
        protected void onPadsLoaded(List<LocalPad> localPads) {
            Log.d("DownloadPadsFragment", "GetPadListTask.onPostExecute()");
            super.onPostExecute(localPads);
            Activity activity = activityRef.get();
            if (activity != null) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (localPads != null) {
                    // A non-empty page whose pads are all listed already, judged by LocalPad
                    // equality, is ignored. An empty page passes the check and adds nothing.
                    if (pads.containsAll(localPads) && localPads.size() != 0)
                        return;
                    pads.addAll(localPads);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
