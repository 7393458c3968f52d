package com.zalvirix.deeplinks;

/**
 * Thrown when an incoming intent carries no deep link.
 */
public class DeepLinkException extends Exception {
    public DeepLinkException(String message) {
        super(message);
    }
}
