// Stand-in for com.google.firebase.firestore.CollectionReference: a Query over a whole collection
// of the local JSON database (see FirebaseFirestore).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection);
    }

    public String getId() {
        return collection;
    }
}
