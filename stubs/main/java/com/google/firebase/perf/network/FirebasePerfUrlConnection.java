package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance's URL connection wrapper (firebase-perf is not served): the
 * connection is handed back unwrapped, so requests go out exactly as opened.
 */
public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
