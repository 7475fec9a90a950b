/*
 * Stand-in for the fingerprint SDK's IDKit (no registry serves the SDK): users kept in memory,
 * looked up by id or by one tag, and matched when their templates are equal.
 */
package com.bribetra.idkit;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDKit {

    public enum TemplateFormat { ICS }

    public enum FingerPosition {
        UNKNOWN_FINGER, RIGHT_THUMB, RIGHT_INDEX, RIGHT_MIDDLE, RIGHT_RING, RIGHT_LITTLE,
        LEFT_THUMB, LEFT_INDEX, LEFT_MIDDLE, LEFT_RING, LEFT_LITTLE;

        public static FingerPosition toFingerprintPosition(int position) {
            return position > 0 && position < values().length ? values()[position] : UNKNOWN_FINGER;
        }
    }

    public static class SearchResult {

        public final int userID;

        SearchResult(int userID) {
            this.userID = userID;
        }
    }

    /** The one query form the callers send: SELECT USERID FROM TAG_CACHE WHERE TAG = value. */
    private static final Pattern TAG_QUERY =
            Pattern.compile("SELECT USERID FROM TAG_CACHE WHERE (\\w+) = (?:'((?:[^']|'')*)'|(\\S+))", Pattern.CASE_INSENSITIVE);

    private static final IDKit INSTANCE = new IDKit();

    private final Map<Integer, User> users = new ConcurrentSkipListMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public static void initModule() {
    }

    public static IDKit getInstance() {
        return INSTANCE;
    }

    public void connect(String database) {
    }

    public int registerUser(User user) throws IDKitException {
        int id = nextId.getAndIncrement();
        users.put(id, user);
        return id;
    }

    public User getUser(int id) throws IDKitException {
        User user = users.get(id);
        if (user == null) {
            throw new IDKitException("User not found: " + id);
        }
        return user;
    }

    public void removeUser(int id) throws IDKitException {
        if (users.remove(id) == null) {
            throw new IDKitException("User not found: " + id);
        }
    }

    public void getAllUserIDs(UserCollection collection) throws IDKitException {
        collection.setIDs(users.keySet().stream().mapToInt(Integer::intValue).toArray());
    }

    public void getUserIDsByQuery(UserCollection collection, String query) throws IDKitException {
        Matcher matcher = TAG_QUERY.matcher(query.trim());
        if (!matcher.matches()) {
            throw new IDKitException("Unsupported query: " + query);
        }
        String value = matcher.group(2) != null ? matcher.group(2).replace("''", "'") : matcher.group(3);
        collection.setIDs(users.entrySet().stream()
                .filter(e -> value.equals(e.getValue().getTags().get(matcher.group(1))))
                .mapToInt(Map.Entry::getKey).toArray());
    }

    /** Ids of the stored users whose template equals the probe's. */
    public SearchResult[] findUser(User probe) throws IDKitException {
        byte[] template = probe.exportUserTemplate(TemplateFormat.ICS);
        List<SearchResult> found = new ArrayList<>();
        for (Map.Entry<Integer, User> e : users.entrySet()) {
            if (e.getValue().hasFingerprint() && Arrays.equals(template, e.getValue().exportUserTemplate(TemplateFormat.ICS))) {
                found.add(new SearchResult(e.getKey()));
            }
        }
        return found.toArray(new SearchResult[0]);
    }

    /** Positions in the given array whose template bytes equal the probe's. */
    public SearchResult[] findUserInMemory(User probe, Pointer[] templates) throws IDKitException {
        byte[] template = probe.exportUserTemplate(TemplateFormat.ICS);
        List<SearchResult> found = new ArrayList<>();
        for (int i = 0; i < templates.length; i++) {
            Memory memory = (Memory) templates[i];
            if (Arrays.equals(template, memory.getByteArray(0, (int) memory.size()))) {
                found.add(new SearchResult(i));
            }
        }
        return found.toArray(new SearchResult[0]);
    }
}
