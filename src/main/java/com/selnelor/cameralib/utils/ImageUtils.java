package com.selnelor.cameralib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.ContextProvider;

/** The album's disk cache of thumbnails: one JPEG per original file, named from its path. */
public final class ImageUtils {

    /** Folder of the cached thumbnails (the app's cache dir + "/thumbnail"). */
    public static String cacheDir = defaultCacheDir();

    private static String defaultCacheDir() {
        Context context = ContextProvider.get();
        return context == null ? "thumbnail" : new File(context.getCacheDir(), "thumbnail").getAbsolutePath();
    }

    /** Cache file name for an original path or URL: the MD5 of the path plus ".jpg". */
    public static String getThumbnailFileName(String originalFilePath) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(originalFilePath).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)) + ".jpg";
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(String.valueOf(originalFilePath).hashCode()) + ".jpg";
        }
    }

    /** The cached thumbnail of that name, or null when none was saved. */
    public static Bitmap loadBitmap(String thumbnailFileName) {
        File file = new File(cacheDir, thumbnailFileName);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** A file on the phone rather than a camera URL. */
    public static boolean isLocalPath(String path) {
        return path != null && !path.startsWith("http://") && !path.startsWith("https://");
    }
}
