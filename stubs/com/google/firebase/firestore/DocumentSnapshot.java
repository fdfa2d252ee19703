// Stand-in for com.google.firebase.firestore.DocumentSnapshot: one document of the local JSON
// database (see FirebaseFirestore). toObject maps its fields onto the class's fields by name with
// Gson, then writes the document id into the String fields marked @DocumentId.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

public class DocumentSnapshot {
    private static final Gson GSON = new Gson();

    private final String id;
    final JsonObject data;

    DocumentSnapshot(String id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** The value at a field path (dots separate nested fields), or null when it is missing. */
    JsonElement field(String path) {
        JsonElement value = data;
        for (String name : path.split("\\.")) {
            if (value == null || !value.isJsonObject()) {
                return null;
            }
            value = value.getAsJsonObject().get(name);
        }
        return value;
    }

    /**
     * Gson sets fields directly, private ones too, and skips setters; the real mapper goes only
     * through setters and public fields.
     */
    public <T> T toObject(Class<T> valueType) {
        T object = GSON.fromJson(data, valueType);
        for (Class<?> type = valueType; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(DocumentId.class)) {
                    if (field.getType() != String.class) {
                        throw new RuntimeException("Field " + field.getName() + " is annotated with @DocumentId but is "
                                + field.getType().getSimpleName() + " instead of String.");
                    }
                    try {
                        field.setAccessible(true);
                        field.set(object, id);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return object;
    }
}
