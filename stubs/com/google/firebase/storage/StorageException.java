// Stand-in for com.google.firebase.storage.StorageException: why a stand-in Storage download failed
// (object missing, too large, or unreadable).
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
