package com.zalvirix.login.bus;

/**
 * Posted on the bus by LoginUtil.logout while the Parse user is still signed in.
 */
public class LogoutEvent {
}
