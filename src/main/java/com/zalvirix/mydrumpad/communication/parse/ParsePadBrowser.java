/*
 * Runs one pad search against the Parse Pad class and serves its results 15 at a time. The
 * constructor builds the query from the search term, sort orders, author and featured flag, then
 * counts the matches right away with a blocking call. next, previous and current move pageIndex,
 * set the skip to pageIndex times pageSize and run a blocking find. All three return the same pads
 * list, which is cleared and refilled on every load, so a list returned earlier changes with the
 * next load.
 */
package com.zalvirix.mydrumpad.communication.parse;

import android.util.Log;

import com.zalvirix.mydrumpad.communication.PadException;
import com.zalvirix.mydrumpad.communication.PadPageSource;
import com.zalvirix.mydrumpad.communication.SortOrder;
import com.zalvirix.mydrumpad.pad.LocalPad;
import com.zalvirix.mydrumpad.utils.PadMapper;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result container class. One instance of this class can handle once search request.
 */
class ParsePadBrowser implements PadPageSource {
    /**
     * Built once in the constructor and reused for every page; only its skip changes between
     * calls.
     */
    private final ParseQuery<ParsePad> query;
    private final int defaultPageSize = 15;
    private int pageSize = defaultPageSize;
    /**
     * -1 means no page has been loaded yet, so the first next loads the page at skip 0.
     */
    private int pageIndex = -1;
    /**
     * Counted once in the constructor and never refreshed, so pages are bounded by the match count
     * at that moment.
     */
    private int resultCount = 0;
    private List<LocalPad> pads = new ArrayList<>();

    public ParsePadBrowser(String author, String term, ArrayList<SortOrder> orders, boolean featuredOnly) throws PadException {
        // A null or empty term searches all pads. Otherwise a pad matches when its title, or its
        // uploader's displayName or username, matches term.
        if (term != null && !term.isEmpty()) {
            ParseQuery<ParsePad> titleQuery = ParseQuery.getQuery("Pad");
            // term is used as a regular expression with the i and m flags, so matching ignores
            // case and characters such as . or * keep their regex meaning.
            titleQuery.whereMatches("title", term, "im");

            ParseQuery<ParseUser> displayNameQuery = ParseUser.getQuery();
            displayNameQuery.whereMatches("displayName", term, "im");

            ParseQuery<ParseUser> usernameQuery = ParseUser.getQuery();
            usernameQuery.whereMatches("username", term, "im");

            List<ParseQuery<ParseUser>> userQueries = new ArrayList<>();
            userQueries.add(displayNameQuery);
            userQueries.add(usernameQuery);

            ParseQuery<ParseUser> userMatchQuery = ParseQuery.or(userQueries);

            ParseQuery<ParsePad> userQuery = ParseQuery.getQuery("Pad");
            // Selects pads whose User pointer points at one of the users matched above.
            userQuery.whereMatchesQuery("User", userMatchQuery);

            List<ParseQuery<ParsePad>> padQueries = new ArrayList<>();
            padQueries.add(titleQuery);
            padQueries.add(userQuery);
            query = ParseQuery.or(padQueries);
        } else {
            query = ParseQuery.getQuery("Pad");
        }

        // Sort keys are added in list order, so the first entry is the primary sort and later
        // entries break ties.
        for (SortOrder order : orders) {
            if (order.getDirection() == SortOrder.Order.ASCENDING) {
                query.addAscendingOrder(order.getValue());
            } else {
                query.addDescendingOrder(order.getValue());
            }
        }
        query.include("User");
        if (author != null) {
            query.whereEqualTo("User", ParseUser.createWithoutData(ParseUser.class, author));
        }
        if (featuredOnly) {
            query.whereEqualTo("featured", true);
        }
        // Pads marked by deletePad are hidden; whereNotEqualTo also keeps pads that have no
        // deleteRequested field.
        query.whereNotEqualTo("deleteRequested", true);
        query.setLimit(pageSize);

        try {
            // count runs synchronously, so building a browser needs the network and throws
            // PadException when the count fails.
            resultCount = query.count();
        } catch (ParseException e) {
            throw new PadException("Failed to get the number of results", e);
        }
    }

    @Override
    public List<LocalPad> next() throws PadException {
        Log.d("PadBrowser", ".next");

        try {
            // Moves forward while a next page holds results. With 40 results, pageIndex -1, 0 and 1
            // load skips 0, 15 and 30. At pageIndex 2, 45 < 40 fails and the last list is returned
            // again; with 30 results that happens at pageIndex 1.
            if ((pageIndex + 1) * pageSize < resultCount) {
                // pads is cleared and pageIndex is advanced before find runs. If find throws, the
                // list stays empty and pageIndex already points at the new page.
                pads.clear();
                pageIndex++;
                query.setSkip(pageIndex * pageSize);
                List<ParsePad> results = query.find();

                List<LocalPad> list = new ArrayList<>();
                for (ParsePad item : results) {
                    list.add(PadMapper.toLocalPad(item));
                }
                pads.addAll(list);
            }

            Log.d("PadBrowser", ".next <- Returning");
            return pads;
        } catch (ParseException e) {
            throw new PadException("Failed to retrieve drum pad list", e);
        }
    }

    @Override
    public List<LocalPad> previous() throws PadException {
        Log.d("PadBrowser", ".previous");

        try {
            // Moves back only from pageIndex 1 or higher. At pageIndex 2 the skip becomes 15; at 0
            // or -1 the current list is returned unchanged.
            if (pageIndex * pageSize > 0) {
                pads.clear();
                pageIndex--;
                query.setSkip(pageIndex * pageSize);
                List<ParsePad> results = query.find();

                List<LocalPad> list = new ArrayList<>();
                for (ParsePad item : results) {
                    list.add(PadMapper.toLocalPad(item));
                }
                pads.addAll(list);
            }

            Log.d("PadBrowser", ".previous <- Returning");
            return pads;
        } catch (ParseException e) {
            throw new PadException("Failed to retrieve drum pad list", e);
        }
    }

    @Override
    public List<LocalPad> current() throws PadException {
        Log.d("PadBrowser", ".current");

        try {
            // Reloads the page at pageIndex without moving it, once a page has been loaded and while
            // it holds results.
            if (pageIndex >= 0 && pageIndex * pageSize < resultCount) {
                pads.clear();
                query.setSkip(pageIndex * pageSize);
                List<ParsePad> results = query.find();

                List<LocalPad> list = new ArrayList<>();
                for (ParsePad item : results) {
                    list.add(PadMapper.toLocalPad(item));
                }
                pads.addAll(list);
            }

            Log.d("PadBrowser", ".previous <- Returning");
            return pads;
        } catch (ParseException e) {
            throw new PadException("Failed to retrieve drum pad list", e);
        }
    }
}
