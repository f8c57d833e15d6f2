/*
 * Stand-in for the Firebase Realtime Database client: a path in the JSON tree of the file that
 * FirebaseDatabase.FILE_PROPERTY names.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    /** Listeners whose data is posted and not yet handed over; all run on the main looper. */
    private static final Set<ValueEventListener> sPending = new HashSet<>();

    private final String mPath;

    DatabaseReference(String path) {
        this.mPath = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    /**
     * Like the real client, the listener gets the node's data on the main looper after this call
     * has returned; an unreadable file is reported through onCancelled.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        sPending.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sPending.remove(listener)) {
                    return;
                }
                JsonElement node;
                try {
                    node = readNode();
                } catch (IOException | JsonParseException e) {
                    listener.onCancelled(new DatabaseError());
                    return;
                }
                listener.onDataChange(new DataSnapshot(node));
            }
        });
        return listener;
    }

    /** Like the real client, a removed listener is handed nothing more, not even data already posted. */
    public void removeEventListener(ValueEventListener listener) {
        sPending.remove(listener);
    }

    /** The node at this path, or JsonNull when the file or the node is missing. */
    private JsonElement readNode() throws IOException {
        String fileName = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
        if (fileName == null || !new File(fileName).isFile()) {
            return JsonNull.INSTANCE;
        }
        JsonElement node;
        try (Reader reader = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
            node = new JsonParser().parse(reader);
        }
        for (String key : mPath.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (node == null || !node.isJsonObject()) {
                return JsonNull.INSTANCE;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node == null ? JsonNull.INSTANCE : node;
    }
}
