/*
 * Reports storage space. getMemFree covers the internal data directory; the other methods cover
 * external storage, and only when it is mounted. The String methods format bytes through
 * Formatter.formatFileSize. The long methods return raw bytes, or 0 when external storage is not
 * mounted. When storage is not mounted, the String methods return a fixed literal instead.
 */
package com.solbetro.roprocam.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class SDCardUtil {
    @SuppressLint("NewApi")
    public static String getMemFree(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBytes = stat.getAvailableBytes();
        return Formatter.formatFileSize(context,
                availableBytes);
    }

    @SuppressLint("NewApi")
    public static String getSdFree(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Block size and count are int values widened into long variables, so the product is
            // computed in long. For example, 4096 × 1,000,000 = 4,096,000,000, which exceeds the
            // int range but fits here.
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            return Formatter.formatFileSize(context, blockSize * availCount);

        } else {
            // Not mounted: a fixed literal is returned in place of a formatted size.
            return "\u03b4\u05f0\ufffd\ufffd";
        }
    }

    @SuppressLint("NewApi")
    public static long getSdFree2(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Raw free bytes for callers that compare numbers rather than show text.
            return blockSize * availCount;

        } else {
            // Zero here cannot be told apart from a mounted card with no free space.
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public static String getSdUsed(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // Used space is block size times (total blocks minus available blocks). For example,
            // 4096 × (2,000,000 − 500,000) = 6,144,000,000 bytes.
            return Formatter.formatFileSize(context,
                    blockSize * (blockCount - availCount));
        } else {
            return "\u03b4\u05f0\ufffd\ufffd";
        }
    }

    @SuppressLint("NewApi")
    public static long getSdUsed2(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // The same used-space arithmetic as getSdUsed, returned as a raw byte count.
            return blockSize * (blockCount - availCount);
        } else {
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public static String getSdCount(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            // Total capacity is block size times total block count, formatted for display.
            return Formatter.formatFileSize(context, blockSize * blockCount);
        } else {
            return "\u03b4\u05f0\ufffd\ufffd";
        }
    }

}
