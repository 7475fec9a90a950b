/*
 * Stand-in for the fingerprint SDK's UserCollection (no registry serves the SDK): the user ids
 * that the last IDKit query put in it.
 */
package com.bribetra.idkit;

public class UserCollection {

    private int[] ids = new int[0];

    public int[] getIDs() {
        return ids;
    }

    void setIDs(int[] ids) {
        this.ids = ids;
    }
}
