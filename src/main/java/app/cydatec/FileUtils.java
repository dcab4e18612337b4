/*
 * Provides static file helpers that share no state: recursive deletion of a file or directory tree
 * with logging for each entry, a background HTTP download that streams a URL into a file and
 * reports progress, success or failure through a FileListCallback, and a rename that rejects empty
 * paths. deleteDir calls itself for subdirectories. downloadFile does all its work on a new
 * thread, so it returns before the transfer starts.
 */
package app.cydatec;

import android.support.v4.media.LogMessages;
import android.text.TextUtils;

import androidx.activity.StringsAndStates;

import com.blankj.utilcode.util.CloseUtils;
import com.bumptech.glide.manager.g_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件操作
 */
public final class FileUtils {

    /**
     * Deletes a plain file, or a directory depth-first, and returns true only if every entry and
     * the directory itself are gone.
     */
    public static boolean deleteDir(String str) {
        // A plain file is deleted directly, and its result is returned without any logging or
        // separator handling.
        if (new File(str).isFile()) {
            return new File(str).delete();
        }
        // Ensures a trailing separator before the directory checks, e.g. "/data/x" becomes
        // "/data/x/".
        if (!str.endsWith(File.separator)) {
            str = StringsAndStates.concat(str, File.separator);
        }
        boolean z = true;
        File file = new File(str);
        // A missing path also ends here, so asking to delete something that is already gone
        // returns false.
        if (!file.exists() || !file.isDirectory()) {
            g_2.n("log", "目录不存在 或 不是目录 " + str);
            return false;
        }
        File[] listFiles = file.listFiles();
        int index = 0;
        // Walks the entries in listing order and stops at the first failed delete; entries removed
        // before the failure stay removed, and the directory itself is left in place.
        while (true) {
            if (index < listFiles.length) {
                if (listFiles[index].isFile()) {
                    StringBuilder fileLog = LogMessages.startMessage("删除子文件 ");
                    fileLog.append(listFiles[index].getAbsolutePath());
                    g_2.l("log", fileLog.toString());
                    String absolutePath = listFiles[index].getAbsolutePath();
                    File file2 = new File(absolutePath);
                    // Rechecks the entry by its absolute path, so an entry that vanished or
                    // changed type since the listing counts as a failure.
                    if (!file2.isFile() || !file2.exists()) {
                        g_2.n("log", "文件是目录 或 文件不存在 " + absolutePath);
                        z = false;
                    } else {
                        g_2.l("log", "删除文件 " + absolutePath);
                        z = file2.delete();
                    }
                    if (!z) {
                        break;
                    }
                } else {
                    StringBuilder dirLog = LogMessages.startMessage("删除子目录 ");
                    dirLog.append(listFiles[index].getAbsolutePath());
                    g_2.l("log", dirLog.toString());
                    // For a subdirectory, the nested call appends its own separator, deletes the
                    // subdirectory's contents and then the subdirectory itself.
                    z = deleteDir(listFiles[index].getAbsolutePath());
                    if (!z) {
                        break;
                    }
                }
                index++;
            } else {
                break;
            }
        }
        if (!z) {
            return false;
        }
        // The directory is removed only after all its entries were deleted, because File.delete
        // fails on a non-empty directory.
        return file.delete();
    }

    /**
     * Starts a worker thread and returns at once; every FileListCallback method is called on that
     * worker thread, not on the caller's thread.
     */
    public static void downloadFile(final String url, final String saveDir, final String saveName, final FileListCallback fileListener) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Asking for identity encoding keeps the server from compressing the body, so
                    // getContentLength matches the bytes actually read and the percentage stays in
                    // range.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.connect();
                    // This is -1 when the server sends no length; then progress is never reported,
                    // but the file is still written.
                    int length = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    File file = new File(saveDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Joining with "/" and collapsing double slashes turns "/sdcard/dl/" plus
                    // "a.mp4" into "/sdcard/dl/a.mp4".
                    String file2 = (saveDir + "/" + saveName).replace("//", "/");
                    File file3 = new File(file2);
                    // An existing file with the same name is overwritten.
                    fileOutputStream = new FileOutputStream(file3);
                    byte[] bArr = new byte[1024];
                    int lastPercent = 0;
                    float downloaded = 0.0f;
                    while (true) {
                        int read = inputStream.read(bArr);
                        // read returns -1 at the end of the stream, which ends the loop.
                        if (read <= 0) {
                            break;
                        }
                        downloaded += read;
                        // Example: with length 2048, the first 1024-byte read gives 50.0, whose
                        // whole part 50 differs from 0, so onScroll(1024, 50.0) fires.
                        float f2 = (downloaded / length) * 100.0f;
                        int i2 = (int) f2;
                        // Report progress only when the whole percentage changes
                        if (length > 0 && lastPercent != i2) {
                            fileListener.onScroll(downloaded, f2);
                        }
                        fileOutputStream.write(bArr, 0, read);
                        lastPercent = i2;
                    }
                    fileOutputStream.close();
                    inputStream.close();
                    // Called only after both streams are closed, so the file at this path is
                    // complete.
                    fileListener.onPathChanged(file2);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Error codes: -1 for a malformed URL, passed with the exception message; -2
                    // for any I/O failure while connecting, reading or writing, passed with the
                    // exception's string form.
                    fileListener.onItemChanged(-1, e.getMessage());
                } catch (IOException e2) {
                    fileListener.onItemChanged(-2, e2.toString());
                    e2.printStackTrace();
                } finally {
                    // Closes the streams again quietly, which also covers a failure midway, then
                    // releases the connection.
                    CloseUtils.closeIOQuietly(fileOutputStream, inputStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    public static boolean renameFile(String str, String str2) {
        // A null or empty source or target returns false without touching the file system;
        // otherwise File.renameTo decides, and it can fail when moving across file systems.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (TextUtils.isEmpty(str2)) {
            return false;
        }
        return new File(str).renameTo(new File(str2));
    }

}
