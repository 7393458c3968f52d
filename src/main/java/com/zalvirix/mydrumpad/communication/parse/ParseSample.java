/*
 * Exposes a Parse "Sample" record as a PadInfo, reading its title, author and file URL straight
 * from the stored fields.
 */
package com.zalvirix.mydrumpad.communication.parse;

import com.zalvirix.mydrumpad.communication.PadInfo;
import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Sample")
public class ParseSample extends ParseObject implements PadInfo {

    private static final String TAG = ParseSample.class.getSimpleName();

    @Override
    public String getId() {
        return getObjectId();
    }

    @Override
    public String getTitle() {
        return getString("title");
    }

    @Override
    public String getAuthor() {
        return getString("author");
    }

    @Override
    public String getUrl() {
        // This throws if the record has no file, since getParseFile then returns null.
        return getParseFile("file").getUrl();
    }
}
