/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
 * served here: one in-memory tree per process. Values are kept as the Java objects given to
 * setValue, children sort by key, and listeners hear of added and removed children on the main
 * thread (at once when the change is made there).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Node root = new Node();
    private final List<Listening> listenings = new ArrayList<>();
    private long lastPushKey;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static class Node {
        Object value;
        final TreeMap<String, Node> children = new TreeMap<>();
    }

    /** A listener on a query, with the keys it has been told about, in order. */
    private static class Listening {
        final Query query;
        final ChildEventListener listener;
        final List<String> keys = new ArrayList<>();

        Listening(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    /** Keys that sort in push order: the time in microseconds, never the same twice, as 19 digits. */
    synchronized String nextPushKey() {
        lastPushKey = Math.max(System.currentTimeMillis() * 1000, lastPushKey + 1);
        return String.format(Locale.ROOT, "%019d", lastPushKey);
    }

    /** Stores value at path (null removes it), then tells the listeners. */
    void write(List<String> path, Object value) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            store(path, value);
            for (Listening listening : listenings) {
                events.add(update(listening));
            }
        }
        deliver(events);
    }

    private void store(List<String> path, Object value) {
        Node node = root;
        for (int i = 0; i < path.size(); i++) {
            Node child = node.children.get(path.get(i));
            if (child == null) {
                if (value == null) {
                    node = null;
                    break;
                }
                child = new Node();
                node.children.put(path.get(i), child);
            }
            if (i == path.size() - 1 && value == null) {
                node.children.remove(path.get(i));
            }
            node.value = null;
            node = child;
        }
        if (value != null) {
            node.value = value;
            node.children.clear();
        } else if (path.isEmpty()) {
            root.children.clear();
        }
    }

    void listen(Query query, ChildEventListener listener) {
        Listening listening = new Listening(query, listener);
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            listenings.add(listening);
            events.add(update(listening));
        }
        deliver(events);
    }

    private static void deliver(final List<Runnable> events) {
        Runnable all = new Runnable() {
            @Override
            public void run() {
                for (Runnable event : events) {
                    event.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            all.run();
        } else {
            new Handler(Looper.getMainLooper()).post(all);
        }
    }

    synchronized void stopListening(Query query, ChildEventListener listener) {
        for (int i = listenings.size() - 1; i >= 0; i--) {
            if (listenings.get(i).listener == listener && listenings.get(i).query.path.equals(query.path)) {
                listenings.remove(i);
            }
        }
    }

    private Node find(List<String> path) {
        Node node = root;
        for (String segment : path) {
            node = node == null ? null : node.children.get(segment);
        }
        return node;
    }

    /** Compares the children the query now selects with those the listener knows: the events telling the difference. */
    private Runnable update(final Listening listening) {
        Node node = find(listening.query.path);
        List<String> now = new ArrayList<>();
        if (node != null) {
            now.addAll(node.children.keySet());
        }
        if (now.size() > listening.query.limit) {
            now = new ArrayList<>(now.subList(now.size() - listening.query.limit, now.size()));
        }
        final List<DataSnapshot> removed = new ArrayList<>();
        for (String key : listening.keys) {
            if (!now.contains(key)) {
                removed.add(new DataSnapshot(new DatabaseReference(this, listening.query.path, key), null));
            }
        }
        final List<DataSnapshot> added = new ArrayList<>();
        final List<String> previous = new ArrayList<>();
        for (int i = 0; i < now.size(); i++) {
            String key = now.get(i);
            if (!listening.keys.contains(key)) {
                added.add(new DataSnapshot(new DatabaseReference(this, listening.query.path, key), node.children.get(key).value));
                previous.add(i == 0 ? null : now.get(i - 1));
            }
        }
        listening.keys.clear();
        listening.keys.addAll(now);
        return new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!listenings.contains(listening)) {
                        return;
                    }
                }
                for (DataSnapshot snapshot : removed) {
                    listening.listener.onChildRemoved(snapshot);
                }
                for (int i = 0; i < added.size(); i++) {
                    listening.listener.onChildAdded(added.get(i), previous.get(i));
                }
            }
        };
    }
}
