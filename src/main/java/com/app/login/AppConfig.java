package com.app.login;

/**
 * The app's settings for LoginUtil.init; the login module reads none of its own yet.
 */
public class AppConfig {
}
