/*
 * Holds one app-wide ad setting, an enabled flag that starts true.
 */
package com.zalvirix.mydrumpad.ad;

public enum  AdManager {

    INSTANCE;
    
    private boolean enabled = true;
}
