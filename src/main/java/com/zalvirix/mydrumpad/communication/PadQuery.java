package com.zalvirix.mydrumpad.communication;

import java.util.ArrayList;

/**
 * A {@link PadQuery} specifies a query for drum pads.
 */
public abstract class PadQuery {
    /* The title to search for. */
    protected String title = null;
    /* The author to search for. */
    protected String author = null;
    /* Sort orders. */
    protected ArrayList<SortOrder> sortOrders = new ArrayList<SortOrder>();
    /* Flag whether the query has already been run */
    protected boolean loaded = false;

    /**
     * Specify a title to your query.
     *
     * @param title The title of a drum pad, might be empty
     */
    public void setTitle(String title) {
        // Null is the default and stays allowed; how null or empty values are matched is left to
        // execute().
        this.title = title;
    }

    /**
     * Specify an author to your query.
     *
     * @param author The user name who stamped the pad, might be empty
     */
    public void setAuthor(String author) {
        // Same rule as title: null or empty is stored as given.
        this.author = author;
    }

    /**
     * Add a sort order to your query.
     *
     * @param sortDirection Whether to sort ascending or descending
     * @param sortBy        The name of the field to sort by
     */
    public void addSort(SortOrder.Order sortDirection, String sortBy) {
        // Sort orders accumulate in call order; none can be removed and duplicates are kept.
        sortOrders.add(new SortOrder(sortDirection, sortBy));
    }

    /**
     * Execute the query and return a PadPageSource to get the results.
     *
     * @return A {@link PadPageSource}
     */
    public abstract PadPageSource execute() throws PadException;
}
