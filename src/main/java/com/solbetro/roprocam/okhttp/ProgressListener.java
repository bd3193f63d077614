/*
 * Receives the progress of a byte transfer: bytes so far, total bytes, and whether the transfer
 * has finished.
 */
package com.solbetro.roprocam.okhttp;

public interface ProgressListener {

    void onProgress(long progressBytes, long totalBytes, boolean done);

}
