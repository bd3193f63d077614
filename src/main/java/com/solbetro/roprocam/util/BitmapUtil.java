package com.solbetro.roprocam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of the camera's and the phone's pictures.
 */
public class BitmapUtil {

    /** The picture at this address, or null when it cannot be fetched or decoded. */
    public static Bitmap getHttpBitmap(String url) {
        return HttpUtils.getbitmap(url);
    }

    /** Saves the picture as a JPEG at this path, making its folder first. */
    public static boolean savePicture(Bitmap bitmap, String path) {
        File file = new File(path);
        // The path must include a folder, since its parent is created here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 90 is the JPEG quality. The stream is closed even when compress fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A width x height thumbnail of the image file, decoded at a reduced size; null if unreadable. */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, with no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Example: 4000x3000 to 200x150 gives min(20, 20) = 20, which the decoder rounds down to a
        // power of two, 16. An unreadable file reports -1 sizes, which gives 1.
        int scale = Math.max(1, Math.min(options.outWidth / Math.max(1, width), options.outHeight / Math.max(1, height)));
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // The decoded bitmap is recycled once the centre-cropped width x height copy is cut.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
