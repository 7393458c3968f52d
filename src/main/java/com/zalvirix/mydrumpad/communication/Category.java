package com.zalvirix.mydrumpad.communication;

/**
 * A Category describes the main type of a drum pad.
 */
public enum Category {
    /** A hi-hat kit. */
    hihat,
    /** Bass drums  only. */
    bass,
    /** Tom drums only. */
    tom,
    /** Digital clapping. */
    clap,
    /** Snare drums only. */
    snare,
    /** Cymbals only. */
    cymbal,
    /** 'Other' instruments unclassified. */
    other
}
