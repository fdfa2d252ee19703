package com.galnonia.lovequotesmessages.util;

import com.google.firebase.storage.d_2;
import com.google.firebase.storage.i;

public class VideoDownloader {
    private static d_2 storage = d_2.d();
    private static i storageRef = storage.h();

    public static void downloadRemoteVideo(String videoUrl, final BytesCallback callback) {
        AppUtils.log("getRemoteVideosFirebase+++++");

        i videoRef = storageRef.e(videoUrl);
        // Largest download accepted: 1 MB
        long MAX_SIZE = 1024 * 1024;

        videoRef.j(MAX_SIZE)
                .h(new d.c.b.b.g.g_2<byte[]>() {
                    @Override
                    public void b(byte[] bytes) {
                        AppUtils.log("onSuccess+++++");
                        callback.onBytesReady(bytes);
                    }
                })
                .f(new d.c.b.b.g.f_2() {
                    @Override
                    public void e(Exception exception) {
                        AppUtils.log("onFailure+++++");
                        callback.onBytesReady(null);
                    }
                });
    }

}
