/*
 * Static helpers that move media and files around Android storage: remapping internal paths onto
 * external storage, copying, downloading over HTTP through a temporary file, publishing photos and
 * videos to the shared gallery, zipping a folder, and splitting paths into name, base name,
 * extension and directory. The path helpers feed the others: copyWithPrefix builds its target with
 * getFileName, and downloadFile finds its folder with getFileDirectory. zipFiles walks a folder
 * through the recursive zipFile, which writes into the single ZipOutputStream it is handed. Most
 * failures are caught here and reported as null or false instead of being thrown.
 */
package com.selnelor.cameralib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.SettingItemsAndLog;

import app.cydatec.FileListCallback;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;

import time.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

    /**
     * Swaps the app's internal files directory for the external storage root wherever it appears
     * in absoluteAddress, so "<filesDir>/a.jpg" becomes "<externalRoot>/a.jpg". When external
     * storage is not mounted the prefix is replaced by an empty string, leaving "/a.jpg". A path
     * outside the files directory comes back unchanged, and null or empty input returns null.
     */
    public static String toExternalPath(Context context, String absoluteAddress) {
        if (TextUtils.isEmpty(absoluteAddress)) {
            return null;
        }

        String filePath = context.getFilesDir().getAbsolutePath();
        String externalPath;
        String externalStorageState = Environment.getExternalStorageState();
        // Prints the boolean and the raw state joined together, for example "truemounted".
        System.out.println(Environment.MEDIA_MOUNTED.equals(
            externalStorageState) + Environment.getExternalStorageState());

        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            externalPath = "";
        }

        return absoluteAddress.replace(filePath, externalPath);
    }


    /**
     * Copies oldPath to newPath, returning newPath on success and null on any failed step. newPath
     * must contain "/", because substring(0, -1) would throw before any check runs. The target's
     * parent directory is created first, then the source is checked, then an empty target is
     * created. An existing target is truncated and overwritten by the FileOutputStream.
     */
    public static String copyFile(String oldPath, String newPath) {
        String targetDir = newPath.substring(0, newPath.lastIndexOf("/"));
        File dirFile = new File(targetDir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            g_2.n("保存到手机", "copyFile:  创建目录失败 " + targetDir);
            return null;
        }

        File srcFile = new File(oldPath);
        if (!srcFile.isFile() || !srcFile.canRead()) {
            g_2.n("保存到手机", "copyFile:  oldFile not readable file.");
            return null;
        }

        File newFile = new File(newPath);
        if (!newFile.exists()) {
            boolean create = false;
            try {
                // An IOException here leaves create false, so it is handled like a refused
                // creation.
                create = newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!create) {
                g_2.n("保存到手机", "copyFile:  创建文件失败 " + newPath);
                return null;
            }
        }
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                g_2.n("保存到手机", "copyFile:  oldFile not exist.");
                return null;
            } else {
                if (!oldFile.isFile()) {
                    g_2.n("保存到手机", "copyFile:  oldFile not file.");
                    return null;
                }
                if (!oldFile.canRead()) {
                    g_2.n("保存到手机", "copyFile:  oldFile cannot read.");
                    return null;
                }
            }

            try (FileInputStream fileInputStream = new FileInputStream(oldPath);
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int byteRead;
                while (-1 != (byteRead = fileInputStream.read(buffer))) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileOutputStream.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newPath;
    }

    /**
     * Copies the file at path to prefix followed by its file name, for example "/x/app.log" with
     * prefix "/x/M_" gives "/x/M_app.log". Returns the new path, or null as copyFile does.
     */
    public static String copyWithPrefix(String path, String prefix) {
        // If path has no "/", getFileName returns null and the target becomes prefix followed by
        // the text "null".
        return copyFile(path, prefix + getFileName(path));
    }

    /**
     * Streams url into path + ".tmp" and renames it to path once the byte count matches
     * Content-Length. Returns true for a complete download and calls callback.onPathChanged(path).
     * Otherwise it returns false, reporting code 2 for a directory failure, 3 for a file-creation
     * failure, and 1 for an incomplete download or an exception. timeout is the read timeout in
     * milliseconds, while the connect timeout is fixed at 15 seconds. A null path or url returns
     * false before any connection is opened.
     */
    public static boolean downloadFile(String url, String path, FileListCallback callback, int timeout) {
        SettingItemsAndLog.logConcat("gps123 下载 ", url, "FileUtils");

        if (path == null) {
            return false;
        }
        if (url == null) {
            return false;
        }

        // For example, "/sd/a.bin" downloads into "/sd/a.bin.tmp", so a partial download never
        // occupies path itself.
        String tempFilePath = path + ".tmp";
        HttpURLConnection urlConnection = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            URL url2 = new URL(url);
            urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);

            // HttpURLConnection throws an IOException here for an HTTP error response, which lands
            // in the catch below.
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            File tempFile = new File(tempFilePath);
            // With no "/" in the path this is null, and new File(null) throws
            // NullPointerException, which the catch below reports.
            String fileDir = FileUtils.getFileDirectory(tempFilePath);
            File dirFile = new File(fileDir);

            if (!dirFile.exists() && !dirFile.mkdirs()) {
                if (callback != null) {
                    callback.onItemChanged(2, "gps123 创建目录失败 " + fileDir);
                }
                try {
                    inputStream.close();
                    urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
            // A temp file left by an earlier attempt is reused, and the FileOutputStream below
            // truncates it.
            if (!tempFile.exists() && !tempFile.createNewFile()) {
                if (callback != null) {
                    callback.onItemChanged(3, "gps123 创建文件失败 " + fileDir);
                }

                try {
                    inputStream.close();
                    urlConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                g_2.l("FileUtils", "gps123 创建临时文件 " + tempFilePath);
            }
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            outputStream = new BufferedOutputStream(fileOutputStream);
            byte[] buffer = new byte[1024];
            int length = 0;
            int total = 0;

            // This is -1 when the server sends no length. In that case progress is never reported
            // and completeness cannot be checked.
            int fileSize = urlConnection.getContentLength();
            g_2.l("FileUtils", "gps123 下载的文件大小 " + fileSize);

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
                outputStream.flush();

                total += length;
                if (callback != null && fileSize > 0) {
                    // For example, 512 of 2048 bytes gives a ratio of 0.25 and a degree of 25.
                    // onScroll receives the total size and that percentage.
                    float ratio = total * 1f / fileSize;
                    int degree = (int) (ratio * 100);
                    callback.onScroll(fileSize, degree);
                }
            }
            try {
                inputStream.close();
                outputStream.close();
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // A complete download is moved to the target path; otherwise the temporary file is dropped
            boolean complete = fileSize < 0 || total == fileSize;
            // An unknown length (fileSize < 0) counts as complete once the stream ends, while 2000
            // of 2048 bytes does not. After a successful rename the delete below finds no .tmp
            // file. For an incomplete download it removes the partial file.
            if (complete && !tempFile.renameTo(new File(path))) {
                g_2.l("FileUtils", tempFile.getAbsolutePath() + " renameTo failed");
            } else {
                tempFile.delete();
            }
            if (!complete) {
                if (callback != null) {
                    callback.onItemChanged(1, "gps123 下载不完整 " + total + "/" + fileSize);
                }
                return false;
            }

            if (callback != null) {
                callback.onPathChanged(path);
            }
            return true;
        } catch (Exception e) {
            g_2.l("FileUtils", "gps123 下载异常 " + e);
            if (callback != null) {
                callback.onItemChanged(1, "" + e);
            }
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;
    }


    /**
     * Publishes a copy of file to the shared gallery. A video goes under DCIM/<app name> when its
     * lower-cased name contains ".mp4" or ".mov", and anything else goes as a JPEG under
     * Pictures/<app name>. On Android 10 and later it inserts a MediaStore row marked pending,
     * writes through the returned Uri, then clears the flag. Earlier versions insert a row with an
     * explicit DATA path and broadcast a media scan. Images are decoded and re-encoded as JPEG at
     * quality 90, not copied byte for byte. If writing fails, the inserted row is deleted.
     */
    public static void insertGallery(File file, Context context) {
        g_2.l("FileUtils", "插入相册 insertGallery");

        if (!file.exists()) {
            g_2.n("FileUtils", "文件不存在，无法插入图库 " + file.getAbsolutePath());
            return;
        }

        // contains matches anywhere in the name, so "clip.mov.bak" is also treated as a video.
        boolean isVideo = file.getName().toLowerCase().contains(".MP4".toLowerCase()) ||
            file.getName().toLowerCase().contains(".mov".toLowerCase());
        String fileName = file.getName();

        String relativePath = isVideo ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES;
        relativePath += "/" + context.getString(R.string.aigz_app_name);

        ContentResolver mContentResolver = context.getContentResolver();
        Uri outUri = null;
        File outFile = null;

        ContentValues values = new ContentValues();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/jpeg");
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            // A pending item stays hidden from other apps until the update after the write sets
            // IS_PENDING back to 0.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            outUri = mContentResolver.insert(isVideo ? MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values);
        } else {
            String rootDir = Environment.getExternalStoragePublicDirectory(isVideo ?
                Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES).getAbsolutePath();
            File imgDir = new File(rootDir + "/" + context.getString(R.string.aigz_app_name));
            if (!imgDir.exists()) {
                imgDir.mkdir();
            }

            g_2.n("FileUtils", "插入路径" + imgDir.getAbsolutePath());
            // The extension is appended to the full name, so "a.jpg" is written as "a.jpg.jpg".
            outFile = new File(imgDir, fileName + (isVideo ? ".mp4" : ".jpg"));

            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/jpeg");
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
            outUri = context.getContentResolver().insert(
                isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI :
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        }

        try {
            if (isVideo) {
                try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(outUri, "w");
                     FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                     FileInputStream fileInputStream = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len = 0;
                    while ((len = fileInputStream.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, len);
                    }
                }
            } else {
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(outUri)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // decodeFile returns null for undecodable data. compress then throws
                    // NullPointerException, and the catch deletes the row.
                    Bitmap mBitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    mBitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (outUri != null) {
                mContentResolver.delete(outUri, null, null);
            }
            return;
        }

        // This step runs only after a successful write. It either publishes the pending row or
        // asks the scanner to index the new file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(outUri, values, null, null);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(outFile);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    public static void insertGallery28(File file, Context context) {
        g_2.l("FileUtils", "插入相册 insertGallery28");


        if (!file.exists()) {
            g_2.n("FileUtils", "文件不存在，无法插入图库 " + file.getAbsolutePath());
            return;
        }

        try {
            if (file.getName().toLowerCase().contains(".MP4".toLowerCase()) ||
                file.getName().toLowerCase().contains(".mov".toLowerCase())) {
                MediaScannerConnection msc = new MediaScannerConnection(context, null);
                g_2.l("FileUtils", "插入图库 视频文件" + file.getAbsolutePath());

                // connect() binds to the scanner service asynchronously, so scanFile runs only if
                // the connection is already up. The broadcast below requests a scan either way.
                msc.connect();
                if (msc.isConnected()) {
                    msc.scanFile(file.getPath(), "video/mp4");
                }
                msc.disconnect();
            } else {
                g_2.l("FileUtils", "插入图库 音频文件" + file.getAbsolutePath());

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            g_2.l("FileUtils", "插入图库 file://" + file.getAbsolutePath());

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
            context.sendBroadcast(intent);
        } catch (IllegalArgumentException e) {
            g_2.n("FileUtils", "插入图库错误，类型不匹配 " + file.getAbsolutePath());
            e.printStackTrace();
        }
    }

    /**
     * Writes a zip named zipFilePath followed by the current time as yyyyMMdd_HHmmss and ".zip",
     * and returns that name. A single file is stored at the archive root. For a folder, each child
     * goes at the root and subfolders keep their relative paths, but the folder itself gets no
     * entry. It returns null on IOException, or when the folder cannot be listed; in that case the
     * zip file already opened stays on disk.
     */
    public static String zipFiles(String srcFolderPath, String zipFilePath) {
        File folderToZip = null;
        ZipOutputStream zos = null;
        try {
            String zipFileName = zipFilePath + TimeUtil.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".zip";

            File file = new File(zipFileName);
            folderToZip = new File(srcFolderPath);
            zos = new ZipOutputStream(new FileOutputStream(file));
            if (folderToZip.isFile()) {
                zipFile(zos, folderToZip, "");
            } else {
                File[] entries = folderToZip.listFiles();
                if (entries != null) {
                    for (int i = 0; i < entries.length; i++) {
                        zipFile(zos, entries[i], "");
                    }
                } else {
                    g_2.n("FileUtils", "entries == null " + folderToZip.getAbsolutePath());
                    return null;
                }
            }
            // The finally block closes zos, which finishes the archive. A close failure is only
            // printed, so the path is still returned.
            return zipFileName;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zos != null) {
                    zos.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Converts backslashes to "/" and returns the text after the last "/", so "C:\\d\\a.jpg" gives
     * "a.jpg". A trailing "/" gives an empty string, and a name with no separator gives null.
     */
    public static String getFileName(String pathandname) {
        g_2.l("FileUtils", "从 pathandname 获取文件名 " + pathandname);

        pathandname = pathandname.replace("\\", "/");
        int start = pathandname.lastIndexOf("/");
        if (start != -1) {
            return pathandname.substring(start + 1, pathandname.length());
        } else {
            g_2.n("FileUtils", "文件名不包含 /");
            return null;
        }
    }

    /** The file name without directory and extension (see getFileNameWithoutExtension). */
    public static String getBaseName(String pathandname) {
        return getFileNameWithoutExtension(pathandname);
    }

    /**
     * Only "/" counts as a separator here. "/x/a.tar.gz" gives "a.tar". A dot that lies in a
     * directory, as in "/x.d/readme", is ignored, giving "readme". Empty input or a path without
     * "/" returns null.
     */
    public static String getFileNameWithoutExtension(String pathandname) {

        if (TextUtils.isEmpty(pathandname)) {
            return null;
        }

        int start = pathandname.lastIndexOf("/");
        int last = pathandname.lastIndexOf(".");
        if (start != -1) {
            // The name itself has no extension
            if (last <= start) {
                return pathandname.substring(start + 1);
            }
            return pathandname.substring(start + 1, last);
        } else {
            return null;
        }
    }

    /**
     * Returns the extension including its dot, so "/x/a.jpg" gives ".jpg". A dot inside a
     * directory name is also taken, so "/x.d/readme" gives ".d/readme". A path with no dot makes
     * substring(-1) throw StringIndexOutOfBoundsException.
     */
    public static String getFileExtension(String filePath) {
        int last = filePath.lastIndexOf(".");

        return filePath.substring(last);
    }

    /**
     * Returns everything before the last separator after converting backslashes, so
     * "/sd/a.bin.tmp" gives "/sd" and "/a" gives an empty string. Without a separator the result
     * is null.
     */
    public static String getFileDirectory(String filePath) {
        g_2.l("FileUtils", "从 filePath 获取文件目录 " + filePath);

        String newfilepath = filePath.replace("\\", "/");
        int last = newfilepath.lastIndexOf("/");
        if (last != -1) {
            return newfilepath.substring(0, last);
        } else {
            g_2.n("FileUtils", "文件名不包含 /");
            return null;
        }
    }


    /**
     * Adds file to zos under directory + its name, recursing into folders with the folder name
     * appended. For example, b.txt inside sub becomes "sub/b.txt". Folders get no entry of their
     * own, so an empty folder leaves nothing in the archive. An IOException is printed and the
     * remaining files continue into the same stream.
     */
    public static void zipFile(ZipOutputStream zos, File file, String directory) {
        FileInputStream fis = null;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    zipFile(zos, files[i], directory + file.getName() + "/");
                }
            } else {
                byte[] buf = new byte[1024 * 4];
                fis = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(directory + file.getName()));
                int len = 0;
                while ((len = fis.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
