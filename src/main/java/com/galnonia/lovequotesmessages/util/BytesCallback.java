/*
 * Single-method callback for a byte-array result; VideoDownloader passes null to it when a
 * download fails.
 */
package com.galnonia.lovequotesmessages.util;

public interface BytesCallback {
    void onBytesReady(byte[] bytes);
}
