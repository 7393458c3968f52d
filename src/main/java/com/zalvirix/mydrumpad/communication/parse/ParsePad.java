/*
 * Typed accessors for the Parse "Pad" class, mapping its stored title, zip file, uploader,
 * counters and demo link to Java values, with fallbacks when the title or uploader is missing.
 */
package com.zalvirix.mydrumpad.communication.parse;

import android.net.Uri;

import com.zalvirix.mydrumpad.pad.PadUser;
import com.zalvirix.mydrumpad.utils.PadMapper;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Pad")
public class ParsePad extends ParseObject {

    private static final String TAG = ParsePad.class.getSimpleName();

    public String getId() {
        return getObjectId();
    }

    public String getTitle() {
        String title = getString("title");
        // A blank title falls back to the zip file name: the text after the last '-' and before
        // the last '.' is URL-decoded, so "x-My%20Kit.zip" becomes "My Kit". Without a '-', the
        // whole name is kept and decoded.
        if (null == title || title.trim().isEmpty()) {
            // no title so use file name instead
            title = getParseFile("zip").getName();
            int startIndex = title.lastIndexOf("-");
            int endIndex = title.lastIndexOf(".");
            if (startIndex != -1) {
                if (endIndex != -1) {
                    title = title.substring(startIndex + 1, endIndex);
                } else {
                    title = title.substring(startIndex + 1);
                }
            }
            title = Uri.decode(title);
        }

        return title;
    }

    public ParseUser getParseUser() {
        return getParseUser("User");
    }

    public PadUser getUser() {
        ParseUser user = getParseUser("User");
        return PadMapper.toPadUser(user);
    }

    public String getUploader() {
        ParseUser user = getParseUser("User");
        String userDetail;
        // The uploader is the displayName, then the username if that is empty, and "<Unknown>"
        // when no user is linked.
        if (null == user) {
            userDetail = "<Unknown>";
        } else {
            userDetail = user.getString("displayName");
            if (null == userDetail || userDetail.isEmpty()) {
                userDetail = user.getString("username");
            }
        }

        return userDetail;
    }

    public long getDownloadCount() {
        return getLong("downloads");
    }

    public String getDemoLink() {
        return getString("demoLink");
    }

    public void setTitle(String title) {
        // Whitespace-only strings are rejected as well as null, matching the blank check in
        // getTitle.
        if (null == title || title.trim().isEmpty()) {
            throw new IllegalArgumentException("title cannot be null");
        }
        put("title", title);
    }

    public long getNumberOfLikes() {
        return getLong("numOfLikes");
    }

    public long getNumberOfDislikes() {
        return getLong("numOfDislikes");
    }
}
