/*
 * Stand-in for the Firebase Realtime Database client: the data of one node of the JSON tree. Values
 * are mapped to classes by field name, the way the app's models are written, with Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final JsonElement mNode;

    DataSnapshot(JsonElement node) {
        this.mNode = node == null ? JsonNull.INSTANCE : node;
    }

    public long getChildrenCount() {
        if (mNode.isJsonObject()) {
            return mNode.getAsJsonObject().size();
        }
        if (mNode.isJsonArray()) {
            return mNode.getAsJsonArray().size();
        }
        return 0;
    }

    /** An object's values in the file's order, or an array's items. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mNode.isJsonObject()) {
            JsonObject object = mNode.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                children.add(new DataSnapshot(entry.getValue()));
            }
        } else if (mNode.isJsonArray()) {
            for (JsonElement item : mNode.getAsJsonArray()) {
                children.add(new DataSnapshot(item));
            }
        }
        return children;
    }

    /** The node as an instance of the class, or null when the node holds nothing. */
    public <T> T getValue(Class<T> valueType) {
        return GSON.fromJson(mNode, valueType);
    }
}
