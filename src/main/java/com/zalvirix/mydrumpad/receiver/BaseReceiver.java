/*
 * Declares an empty abstract BroadcastReceiver base type with no members of its own.
 */
package com.zalvirix.mydrumpad.receiver;

import android.content.BroadcastReceiver;

public abstract class BaseReceiver extends BroadcastReceiver {

}
