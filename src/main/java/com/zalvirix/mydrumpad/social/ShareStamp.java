package com.zalvirix.mydrumpad.social;

import com.zalvirix.mydrumpad.pad.PadUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A comment on a pad: its text, who wrote it and when. A comment written here has no id until the
 * server stores it.
 */
public class ShareStamp {

    private final String id;
    private final String text;
    private final PadUser user;
    private final Calendar date;

    public ShareStamp(String id, String text, PadUser user, Calendar date) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.date = date;
    }

    public ShareStamp(String text, PadUser user, Calendar date) {
        this(null, text, user, date);
    }

    public PadUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String formatDate(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }
}
