/*
 * Stand-in for the fingerprint SDK's IDKitException (no registry serves the SDK).
 */
package com.bribetra.idkit;

public class IDKitException extends Exception {

    private static final long serialVersionUID = 1L;

    public IDKitException(String message) {
        super(message);
    }
}
