/*
 * Stand-in for the fingerprint SDK's UserTags (no registry serves the SDK): a user's named tags.
 */
package com.bribetra.idkit;

import java.util.TreeMap;

public class UserTags extends TreeMap<String, String> {

    private static final long serialVersionUID = 1L;

    public UserTags() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
