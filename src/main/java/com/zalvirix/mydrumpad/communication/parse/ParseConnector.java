/*
 * Implements PadApi on top of a Parse backend. It uploads the current drum pad as a zip file plus
 * a Pad record, and it updates existing Pad records to report them, set a demo link, mark them for
 * deletion or rename them. Votes, pad details and comments go through Parse cloud functions, and
 * their string replies are parsed here into LocalPad, PadUser and ShareStamp objects. Results come
 * back only through the listener or callback passed in, because every network call runs in the
 * background or through saveEventually. Searches are not built here: createQuery and
 * createInfoQuery hand out filters whose execute method creates the paging browsers.
 */
package com.zalvirix.mydrumpad.communication.parse;

import android.net.Uri;
import android.util.Log;

import com.zalvirix.mydrumpad.crypto.Crypto;
import com.zalvirix.mydrumpad.communication.CommunicationException;
import com.zalvirix.mydrumpad.communication.ErrorCallback;
import com.zalvirix.mydrumpad.communication.ExceptionCallback;
import com.zalvirix.mydrumpad.communication.PadApi;
import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.communication.PadInfoQuery;
import com.zalvirix.mydrumpad.communication.PadListListener;
import com.zalvirix.mydrumpad.communication.PadQuery;
import com.zalvirix.mydrumpad.communication.PadUploadCallback;
import com.zalvirix.mydrumpad.communication.PadVoteListener;
import com.zalvirix.mydrumpad.communication.StatsListener;
import com.zalvirix.mydrumpad.pad.DrumPadManager;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadColorManager;
import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.social.ShareStamp;
import com.zalvirix.mydrumpad.utils.AesUtil;
import com.zalvirix.mydrumpad.utils.FormatException;
import com.zalvirix.mydrumpad.utils.HexUtils;
import com.zalvirix.mydrumpad.utils.ParamMap;
import com.zalvirix.mydrumpad.utils.ZipUtils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseConnector implements PadApi {
    private static final String TAG = "ParseConnector";

    static {
        // Registers both subclasses with the Parse SDK once, when this class is loaded, so
        // createWithoutData and queries can hand back these types; the ParsePad casts in deletePad
        // and renamePad rely on that.
        ParseObject.registerSubclass(ParsePad.class);
        ParseObject.registerSubclass(ParseSample.class);
    }

    /**
     * Uploads the current mix to the remote server with a specified name
     * @param name name of the mix pad
     */
    @Override
    public void uploadPad(String name, final PadUploadCallback callback) throws ZipUtils.ZipOperationException {
        // A ZipOperationException from building the zip reaches the caller directly; every later
        // failure is reported only through callback.onFailure.
        uploadZip(name, callback);
    }

    /**
     * Runs two background saves in a row: first the zip as a ParseFile, then a ParsePad record
     * that points at that file, the current user, the title, the size and the encrypted pad
     * colours. The callback may be null. When it is given and an upload starts, it gets progress
     * from the file upload and then one onSuccess or onFailure.
     */
    private void uploadZip(final String name, final PadUploadCallback callback) throws ZipUtils.ZipOperationException {
        Log.i(TAG, "Uploading");
        try {
            // When the zip data is null or empty, nothing is saved and the callback is never
            // called; the method just returns.
            final byte[] zipData = DrumPadManager.INSTANCE.generateZipData();
            if (zipData != null && zipData.length != 0) {
                // Uri.encode makes the title usable in a file name, so a title of my pad becomes
                // my%20pad.zip.
                final ParseFile file = new ParseFile(Uri.encode(name) + ".zip", zipData);
                // The record is built only inside this callback because it must reference the
                // file, and the file has to be saved first; e is null on success.
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            ParsePad pad = new ParsePad();
                            pad.put("zip", file);
                            pad.put("User", ParseUser.getCurrentUser());
                            pad.put("title", name);
                            // size stores the byte length of the zip, so a 2048 byte archive saves
                            // 2048.
                            pad.put("size", zipData.length);
                            int[] colors = PadColorManager.INSTANCE.getColors();
                            // Joins the colours with commas and no trailing separator, so colours
                            // {10, 20, 30} become the text 10,20,30.
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < colors.length; i++) {
                                if (i != 0) {
                                    builder.append("," + String.valueOf(colors[i]));
                                } else {
                                    builder.append(String.valueOf(colors[i]));
                                }
                            }
                            try {
                                Log.d(TAG, "Getting colors...");
                                // The joined text is turned into UTF-8 bytes, encrypted by
                                // Crypto.encrypt and hex encoded before it is stored under
                                // padColors.
                                pad.put("padColors",
                                        HexUtils.bytesToHex(Crypto.encrypt(builder.toString().getBytes("utf-8"))));
                            } catch (AesUtil.CryptoException | UnsupportedEncodingException ex) {
                                // If encryption or encoding fails, padColors is left out, but the
                                // record is still saved below.
                                Log.e(TAG, "Failed to send pad colors.", ex);
                            }
                            Log.d(TAG, "Sending pad");
                            // Once the file has uploaded, only the outcome of this second save
                            // decides between onSuccess and onFailure.
                            pad.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException saveError) {
                                    if (saveError == null) {
                                        Log.i(TAG, "Upload task done");
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    } else {
                                        Log.e(TAG, "Failed to upload", saveError);
                                        if (callback != null) {
                                            callback.onFailure(new PadException("Failed to upload", saveError));
                                        }
                                    }
                                }
                            });
                        } else {
                            // A failed file save ends the chain here, and no Pad record is
                            // created.
                            Log.e(TAG, "Failed to upload", e);
                            if (callback != null) {
                                callback.onFailure(new PadException("Failed to upload", e));
                            }
                        }
                    }
                }, new ProgressCallback() {
                    // Forwards each progress value of the file upload as an int; the record save
                    // reports no progress.
                    @Override
                    public void done(Integer percent) {
                        if (callback != null) {
                            callback.onProgress(percent.intValue());
                        }
                        Log.i(TAG, "uploadProgress:" + percent);
                    }
                });
            }
        } finally {
            // This runs as soon as uploadZip returns, which is before the background saves finish,
            // so this log line does not mark the end of the upload.
            Log.i(TAG, "-End-");
        }
    }

    @Override
    public PadQuery createQuery() {
        // Each call returns a new filter; its execute builds a ParsePadBrowser, which counts the
        // matching pads at once.
        return new ParsePadFilter();
    }

    @Override
    public void reportPad(LocalPad pad) {
        // createWithoutData only builds a reference from the pad id without fetching it.
        // saveEventually queues the change so it is sent when the server can be reached, and no
        // result is reported back.
        ParsePad parsePad = ParseObject.createWithoutData(ParsePad.class, pad.getId());
        parsePad.put("reported", 1);
        parsePad.saveEventually();
    }

    @Override
    public void saveDemoLink(LocalPad pad, String demoLink) {
        // Same pattern as reportPad: only demoLink is written, and the queued save reports
        // nothing.
        ParsePad parsePad = ParseObject.createWithoutData(ParsePad.class, pad.getId());
        parsePad.put("demoLink", demoLink);
        parsePad.saveEventually();
    }

    @Override
    public PadInfoQuery createInfoQuery() {
        // Each call returns a new ParseSampleFilter, whose execute builds a ParseSampleBrowser for
        // one category.
        return new ParseSampleFilter();
    }

    @Override
    public void likePad(String padId, final StatsListener listener) {
        ParseUser user = ParseUser.getCurrentUser();
        // Without a logged in user, the listener gets onRatingChanged(1) at once and no cloud call
        // is made.
        if (user == null) {
            Log.e(TAG, "User is not logged in");
            listener.onRatingChanged(1);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userId", user.getObjectId());
            params.put("padId", padId);
            // Calls the likePad cloud function with the user and pad ids. The ParseException is
            // passed along but never inspected, so only the result string decides what the
            // listener hears.
            ParseCloud.callFunctionInBackground("likePad", params, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
                    handleResult(result, e);
                }

                public void handleResult(String sampleInfoJsonString, ParseException e) {
                    Log.d(TAG, "Result:" + sampleInfoJsonString);
                    handleLikeResponse(listener, sampleInfoJsonString);
                }
            });
        }
    }

    /**
     * Turns the reply of the like and dislike cloud functions into listener calls. A comma
     * separated property list with integer values for likes, dislikes and likeStatus becomes one
     * onStatsUpdated call. A null reply, or one that cannot be parsed, becomes
     * onRatingChanged(101).
     */
    private void handleLikeResponse(final StatsListener listener, String result) {
        if (result != null) {
            try {
                ParamMap map = ParamMap.parse(result, ",");
                // The arguments go in the order likes, dislikes, likeStatus; a value that is not
                // an integer throws NumberFormatException, which is handled below.
                listener.onStatsUpdated(Integer.parseInt(map.get("likes")),
                        Integer.parseInt(map.get("dislikes")),
                        Integer.parseInt(map.get("likeStatus")));
            } catch (FormatException | NumberFormatException e) {
                Log.e(TAG, "Failed to transform server response to property list", e);
                listener.onRatingChanged(101);
            }
        } else {
            listener.onRatingChanged(101);
            Log.e(TAG, "Response is null");
        }
    }

    @Override
    public void dislikePad(String padId, final StatsListener listener) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            Log.e(TAG, "User is not logged in");
            listener.onRatingChanged(1);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userId", user.getObjectId());
            params.put("padId", padId);
            // The same flow as likePad, except that the cloud function is dislikePad.
            ParseCloud.callFunctionInBackground("dislikePad", params, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
                    handleResult(result, e);
                }

                public void handleResult(String sampleInfoJsonString, ParseException e) {
                    Log.d(TAG, "Result:" + sampleInfoJsonString);
                    handleLikeResponse(listener, sampleInfoJsonString);
                }
            });
        }
    }

    /**
     * Asks the getPadInfo cloud function for one pad. From the JSON reply it builds a LocalPad,
     * the list of comments, the number of comment pages and the current user's vote, and delivers
     * them all in a single onVoted call. A ParseException or JSONException goes to onError
     * instead.
     */
    @Override
    public void fetchPadInfo(String padId, final PadVoteListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("padId", padId);
        ParseCloud.callFunctionInBackground("getPadInfo", params, new FunctionCallback<String>() {
            @Override
            public void done(String sampleInfoJsonString, ParseException ex) {
                handleResult(sampleInfoJsonString, ex);
            }

            public void handleResult(String sampleInfoJsonString, ParseException ex) {
                // When listener is null, the reply is ignored entirely.
                if (listener != null) {
                    if (ex != null) {
                        listener.onError(ex);
                    } else {
                        if (sampleInfoJsonString != null) {
                            Log.d(TAG, "Result:" + sampleInfoJsonString);
                        }
                        try {
                            // title, objectId, uploader and uploaderComplete are required. If one
                            // is missing, getString or getJSONObject throws JSONException and the
                            // whole reply goes to onError.
                            JSONObject res = new JSONObject(sampleInfoJsonString);
                            JSONObject user = res.getJSONObject("uploader");
                            LocalPad pad = new LocalPad();
                            pad.setTitle(res.getString("title"));
                            pad.setId(res.getString("objectId"));
                            if (res.has("demoLink")) {
                                pad.setDemoLink(res.getString("demoLink"));
                            }
                            // The three counters arrive as strings and are parsed one by one. A
                            // value that is not a number, such as abc, is logged and stored as 0,
                            // while an absent key leaves that counter on the pad untouched.
                            if (res.has("numOfDislikes")) {
                                String dislikes = res.getString("numOfDislikes");
                                int dislikeCount = 0;
                                try {
                                    dislikeCount = Integer.parseInt(dislikes);
                                } catch (NumberFormatException ignored) {
                                    Log.w(TAG, "Failed to parse dislikes", null);
                                }
                                pad.setDislikes(dislikeCount);
                            }
                            if (res.has("numOfLikes")) {
                                String likes = res.getString("numOfLikes");
                                int likeCount = 0;
                                try {
                                    likeCount = Integer.parseInt(likes);
                                } catch (NumberFormatException e) {
                                    Log.w(TAG, "Failed to parse likes", e);
                                }
                                pad.setLikes(likeCount);
                            }
                            if (res.has("downloads")) {
                                String downloads = res.getString("downloads");
                                int downloadCount = 0;
                                try {
                                    downloadCount = Integer.parseInt(downloads);
                                } catch (NumberFormatException ignored) {
                                    Log.w(TAG, "Failed to parse downloads", null);
                                }
                                pad.setDownloadCount(downloadCount);
                            }
                            // Only the uploader's displayName is taken from this object; the full
                            // user comes from uploaderComplete below.
                            if (user.has("displayName")) {
                                pad.setUploader(user.getString("displayName"));
                            }

                            // likeStatus 1 maps to LIKED and -1 maps to DISLIKED; any other
                            // number, or no likeStatus at all, leaves NONE.
                            PadVoteListener.Vote userVote = PadVoteListener.Vote.NONE;
                            if (res.has("likeStatus")) {
                                switch (res.getInt("likeStatus")) {
                                    case 1:
                                        userVote = PadVoteListener.Vote.LIKED;
                                        break;

                                    case -1:
                                        userVote = PadVoteListener.Vote.DISLIKED;
                                        break;

                                    default:
                                        userVote = PadVoteListener.Vote.NONE;
                                        break;
                                }
                            }

                            List<ShareStamp> comments = new ArrayList<>();
                            // Each comment needs objectId, message and a commenter with objectId
                            // and displayName. One missing field throws JSONException and discards
                            // the whole reply, not just that comment.
                            if (res.has("comments")) {
                                JSONArray jsonComments = res.getJSONArray("comments");
                                for (int i = 0; i < jsonComments.length(); ++i) {
                                    JSONObject comment = jsonComments.getJSONObject(i);
                                    String stampId = comment.getString("objectId");
                                    String message = comment.getString("message");

                                    JSONObject jsonCommenter = comment.getJSONObject("commenter");
                                    String commenterId = jsonCommenter.getString("objectId");
                                    String commenterName = jsonCommenter.getString("displayName");

                                    PadUser commenter = new PadUser(commenterId);
                                    commenter.setDisplayName(commenterName);

                                    Calendar dateStamp = Calendar.getInstance();
                                    // The pattern quotes the trailing Z as a literal, so the Z
                                    // sets no zone; setting the format to GMT makes the parsed
                                    // time count as UTC.
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US);
                                    format.setTimeZone(new SimpleTimeZone(0, "GMT"));
                                    try {
                                        // A createdAt that does not fit the pattern drops only
                                        // this comment; the other comments are still kept.
                                        dateStamp.setTime(format.parse(comment.getString("createdAt")));

                                        ShareStamp item = new ShareStamp(stampId, message, commenter, dateStamp);
                                        comments.add(item);
                                    } catch (java.text.ParseException e) {
                                        Log.w(TAG, "Failed to parse comment", e);
                                    }
                                }
                            }
                            // numOfPages defaults to 0 when the reply has no such key.
                            int pageCount = 0;
                            if (res.has("numOfPages")) {
                                pageCount = res.getInt("numOfPages");
                            }
                            JSONObject uploader = res.getJSONObject("uploaderComplete");
                            // parseUser turns uploaderComplete into the pad's PadUser and may also
                            // throw JSONException.
                            pad.setUser(parseUser(uploader));
                            listener.onVoted(pad, comments, pageCount, userVote);
                        } catch (JSONException e) {
                            listener.onError(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a PadUser from a user JSON object. objectId and username are required and throw
     * JSONException when missing. picture and thumbnail are objects holding a url; they, email and
     * displayName are copied only when present.
     */
    private PadUser parseUser(JSONObject jsonUser) throws JSONException {
        String userId = jsonUser.getString("objectId");
        PadUser user = new PadUser(userId);
        if (jsonUser.has("picture")) {
            user.setPictureUrl(jsonUser.getJSONObject("picture").getString("url"));
        }
        if (jsonUser.has("thumbnail")) {
            user.setThumbnailUrl(jsonUser.getJSONObject("thumbnail").getString("url"));
        }
        if (jsonUser.has("email")) {
            user.setEmail(jsonUser.getString("email"));
        }
        if (jsonUser.has("displayName")) {
            user.setDisplayName(jsonUser.getString("displayName"));
        }
        user.setUsername(jsonUser.getString("username"));
        return user;
    }

    @Override
    public void sendComment(String padId, String message, final ErrorCallback callback) {
        ParseUser user = ParseUser.getCurrentUser();
        // Without a logged in user, the callback gets code 12 at once and nothing is sent.
        if (user == null) {
            Log.e(TAG, "User is not logged in");
            callback.onError(12, null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userId", user.getObjectId());
            params.put("padId", padId);
            params.put("message", message);
            // The result is reported through onError in both cases: 0 on success, 11 on failure.
            ParseCloud.callFunctionInBackground("sendComment", params, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
                    handleResult(result, e);
                }

                public void handleResult(String sampleInfoJsonString, ParseException e) {
                    if (callback != null) {
                        if (e != null) {
                            callback.onError(11, e);
                        } else {
                            callback.onError(0, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks the pad for deletion instead of deleting it: it sets deleteRequested to true, and
     * ParsePadBrowser's query leaves such pads out. The change is queued with saveEventually. Its
     * outcome reaches callback.onFailure in both cases: null on success, or a
     * CommunicationException wrapping the ParseException on failure.
     */
    @Override
    public void deletePad(String padId, final ExceptionCallback callback) {
        ParsePad parsePad = (ParsePad) ParseObject.createWithoutData("Pad", padId);
        ParseObject sample = ParseObject.createWithoutData("Pad", parsePad.getId());
        sample.put("deleteRequested", true);
        sample.saveEventually(
                new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (callback != null) {
                            CommunicationException ex = (e != null) ? new CommunicationException(e) : null;
                            callback.onFailure(ex);
                        }
                    }
                });
    }

    /**
     * Same flow as deletePad, but it writes the new title; callback.onFailure again receives null
     * when the save succeeds.
     */
    @Override
    public void renamePad(String padId, String title, final ExceptionCallback callback) {
        ParsePad parsePad = (ParsePad) ParseObject.createWithoutData("Pad", padId);
        ParseObject sample = ParseObject.createWithoutData("Pad", parsePad.getId());
        sample.put("title", title);
        sample.saveEventually(
                new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (callback != null) {
                            CommunicationException ex = (e != null) ? new CommunicationException(e) : null;
                            callback.onFailure(ex);
                        }
                    }
                });
    }

    /**
     * Parses each comment the same way as fetchPadInfo does. A missing required comment field
     * sends the JSONException to onError, while a bad createdAt drops only that comment.
     */
    @Override
    public void fetchComments(String padId, int pageIndex, final PadListListener callback) {
        Map<String, String> params = new HashMap<>();
        params.put("padId", padId);
        // The page index is sent as text, so page 2 goes out as the string 2.
        params.put("currentPage", String.valueOf(pageIndex));
        // Requests one page of comments. A failed call reaches the callback's onError.
        ParseCloud.callFunctionInBackground("getPadComments", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                handleResult(result, e);
            }

            public void handleResult(String sampleInfoJsonString, ParseException e) {
                // A non-null reply is parsed even if e is set. Nothing is called when callback is
                // null.
                if (sampleInfoJsonString != null) {
                    Log.d(TAG, sampleInfoJsonString);

                    if (callback != null) {
                        try {
                            JSONObject res = new JSONObject(sampleInfoJsonString);

                            List<ShareStamp> comments = new ArrayList<>();
                            if (res.has("comments")) {
                                JSONArray jsonComments = res.getJSONArray("comments");
                                for (int i = 0; i < jsonComments.length(); ++i) {
                                    JSONObject comment = jsonComments.getJSONObject(i);
                                    String stampId = comment.getString("objectId");
                                    String message = comment.getString("message");

                                    JSONObject jsonCommenter = comment.getJSONObject("commenter");
                                    String commenterId = jsonCommenter.getString("objectId");
                                    String commenterName = jsonCommenter.getString("displayName");

                                    PadUser commenter = new PadUser(commenterId);
                                    commenter.setDisplayName(commenterName);

                                    Calendar dateStamp = Calendar.getInstance();
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", java.util.Locale.US);
                                    format.setTimeZone(new SimpleTimeZone(0, "GMT"));
                                    try {
                                        dateStamp.setTime(format.parse(comment.getString("createdAt")));

                                        ShareStamp item = new ShareStamp(stampId, message, commenter, dateStamp);
                                        comments.add(item);
                                    } catch (java.text.ParseException e1) {
                                        Log.w(TAG, "Failed to parse comment", e1);
                                    }
                                }
                            }

                            // page defaults to -1 when the reply has no page key.
                            int currentPage = -1;
                            if (res.has("page")) {
                                currentPage = res.getInt("page");
                            }
                            callback.onPadsLoaded(comments, currentPage);
                        } catch (JSONException e1) {
                            callback.onError(e1);
                        }
                    }
                } else if (callback != null && e != null) {
                    // Reached only when the reply is null; if e is null too, the callback hears
                    // nothing.
                    callback.onError(e);
                }
            }
        });
    }
}
