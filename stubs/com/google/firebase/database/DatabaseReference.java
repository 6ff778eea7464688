/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in
 * the in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        this(database, new ArrayList<String>(), path);
    }

    DatabaseReference(FirebaseDatabase database, List<String> parent, String path) {
        super(database, join(parent, path), Integer.MAX_VALUE);
    }

    private static List<String> join(List<String> parent, String path) {
        List<String> segments = new ArrayList<>(parent);
        for (String segment : Arrays.asList(path.split("/"))) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path, path);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
