package com.solbetro.roprocam.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * Tells the phone's gallery about a video the app copied into the album.
 */
public class AlbumNotifyHelper {

    /**
     * Adds the video file to MediaStore with its creation time and duration (ms); from Android 10
     * on, where apps may not name the file of a MediaStore row, the media scanner adds it.
     */
    public static void insertVideoToMediaStore(Context context, String filePath, long createTime, long duration) {
        // From Android 10 on, createTime and duration are not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(context, new String[] {filePath}, new String[] {"video/mp4"}, null);
            return;
        }
        File file = new File(filePath);
        // A createTime of 0 means unknown, and the current time is used instead.
        if (createTime == 0) {
            createTime = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // MediaStore dates are in seconds while createTime is in ms: 1700000000123 becomes
        // 1700000000.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATA, filePath);
        // A missing file gives a size of 0.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
