/*
 * Builds a ParsePadBrowser from the inherited author, title and sortOrders, and passes the
 * inherited loaded flag as featuredOnly.
 */
package com.zalvirix.mydrumpad.communication.parse;

import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.communication.PadPageSource;
import com.zalvirix.mydrumpad.communication.PadQuery;

public class ParsePadFilter extends PadQuery {

    @Override
    public PadPageSource execute() throws PadException {
        return new ParsePadBrowser(author, title, sortOrders, loaded);
    }
}
