package com.zalvirix.mydrumpad.communication;

/**
 * A SortOrder denotes a field to sort by.
 */
public class SortOrder {

    /**
     * A simple enum to denote whether the targeted field is sorted ascending or descending
     */
    public static enum Order {ASCENDING, DESCENDING};

    /* The field to sort by */
    private String value = null;
    /* Whether to sort ascending or descending. */
    private Order direction;

    /**
     * Create a new sort order as described
     *
     * @param sortDirection Whether to sort ascending or descending
     * @param sortBy        The name of the field to sort by
     */
    public SortOrder(Order sortDirection, String sortBy) {
        // Neither argument is checked, so a null direction or field name is stored and returned as
        // given.
        direction = sortDirection;
        value = sortBy;
    }

    /**
     * Acquire the value of this SortOrder.
     *
     * @return The name of the field to sort by
     */
    public String getValue() {
        // There are no setters, so an instance never changes after construction.
        return value;
    }

    /**
     * Acquires the direction of this SortOrder.
     *
     * @return Whether sorting is ascending or descending
     */
    public Order getDirection() {
        return direction;
    }

}
