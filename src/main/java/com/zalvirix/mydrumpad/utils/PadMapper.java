/*
 * Copies fields from Parse records into new PadUser and LocalPad objects, one new object per call.
 * The mapper keeps no state of its own. The picture URL goes through UserPictures, so both places
 * read the same field.
 */
package com.zalvirix.mydrumpad.utils;

import com.parse.ParseUser;
import com.zalvirix.mydrumpad.communication.parse.ParsePad;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.pad.PadUser;

/**
 * Maps Parse objects to the app's pad and user types.
 */
public final class PadMapper {

    private PadMapper() {
    }

    /**
     * Null for a null user. The user's data must be fetched (for example by including "User").
     */
    public static PadUser toPadUser(ParseUser parseUser) {
        if (parseUser == null) {
            return null;
        }
        // The PadUser id is the Parse object id, so one Parse user always maps to the same id.
        PadUser user = new PadUser(parseUser.getObjectId());
        user.setUsername(parseUser.getUsername());
        user.setDisplayName(parseUser.getString("displayName"));
        user.setEmail(parseUser.getEmail());
        user.setPictureUrl(UserPictures.getPictureUrl(parseUser));
        // A missing thumbnail leaves the thumbnail URL unset. A missing picture comes back from
        // UserPictures as null.
        if (parseUser.getParseFile("thumbnail") != null) {
            user.setThumbnailUrl(parseUser.getParseFile("thumbnail").getUrl());
        }
        return user;
    }

    /**
     * Unlike toPadUser, this has no null check, so parsePad must not be null.
     */
    public static LocalPad toLocalPad(ParsePad parsePad) {
        LocalPad pad = new LocalPad();
        pad.setTitle(parsePad.getTitle());
        pad.setId(parsePad.getId());
        pad.setUploader(parsePad.getUploader());
        pad.setDemoLink(parsePad.getDemoLink());
        pad.setDownloadCount(parsePad.getDownloadCount());
        pad.setLikes((int) parsePad.getNumberOfLikes());
        pad.setDislikes((int) parsePad.getNumberOfDislikes());
        pad.setUser(parsePad.getUser());
        return pad;
    }
}
