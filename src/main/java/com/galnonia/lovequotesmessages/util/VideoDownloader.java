/*
 * Downloads a file from Firebase Storage into memory and hands the bytes to a BytesCallback, or
 * null when the download fails.
 */
package com.galnonia.lovequotesmessages.util;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class VideoDownloader {
    /**
     * Created when the class is first loaded, so Firebase must be initialized before any use of
     * this class.
     */
    private static FirebaseStorage storage = FirebaseStorage.getInstance();
    private static StorageReference storageRef = storage.getReference();

    public static void downloadRemoteVideo(String videoUrl, final BytesCallback callback) {
        AppUtils.log("getRemoteVideosFirebase+++++");

        // The argument is resolved as a path under the storage root.
        StorageReference videoRef = storageRef.child(videoUrl);
        // Largest download accepted: 1 MB
        long MAX_SIZE = 1024 * 1024;

        // A file larger than MAX_SIZE makes the task fail, and the callback then gets null; both
        // listeners run on the main thread.
        videoRef.getBytes(MAX_SIZE)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        AppUtils.log("onSuccess+++++");
                        callback.onBytesReady(bytes);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        AppUtils.log("onFailure+++++");
                        callback.onBytesReady(null);
                    }
                });
    }

}
