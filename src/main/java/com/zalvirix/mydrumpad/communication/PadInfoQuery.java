package com.zalvirix.mydrumpad.communication;

import java.util.ArrayList;

/**
 * A {@link PadInfoQuery} specifies a query for {@link PadInfo PadInfos}.
 */
public abstract class PadInfoQuery {
    /* Sort orders. */
    protected ArrayList<SortOrder> sortOrders = new ArrayList<SortOrder>();
    /* Category. */
    protected Category category;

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
     * Add a category to your query.
     *
     * @param category The category to search in
     */
    public void setCategory(Category category) {
        // Category stays null until set; a later call replaces the earlier value.
        this.category = category;
    }

    /**
     * Execute the query and return a PadInfoSource to get the results.
     *
     * @return A {@link PadInfoSource}
     */
    public abstract PadInfoSource execute() throws PadException;
}
