// Stand-in for com.google.firebase.storage.FirebaseStorage: the bucket is a local folder, named by
// the system property firebase.storage.dir (default stubs/data/storage, relative to the working
// directory); the property is read at each download, see StorageReference.getBytes.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("/");
    }
}
