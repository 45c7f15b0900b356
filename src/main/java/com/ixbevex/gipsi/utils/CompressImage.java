/*
 * Compression runs in two stages. The file overload decodes only the bounds, picks a power-of-two
 * sample size, and decodes a subsampled bitmap. That bitmap goes to the Bitmap overload, which
 * scales it so its longest side is at most 1024 and encodes it as JPEG at quality 80 into base64.
 */
package com.ixbevex.gipsi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Scales an image down and returns it as raw base64 JPEG (no "data:" prefix, no line breaks);
 * callers prepend "data:image/jpeg;base64,".
 */
public class CompressImage {

    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /**
     * Returns null when the file cannot be decoded as an image.
     */
    public String compressAndConvertImageToBase64(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // The loop doubles the sample size while halving again would keep a side at 1024 or more.
        // For a 4000×3000 file it stops at 2, giving a 2000×1500 decode. An unreadable file
        // reports -1 sizes and keeps 1.
        while (options.outWidth / (sampleSize * 2) >= MAX_SIDE || options.outHeight / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        return compressAndConvertImageToBase64(bitmap);
    }

    public String compressAndConvertImageToBase64(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        Bitmap scaled = bitmap;
        if (longest > MAX_SIDE) {
            // The same ratio is used for both sides, keeping the aspect ratio. For 2000×1500 it is
            // 0.512, giving 1024×768.
            float ratio = (float) MAX_SIDE / longest;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
