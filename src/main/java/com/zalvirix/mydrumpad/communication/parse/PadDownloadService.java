/*
 * Downloads drum pads stored as Parse objects in the background and unpacks them into one folder
 * per pad. onStartCommand runs on the main thread: it records the pad in the shared pads list and
 * posts a bus event, then hands the intent to the IntentService worker. The worker calls
 * onHandleIntent once per intent, in arrival order. It fetches the pad record, streams the zip
 * into a freshly emptied directory and writes the descriptor files. It then drops the list entry
 * and reports the result through a notification, the bus and, on success, a local broadcast. Bound
 * clients read the same list through LocalBinder.
 */
package com.zalvirix.mydrumpad.communication.parse;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvirix.mydrumpad.AppContextHolder;
import com.zalvirix.mydrumpad.R;
import com.zalvirix.mydrumpad.activities.DownloadPadsActivity;
import com.zalvirix.mydrumpad.activities.DrumPadsActivity;
import com.zalvirix.mydrumpad.bus.BusProvider;
import com.zalvirix.mydrumpad.bus.ErrorWrapper;
import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadLabel;
import com.zalvirix.mydrumpad.utils.AesUtil;
import com.zalvirix.mydrumpad.utils.HexUtils;
import com.zalvirix.mydrumpad.utils.StorageUtils;
import com.zalvirix.mydrumpad.utils.ZipUtils;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

/**
 * The service is both started and bound: starting it queues a download, and binding exposes the
 * queue of pending downloads.
 */
public class PadDownloadService extends IntentService {

    /**
     * Pads queued or downloading. onStartCommand adds an entry on the main thread, and the worker
     * removes it when the download ends, so the list is safe to read from either thread.
     */
    private List<LocalPad> pads;

    private int pendingCount;

    /**
     * One LocalBinder instance is created here and returned by every onBind call.
     */
    private IBinder binder;

    public PadDownloadService() {
        // The name given to IntentService labels its worker thread.
        super(PadDownloadService.class.getSimpleName());
        pads = new CopyOnWriteArrayList<LocalPad>();
        pendingCount = 0;
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // IntentService returns null from onBind by default; returning a binder lets activities in
        // the process bind and query the download list while downloads run.
        return  binder;
    };

    @Override
    public void onCreate() {
        Log.d(PadDownloadService.class.getSimpleName(), ".init()");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(PadDownloadService.class.getSimpleName(), ".onStart()");
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(PadDownloadService.class.getSimpleName(), ".onHandleIntent()");
        // onStartCommand reads the same two extras to create the list entry that this method
        // removes at the end.
        String objectId = intent.getStringExtra("padId");
        String objectTitle = intent.getStringExtra("padTitle");
        // All three notifications use id 10, so this one is later replaced by the complete or
        // error notification rather than stacking next to it.
        showDownloadingNotification(objectTitle);
        ParseQuery<ParsePad> query = new ParseQuery<>(ParsePad.class);
        query.include("User");
        try {
            // This is a blocking fetch, which is allowed here because onHandleIntent runs on the
            // worker thread. include("User") loads the uploader together with the pad, so the
            // later getUploader call can read the user's fields.
            ParsePad parsePad = query.get(objectId);

            // If the pad has no zip file, getParseFile returns null and this call throws, which
            // sends the intent to the catch block below.
            String padFileUrl = parsePad.getParseFile("zip").getUrl();
            if (null != padFileUrl && !padFileUrl.isEmpty()) {
                // If contains space characters, escape them, otherwise the url is broken
                padFileUrl = padFileUrl.replace(" ", "%20");
                URL downloadUrl = new URL(padFileUrl);
                URLConnection connection = downloadUrl.openConnection();
                // getContentLength returns -1 when the server sends no length; the value is only
                // logged.
                int fileSize = connection.getContentLength();
                // extractPad runs before incrementDownloadCount, so an extraction that throws
                // skips the count and goes to the catch block.
                extractPad(parsePad, connection.getInputStream());
                incrementDownloadCount(parsePad);
                Log.d(PadDownloadService.class.getSimpleName(), "Pad has been successfully downloaded: " + fileSize);
                // The entry is found by id, and only the first match is removed.
                int index = -1;
                for (int i = 0; i < pads.size(); ++i) {
                    if (pads.get(i).getId().equals(objectId)) {
                        index = i; break;
                    }
                }
                LocalPad pad = null;
                if (index != -1) {
                    pad = pads.remove(index);
                }
                // Because it reuses id 10, this replaces the downloading notification.
                showCompleteNotification(objectTitle);

                // report broadcast
                Intent completeIntent = new Intent("com.zalvirix.mydrumpad.DOWNLOAD_COMPLETE");
                // LocalBroadcastManager delivers only to receivers in this app's process, and the
                // intent carries no extras.
                LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent);

                // report through the bus
                if (null != pad) {
                    ErrorWrapper.ErrorInfo info = new ErrorWrapper.ErrorInfo(pad.getId());
                    BusProvider.getBus().post(new ErrorWrapper(info));
                }
            } else {
                // The bus gets the error and the error notification replaces the downloading one.
                removePad(objectId);
                showErrorNotification(objectTitle);
                IOException e = new IOException("Pad URL not found");
                ErrorWrapper.ErrorInfo info = new ErrorWrapper.ErrorInfo(objectId, e);
                BusProvider.getBus().post(new ErrorWrapper(info));
            }

        } catch (Exception e) {
            Log.e(PadDownloadService.class.getSimpleName(), "Failed to download drum pad", e);
            removePad(objectId);
            showErrorNotification(objectTitle);

            // report
            IOException ioException = new IOException(e.getMessage(), e);
            ErrorWrapper.ErrorInfo info = new ErrorWrapper.ErrorInfo(objectId, ioException);
            BusProvider.getBus().post(new ErrorWrapper(info));
        }
    }

    private void showErrorNotification(String objectTitle) {
        String contentTitle = getString(com.app.login.R.string.app_name);
        String contentText = getString(R.string.download_failed) + " " + objectTitle;
        // Tapping opens the pad list. FLAG_ACTIVITY_NEW_TASK is required because a service has no
        // activity task to start into.
        Intent notificationIntent = new Intent(this, DrumPadsActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = 0;
        // With request code 0, FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and
        // creates a new one instead of reusing it.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestId,
                notificationIntent, flags);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This id is shared with the other two notifications, so only the latest state of a
        // download is shown.
        int NOTIFICATION_ID = 10;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void showDownloadingNotification(String padTitle) {
        String contentTitle = getString(R.string.downloading_pad) + " \"" + padTitle + "\"";
        String contentText = getString(R.string.open_download_list);
        // Tapping opens the download list, unlike the finished notifications, which open the pad
        // list.
        Intent notificationIntent = new Intent(this, DownloadPadsActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = 0;
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestId,
                notificationIntent, flags);
        Notification notification = new NotificationCompat.Builder(this)
                .setProgress(0, 0, true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int NOTIFICATION_ID = 10;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void showCompleteNotification(String padTitle) {
        String contentTitle = getString(com.app.login.R.string.app_name);
        String contentText = getString(R.string.download_complete) + " \"" + padTitle + "\"";
        // This uses the same title, target and flags as the error notification; only the text
        // differs.
        Intent notificationIntent = new Intent(this, DrumPadsActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestId = 0;
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestId,
                notificationIntent, flags);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int NOTIFICATION_ID = 10;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(PadDownloadService.class.getSimpleName(), ".onStartCommand()");
        String padTitle = intent.getStringExtra("padTitle");
        String padId = intent.getStringExtra("padId");

        // Add this pad to the list
        LocalPad pad = new LocalPad();
        pad.setTitle(padTitle);
        pad.setId(padId);
        // A pad started twice gets two entries, and each finishing intent removes one of them.
        pads.add(pad);

        // Report through the bus
        ErrorWrapper.ErrorInfo errorInfo = new ErrorWrapper.ErrorInfo(padId);
        // This uses the one-argument ErrorInfo with no exception, the form also posted on success;
        // failures use the two-argument form.
        BusProvider.getBus().post(new ErrorWrapper(errorInfo));

        // The superclass queues the intent for onHandleIntent and returns its restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void incrementDownloadCount(ParsePad parsePad) {
        Map<String, String> params = new HashMap<>();
        params.put("padId", parsePad.getId());
        // The cloud function runs in the background and the worker does not wait for it. Its
        // result and any error are only logged, so a failed increment never fails the download.
        ParseCloud.callFunctionInBackground("incrementPadDownload", params, new FunctionCallback<String>() {
            @Override
            public void done(String s, ParseException e) {
                logDone(s, e);
            }

            public void logDone(String s, ParseException e) {
                Log.d(PadDownloadService.class.getSimpleName(),
                        "ic_download increment done. e is null?" + (e == null));
                Log.d(PadDownloadService.class.getSimpleName(), "message: " + s);
            }
        });
    }

    private void extractPad(ParsePad parsePad, InputStream zipStream)
            throws PadException, ZipUtils.ZipOperationException {
        Log.d(PadDownloadService.class.getSimpleName(), "Zip retrieved");
        // The order matters: the directory is created or emptied first, the archive fills it, and
        // the descriptors are written last, overwriting any file of the same name that came from
        // the zip.
        File padDir = createPadDirectory(parsePad.getTitle());
        ZipUtils.unzip(zipStream, padDir);
        writePadDescriptor(parsePad, padDir);
        writeColorDescriptor(parsePad, padDir);
    }

    private void writeColorDescriptor(ParsePad parsePad, File padDir) {
        String padColors = parsePad.getString("padColors");
        // The colour descriptor is optional: a missing or empty padColors writes nothing, and
        // write errors are logged without failing the download.
        if (null != padColors && !padColors.isEmpty()) {
            PadLabel savedState = new PadLabel();
            savedState.setLabel(padColors);
            FileOutputStream fileOutputStream = null;
            try {
                Gson gson = new Gson();
                // The file holds the hex text of the UTF-8 JSON rather than the JSON itself;
                // writePadDescriptor uses the same encoding.
                byte[] jsonBytes = gson.toJson(savedState).getBytes("utf-8");
                String hex = HexUtils.bytesToHex(jsonBytes);
                byte[] data = hex.getBytes("utf-8");
                // descriptor2.pad holds the colours and descriptor3.pad holds the pad details,
                // both in the same pad directory.
                File padDescriptor = new File(padDir, "descriptor2.pad");
                fileOutputStream = new FileOutputStream(padDescriptor);
                IOUtils.write(data, fileOutputStream);
            } catch (IOException e) {
                Log.e(PadDownloadService.class.getSimpleName(), "Failed to write colors to file", e);
            } finally {
                if (null != fileOutputStream) {
                    IOUtils.closeQuietly(fileOutputStream);
                }
            }
        }
    }

    private void writePadDescriptor(ParsePad parsePad, File padDir) throws PadException {
        LocalPad savedState = new LocalPad();
        String objectId = parsePad.getId();
        String uploader = parsePad.getUploader();
        String title = parsePad.getTitle();
        String demoLink = parsePad.getDemoLink();
        try {
            // A CryptoException here is only logged, and the descriptor is still written with
            // whatever id the LocalPad then holds.
            savedState.setId(objectId);
        } catch (AesUtil.CryptoException e) {
            Log.e(PadDownloadService.class.getSimpleName(), "Failed to set object id", e);
        }
        savedState.setUploader(uploader);
        savedState.setTitle(title);
        savedState.setDemoLink(demoLink);
        FileOutputStream fileOutputStream = null;
        try {
            Gson gson = new Gson();
            byte[] jsonBytes = gson.toJson(savedState).getBytes("utf-8");
            String hex = HexUtils.bytesToHex(jsonBytes);
            byte[] data = hex.getBytes("utf-8");
            File padDescriptor = new File(padDir, "descriptor3.pad");
            fileOutputStream = new FileOutputStream(padDescriptor);
            IOUtils.write(data, fileOutputStream);
        } catch (IOException e) {
            // Without its descriptor the pad cannot be listed, so the download fails.
            throw new PadException("Failed to write the pad descriptor", e);
        } finally {
            if (null != fileOutputStream) {
                IOUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    private File createPadDirectory(String padName)
            throws PadException {
        // The name is checked before any directory is touched, so a rejected name creates or
        // clears nothing.
        checkPadName(padName);
        File appDir;
        // With external storage, StorageUtils builds the directory from the relative path;
        // otherwise the path is appended to the internal app directory.
        if (StorageUtils.isExternalStorageMounted()) {
            appDir = StorageUtils.getStorageDir(AppContextHolder.getAppContext(), true,
                    "downloaded_pads/" + padName);
            if (null == appDir) {
                throw new PadException("Failed to create needed directory");
            }
        } else {
            appDir = StorageUtils.getInternalDir(AppContextHolder.getAppContext());
            if (null == appDir) {
                throw new PadException("Failed to create needed directory");
            } else {
                appDir = new File(appDir, "downloaded_pads/" + padName);
            }
        }

        // Directory might already exist so clean up
        if (!appDir.exists()) {
            appDir.mkdirs();
        } else {
            clearDirectory(appDir);
        }

        return appDir;
    }

    private static void checkPadName(String padName) throws PadException {
        // Both paths are resolved against the working directory only so they can be compared; no
        // file is created. "Kit 1" resolves inside downloaded_pads and passes. "../x" resolves to
        // a sibling of downloaded_pads and is rejected. An empty name resolves to downloaded_pads
        // itself, which lacks the trailing separator, and is rejected too.
        File root = new File("downloaded_pads");
        File target = new File("downloaded_pads/" + padName);
        boolean inside;
        try {
            // The appended separator stops a sibling such as downloaded_pads2 from matching the
            // prefix.
            String rootPath = root.getCanonicalPath() + File.separator;
            inside = target.getCanonicalPath().startsWith(rootPath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the root.
            inside = false;
        }
        if (!inside) {
            throw new PadException("Invalid pad name: " + padName);
        }
    }

    private void clearDirectory(File padDir) {
        // Only the directory's direct entries are deleted. File.delete returns false for a
        // non-empty subdirectory, which is then logged and left in place.
        for (File entry : padDir.listFiles()) {
            if (!entry.delete()) {
                Log.w(PadDownloadService.class.getSimpleName(), "Failed to delete " + entry.getName());
            }
        }
    }

    public boolean containsPad(LocalPad pad) {
        // Pads are matched by id only, and the argument's id must not be null because equals is
        // called on it. The copy-on-write iterator walks a snapshot, so a removal by the worker
        // does not disturb this loop.
        for (LocalPad p : pads) {
            if (pad.getId().equals(p.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the queued entry of a download that has failed.
     */
    private void removePad(String padId) {
        // Removing while iterating is allowed because the copy-on-write iterator walks a snapshot;
        // break stops after the first matching entry.
        for (LocalPad p : pads) {
            if (padId.equals(p.getId())) {
                pads.remove(p);
                break;
            }
        }
    }

    /**
     * This returns the live list rather than a copy, so callers see later additions and removals,
     * and any change they make affects the service.
     */
    public List<LocalPad> getPads() {
        return pads;
    }

    /**
     * Binder that gives clients in the same process direct access to the service.
     */
    public class LocalBinder extends Binder {
        public PadDownloadService getService() {
            return PadDownloadService.this;
        }
    }

}
