/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): a child's
 * reference and the object stored there.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
