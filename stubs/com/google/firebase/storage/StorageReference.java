// Stand-in for com.google.firebase.storage.StorageReference: a path in the bucket, which is the local
// folder named by the system property firebase.storage.dir (default stubs/data/storage). getBytes
// reads the file at that path; the Task fails with a StorageException when the file is missing,
// outside the folder, larger than the limit, or unreadable.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private static final String DIR_PROPERTY = "firebase.storage.dir";
    private static final String DEFAULT_DIR = "stubs/data/storage";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference at pathString below this one; empty segments (extra slashes) are dropped. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder childPath = new StringBuilder(path.equals("/") ? "" : path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append('/').append(segment);
            }
        }
        return new StorageReference(childPath.length() == 0 ? "/" : childPath.toString());
    }

    public String getPath() {
        return path;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try {
            File root = new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR)).getCanonicalFile();
            File file = new File(root, path.substring(1)).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                return Tasks.forException(new StorageException("Object does not exist at location: " + path, null));
            }
            if (file.length() > maxDownloadSizeBytes) {
                return Tasks.forException(new StorageException("The maximum allowed buffer size was exceeded: "
                        + file.length() + " > " + maxDownloadSizeBytes + " bytes at " + path, null));
            }
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(new StorageException("Could not read the object at " + path, e));
        }
    }
}
