// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot: a document in a QuerySnapshot.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, JsonObject data) {
        super(id, data);
    }
}
