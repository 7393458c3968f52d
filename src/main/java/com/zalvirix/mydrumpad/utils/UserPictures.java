package com.zalvirix.mydrumpad.utils;

import com.parse.ParseFile;
import com.parse.ParseUser;
import com.zalvirix.mydrumpad.pad.PadUser;

/**
 * Profile picture and name of a user, with the fallbacks the screens use.
 */
public final class UserPictures {

    private UserPictures() {
    }

    /**
     * The URL of the user's "picture" file, or null when there is none.
     */
    public static String getPictureUrl(ParseUser user) {
        ParseFile picture = user.getParseFile("picture");
        return picture != null ? picture.getUrl() : null;
    }

    /**
     * The picture, else the thumbnail, else null (also for a null user).
     */
    public static String resolvePictureUrl(PadUser user) {
        if (user == null) {
            return null;
        }
        return user.getPictureUrl() != null ? user.getPictureUrl() : user.getThumbnailUrl();
    }

    /**
     * The display name, or the username when the display name is null or empty; null for a null
     * user.
     */
    public static String getDisplayNameOrUsername(PadUser user) {
        if (user == null) {
            return null;
        }
        String displayName = user.getDisplayName();
        return displayName != null && !displayName.isEmpty() ? displayName : user.getUsername();
    }
}
