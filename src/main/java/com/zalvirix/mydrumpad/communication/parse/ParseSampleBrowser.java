/*
 * Runs one sample search on the Parse Sample class for a single category, using the given sort
 * orders. The constructor counts the matches right away with a blocking call and wraps a failure
 * in PadException. next and previous each clear the shared samples list, move pageIndex by one and
 * fill the list from the query's find results. Those results are ParseSample objects, handed out
 * as PadInfo.
 */
package com.zalvirix.mydrumpad.communication.parse;

import com.zalvirix.mydrumpad.communication.Category;
import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.communication.PadInfo;
import com.zalvirix.mydrumpad.communication.PadInfoSource;
import com.zalvirix.mydrumpad.communication.SortOrder;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result container class. One instance of this class can handle once search request.
 */
class ParseSampleBrowser implements PadInfoSource {
    private final ParseQuery<ParseSample> query;
    private int pageIndex = -1;
    private int resultCount = 0;
    private List<PadInfo> samples = new ArrayList<>();

    public ParseSampleBrowser(Category category, List<SortOrder> orders) throws PadException {
        query = ParseQuery.getQuery("Sample");
        for (SortOrder order : orders) {
            if (order.getDirection() == SortOrder.Order.ASCENDING) {
                query.orderByAscending(order.getValue());
            } else {
                query.orderByDescending(order.getValue());
            }
        }
        // The category is matched by its toString value.
        query.whereEqualTo("category", category.toString());

        try {
            resultCount = query.count();
        } catch (ParseException e) {
            throw new PadException("Failed to get the number of results", e);
        }
    }

    @Override
    public List<PadInfo> next() throws PadException {
        try {
            // The same list instance is returned on every call; if find throws, the list is left
            // empty.
            samples.clear();
            pageIndex++;

            List<ParseSample> results = query.find();
            samples.addAll(results);
            return samples;
        } catch (ParseException e) {
            throw new PadException("Failed to retrieve drum pad list", e);
        }
    }

    @Override
    public List<PadInfo> previous() throws PadException {
        try {
            samples.clear();
            pageIndex--;
            List<ParseSample> results = query.find();
            samples.addAll(results);
            return samples;
        } catch (ParseException e) {
            throw new PadException("Failed to retrieve drum pad list", e);
        }
    }
}
