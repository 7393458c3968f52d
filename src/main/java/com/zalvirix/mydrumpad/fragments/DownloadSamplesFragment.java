/*
 * Lists downloadable drum samples for one category, plays a preview of each from its URL and saves
 * a chosen sample into a samples folder. onActivityCreated reads the category argument and either
 * starts LoadSamplesTask or rebinds samples kept from an earlier view. LoadSamplesTask builds the
 * paged query once, keeps it in pager and fetches a page off the UI thread before showResults
 * binds it. A row's download button copies a cached file if one exists, or else fetches the URL on
 * a new thread, then asks a Parse cloud function to count the download.
 */
package com.zalvirix.mydrumpad.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.communication.Category;
import com.zalvirix.mydrumpad.communication.PadApiImpl;
import com.zalvirix.mydrumpad.communication.PadInfo;
import com.zalvirix.mydrumpad.communication.PadInfoQuery;
import com.zalvirix.mydrumpad.communication.PadInfoSource;
import com.zalvirix.mydrumpad.communication.PadPageSource;
import com.zalvirix.mydrumpad.communication.SortOrder;
import com.zalvirix.mydrumpad.lifecycle.AudioPreview;
import com.zalvirix.mydrumpad.utils.StorageUtils;
import com.zalvirix.mydrumpad.utils.ui.InfoDialogs;
import com.zalvirix.mydrumpad.utils.ui.TaskWithProgress;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadSamplesFragment extends Fragment {

    private ListView listView;

    /**
     * Created on the first fetch and reused afterwards, so later pages continue from the same
     * query instead of starting again at the first page.
     */
    private PadInfoSource pager;
    private String category;
    private SamplesAdapter adapter;
    /**
     * Backing list shared with the adapter; it outlives the view, which lets onActivityCreated
     * rebind it without a new network call.
     */
    private List<PadInfo> samples;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Without a category argument nothing is loaded and the list stays empty; only a warning
        // is logged.
        if (arguments != null && arguments.containsKey("category")) {
            category = arguments.getString("category");
            // samples is non-null when this fragment instance is kept while its view is recreated,
            // so the existing data goes into a fresh adapter for the new ListView.
            if (samples == null) {
                loadSamples();
            } else {
                adapter = new SamplesAdapter(samples);
                listView.setAdapter(adapter);
            }
        } else {
            Log.w("DownloadSamplesFragment", "Category not provided");
        }
    }

    private void loadSamples() {
        // Always asks for the next page; the empty String array becomes the task's parameters.
        new LoadSamplesTask(getActivity(), PadPageSource.Direction.NEXT).execute(new String[0]);
    }

    private void showMessage(final String message) {
        // Does nothing once the fragment is detached; otherwise the dialog is posted to the UI
        // thread because callers such as the download thread run elsewhere.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDialogs.showInfoDialog(getActivity(), null, message, null).show();
                }
            });
        }
    }

    /**
     * True only when file's canonical path starts with dir's canonical path plus a separator. The
     * separator keeps a sibling such as samples2 from passing as inside samples, and resolving
     * '..' means a name like '../x' that lands outside the folder is rejected. An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private class LoadSamplesTask extends TaskWithProgress {

        private final PadPageSource.Direction mode;

        public LoadSamplesTask(Context context, PadPageSource.Direction mode) {
            super(context);
            this.mode = mode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the background thread; the result, possibly null, goes on to onPostExecute
            // and then showResults.
            return fetchSamples((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            showResults((List) object);
        }

        protected List<PadInfo> fetchSamples(String... ids) {
            List<PadInfo> data = null;
            try {
                // The query is built only once, sorted ascending by title and limited to this
                // fragment's category.
                if (pager == null) {

                    PadInfoQuery query = PadApiImpl.INSTANCE.createInfoQuery();
                    query.addSort(SortOrder.Order.ASCENDING, "title");
                    query.setCategory(Category.valueOf(category));

                    pager = query.execute();
                }

                // Any exception, including one from Category.valueOf or the network, is logged and
                // leaves data null, which showResults ignores.
                data = (mode == PadPageSource.Direction.NEXT) ? pager.next() : pager.previous();

            } catch (Exception e) {
                Log.e("DownloadSamplesFragment", "Failed to retrieve list", e);
            }
            return data;
        }

        protected void showResults(List<PadInfo> list) {
            // Lets TaskWithProgress run its own post-execute step, since onPostExecute above is
            // overridden to route here.
            super.onPostExecute(list);

            // A null list from a failed fetch, or a detached fragment, leaves the current list
            // untouched.
            if (list != null && getActivity() != null) {
                // First result: the page is copied into a new list and bound.
                if (adapter == null) {
                    samples = new ArrayList<>();
                    samples.addAll(list);

                    adapter = new SamplesAdapter(samples);
                    listView.setAdapter(adapter);

                } else {
                    // Later results replace the list only when the page holds an item not already
                    // in samples, judged by PadInfo.equals, or is empty. A page identical to what
                    // is shown leaves the adapter as is, while an empty page clears the list.
                    if (!samples.containsAll(list) || list.size() == 0) {
                        samples.clear();
                        samples.addAll(list);

                        adapter = new SamplesAdapter(samples);
                        listView.setAdapter(adapter);
                    }
                }
            }
        }
    }

    private class SamplesAdapter extends ArrayAdapter<PadInfo> {

        /**
         * The same list object handed to ArrayAdapter, read directly in getView.
         */
        private List<PadInfo> samples;

        public SamplesAdapter(List<PadInfo> samples) {
            super(getActivity(), R.layout.download_samples_list_item, samples);
            this.samples = samples;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            // Rows are recycled, so the icon and both click listeners are set again on every bind
            // to point at the current sample.
            if (contentView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(R.layout.download_samples_list_item, null);
            }

            final PadInfo sample = samples.get(position);

            TextView title = (TextView) contentView.findViewById(R.id.textView_title);
            title.setText(sample.getAuthor() + " - " + sample.getTitle());

            final ImageButton preview = (ImageButton) contentView.findViewById(R.id.button_preview);
            // Reset on each bind because a recycled row may still carry the progress background
            // from another sample.
            preview.setBackgroundResource(R.drawable.play);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AudioPreview.PreviewCallback callback = new AudioPreview.PreviewCallback() {
                        @Override
                        public void onStart() {
                            // onStart swaps the play icon for a rotating progress drawable;
                            // onFinish below clears the animation and restores the play icon.
                            if (getActivity() != null) {
                                preview.setBackgroundResource(R.drawable.progress_small);
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                                preview.startAnimation(animation);
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (getActivity() != null) {
                                // onFinish and onError post their UI work to the UI thread and do
                                // nothing once the fragment is detached.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (preview != null) {
                                            preview.clearAnimation();
                                            preview.setBackgroundResource(R.drawable.play);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        InfoDialogs.showInfoDialog(getActivity(), getContext().getString(R.string.error_title), getContext().getString(R.string.failed_to_play_sound), null).show();
                                    }
                                });
                            }
                        }
                    };

                    // Plays the sample straight from its remote URL through the shared
                    // AudioPreview instance.
                    AudioPreview.INSTANCE.play(getActivity(), sample.getUrl(), callback);
                }
            });

            ImageButton download = (ImageButton) contentView.findViewById(R.id.button_download);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cached copy of the sample, stored under its Base64-encoded URL
                    final String encoded = Base64.encodeToString(sample.getUrl().getBytes(), Base64.DEFAULT);
                    final File internal = new File(getActivity().getCacheDir(), encoded);

                    // External storage is used when mounted, otherwise the app's internal
                    // directory; the samples subfolder is created when it is missing.
                    final File storageDir = StorageUtils.isExternalStorageMounted() ? StorageUtils.getStorageDir(getActivity(), true, null) : StorageUtils.getInternalDir(getActivity());
                    final File soundsDir = new File(storageDir, "samples");

                    if (!soundsDir.exists()) {
                        soundsDir.mkdirs();
                    }

                    final String extension = FilenameUtils.getExtension(sample.getUrl());
                    // Built from author, title and the URL's extension; e.g. author Kit, title
                    // Snare and a URL ending in .wav give 'Kit - Snare.wav'.
                    final String filename = sample.getAuthor() + " - " + sample.getTitle() + "." + extension;
                    final File target = new File(soundsDir, filename);

                    // Author and title are free text, so the name is checked before any write; a
                    // name resolving outside soundsDir shows the failure dialog and nothing is
                    // written.
                    if (!isInsideDir(soundsDir, target)) {
                        InfoDialogs.showInfoDialog(getActivity(), null, getContext().getString(R.string.download_sample_failed), null).show();
                        return;
                    }

                    // With a cached copy present, the bytes are copied synchronously in the click
                    // handler and no network call is made.
                    if (internal.exists()) {
                        InputStream input = null;
                        FileOutputStream fos = null;
                        try {

                            input = new FileInputStream(internal);
                            fos = new FileOutputStream(target);

                            IOUtils.copy(input, fos);

                            // The success dialog and the counter call follow only a completed
                            // copy, since an IOException jumps straight to the catch.
                            InfoDialogs.showInfoDialog(getActivity(), null, getContext().getString(R.string.download_sample_finished), null).show();

                            Map params = new HashMap();
                            params.put("sampleId", sample.getId());

                            // Asks the incrementSampleDownload cloud function to count a download
                            // for this sample id; the outcome is only logged, never shown.
                            ParseCloud.callFunctionInBackground("incrementSampleDownload", params, new FunctionCallback<String>() {
                                @Override
                                public void done(String s, ParseException e) {
                                    logResult(s, e);
                                }

                                public void logResult(String message, ParseException e) {
                                    Log.d("DownloadSamplesFragment", "ic_download increment done. e is null?" + (e == null));
                                    Log.d("DownloadSamplesFragment", "message: " + message);
                                }
                            });

                        } catch (IOException e) {
                            InfoDialogs.showInfoDialog(getActivity(), null, getContext().getString(R.string.download_sample_failed), null).show();
                            Log.e("DownloadSamplesFragment", getContext().getString(R.string.download_sample_failed), e);
                        } finally {
                            IOUtils.closeQuietly(input);
                            IOUtils.closeQuietly(fos);
                        }
                    } else {
                        // With no cached copy the URL is fetched on a new thread so the click
                        // handler returns at once; feedback reaches the UI through showMessage.
                        Thread externalDownload = new Thread() {
                            @Override
                            public void run() {
                                InputStream in = null;
                                OutputStream out = null;

                                try {
                                    final URL url = new URL(sample.getUrl());
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    // Turns off HTTP caching so the body is read from the server.
                                    connection.setUseCaches(false);
                                    in = connection.getInputStream();
                                    out = new FileOutputStream(target);

                                    // Copies in 1024-byte chunks until read returns -1 at end of
                                    // stream.
                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, read);
                                    }

                                    out.flush();

                                    // The message and the counter call come only after the whole
                                    // body is written and flushed.
                                    showMessage(getContext().getString(R.string.download_sample_finished));

                                    Map params = new HashMap();
                                    params.put("sampleId", sample.getId());

                                    ParseCloud.callFunctionInBackground("incrementSampleDownload", params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String s, ParseException e) {
                                            logResult(s, e);
                                        }

                                        public void logResult(String message, ParseException e) {
                                            Log.d("DownloadSamplesFragment", "ic_download increment done. e is null?" + (e == null));
                                            Log.d("DownloadSamplesFragment", "message: " + message);
                                        }
                                    });

                                } catch (Exception e) {
                                    Log.e("DownloadSamplesFragment", "Failed to play requested sound.", e);
                                    // A partly written sample is removed, and the user told.
                                    IOUtils.closeQuietly(out);
                                    target.delete();
                                    showMessage(getContext().getString(R.string.download_sample_failed));
                                } finally {
                                    // closeQuietly accepts null streams and streams already closed
                                    // in the catch block.
                                    IOUtils.closeQuietly(in);
                                    IOUtils.closeQuietly(out);
                                }
                            }
                        };

                        externalDownload.start();
                    }
                }
            });

            return contentView;
        }
    }
}
