/*
 * Checked exception with no message; loadPadSounds catches it from helper.loadPad.
 */
package com.zalvirix.mydrumpad.pad;

public class SampleTooLongException extends Exception {
}
