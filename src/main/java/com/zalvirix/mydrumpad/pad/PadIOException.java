/*
 * IOException that carries a detail message together with its underlying cause.
 */
package com.zalvirix.mydrumpad.pad;

import java.io.IOException;

public class PadIOException extends IOException {
    public PadIOException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
