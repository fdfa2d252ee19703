// Stand-in for com.google.firebase.firestore.FirebaseFirestore: the database is a local folder,
// named by the system property firebase.firestore.dir (default stubs/data/firestore, relative to
// the working directory), holding one file <collection>.json per collection: a JSON array of
// documents, each an object with a string "id" (the document id) and its fields. The property and
// the file are read at each Query.get(); a missing file is an empty collection.
package com.google.firebase.firestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseFirestore {
    private static final String DIR_PROPERTY = "firebase.firestore.dir";
    private static final String DEFAULT_DIR = "stubs/data/firestore";

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        // Nested paths are rejected here; the real method accepts any path with an odd number of
        // segments, such as a subcollection.
        if (collectionPath == null || collectionPath.isEmpty() || collectionPath.contains("/")) {
            throw new IllegalArgumentException("Invalid collection reference: " + collectionPath);
        }
        return new CollectionReference(this, collectionPath);
    }

    /** The documents of the collection, in file order. */
    List<QueryDocumentSnapshot> readCollection(String collection) throws IOException {
        File file = new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR), collection + ".json");
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        if (!file.isFile()) {
            return documents;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject data = element.getAsJsonObject().deepCopy();
                JsonElement id = data.remove("id");
                if (id == null || !id.isJsonPrimitive()) {
                    throw new IOException("A document in " + file + " has no string \"id\"");
                }
                documents.add(new QueryDocumentSnapshot(id.getAsString(), data));
            }
        } catch (IllegalStateException | com.google.gson.JsonParseException e) {
            throw new IOException("Not a JSON array of documents: " + file, e);
        }
        return documents;
    }
}
