/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
 * served here). It stands for the database server too: the whole database is a JSON tree read from
 * the local file that the system property firebase.database.file names.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    /** The system property that gives the path of the database's JSON file. */
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase sInstance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /** The data is a local file already, so there is nothing more to keep on disk. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
