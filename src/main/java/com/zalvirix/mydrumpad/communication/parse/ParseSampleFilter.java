/*
 * Builds a ParseSampleBrowser from the inherited category and sortOrders; it counts matches at
 * once, so execute blocks on the network.
 */
package com.zalvirix.mydrumpad.communication.parse;

import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.communication.PadInfoQuery;
import com.zalvirix.mydrumpad.communication.PadInfoSource;

public class ParseSampleFilter extends PadInfoQuery {

    @Override
    public PadInfoSource execute() throws PadException {
        return new ParseSampleBrowser(category, sortOrders);
    }
}
