/*
 * Downloads every item in the activity's file list in turn over HTTP. Each item is written to a
 * ".TMP" file beside its local path and renamed into place only when the bytes received match the
 * reported length. Progress goes out through the activity's handler: what=4 carries the 1-based
 * item number before each item, what=5 carries a percentage during the transfer, and what=2
 * carries the success count and the total once all items are done without cancellation. The
 * activity's cancelled flag is polled after each chunk and after each item. errorLog is replaced
 * for each item, and the list is cleared when the run ends.
 */
package app.media;

import android.os.Message;

import androidx.activity.StringsAndFiles;
import androidx.fragment.app.SettingItemsAndLog;

import logging.FileLogger;

import com.bumptech.glide.manager.g_2;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.ui.dialog.DlgForProcessActivity;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Worker thread that reads and writes the activity's fileItems, handler, errorLog, cancelled and
 * downloadOption fields directly, so those must be set before start().
 */
public final class DownloadThread extends Thread {
    public final DlgForProcessActivity activity;

    public DownloadThread(DlgForProcessActivity dlgForProcessActivity) {
        this.activity = dlgForProcessActivity;
    }

    @Override
    public final void run() {
        String newPath;
        int nStatus;
        int nSuccessCount = 0;
        int nIndex = 0;
        // Runs through the items in order; nIndex also tells the end check whether the loop
        // finished or stopped early on cancel.
        while (nIndex < this.activity.fileItems.size()) {
            Message message = activity.handler.obtainMessage();
            message.what = 4;
            message.arg1 = nIndex + 1;
            activity.handler.sendMessage(message);
            FileItem action = activity.fileItems.get(nIndex);
            StringBuilder sb = new StringBuilder();
            sb.append("strpathFile = ");
            sb.append(action.getFileHttpPath());
            g_2.l("DlgForProcessActivity", sb.toString());
            // The item's GPS companion is fetched first, with 3000 as the last argument; the
            // call's result is not used, so the main download goes ahead either way.
            FileUtils.downloadFile(action.getVideoGpsHttpPath(), action.getVideoGpsLocalPath(), null, 3000);
            DlgForProcessActivity dlgForProcessActivity = activity;
            g_2.n("DlgForProcessActivity", "开始下载... " + action.getFileHttpPath());
            FileLogger.log("DlgForProcessActivity", "开始下载... " + action.getFileHttpPath(), "logUrl.txt");
            // The start time is taken after the GPS fetch, so the elapsed time logged at the end
            // covers only the main file.
            long currentTimeMillis = System.currentTimeMillis();
            // A fresh buffer per item means errorLog only ever describes the item currently being
            // processed.
            dlgForProcessActivity.errorLog = new StringBuffer();
            String fileLocalPath = action.getFileLocalPath();
            boolean flag = false;
            // Keeps the trailing slash; for example "/sdcard/DV/a.mp4" gives "/sdcard/DV/".
            String dirPath = fileLocalPath.substring(0, fileLocalPath.lastIndexOf("/") + 1);
            File file = new File(dirPath);
            // If the directory neither exists nor can be created, the item fails at once and no
            // connection is opened.
            if (file.exists() || file.mkdirs()) {
                SettingItemsAndLog.logConcat("LocalFileName = ", fileLocalPath, "DlgForProcessActivity");
                // Shows 1% as soon as the item starts, before any bytes arrive.
                Message startMessage = dlgForProcessActivity.handler.obtainMessage();
                startMessage.what = 5;
                startMessage.arg1 = 1;
                dlgForProcessActivity.handler.sendMessage(startMessage);
                int nFileLenght = 0;
                int nCount = 0;
                g_2.l("DlgForProcessActivity", "Downloading  " + action.getFileHttpPath());
                HttpURLConnection httpURLConnection = null;
                BufferedInputStream bufferedInputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                // the temporary download file; stays null if the connection could not be opened
                file = null;
                int nProcess = 0;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(action.getFileHttpPath()).openConnection();
                    // A stalled connect or read throws a SocketTimeoutException, which is an
                    // IOException and ends up in the catch below.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(16000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(false);
                    bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    // The temporary file is only created after the input stream opens, so a failed
                    // connection leaves file null and the item is recorded as "code 2".
                    file = new File(fileLocalPath + ".TMP");
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buffer = new byte[1024];
                    // getContentLength returns -1 when the server reports no length.
                    nFileLenght = httpURLConnection.getContentLength();
                    StringBuilder lengthLog = new StringBuilder();
                    lengthLog.append("nFileLenght = ");
                    lengthLog.append(nFileLenght);
                    g_2.l("DlgForProcessActivity", lengthLog.toString());
                    int nDownloadSize = 0;
                    while (true) {
                        nStatus = bufferedInputStream.read(buffer);
                        if (nStatus == -1) {
                            // With no reported length, the bytes actually received become the
                            // length at end of stream, so the completeness check after the loop
                            // passes.
                            if (nFileLenght < 0) {
                                nFileLenght = nProcess;
                            }
                            break;
                        }
                        nCount++;
                        bufferedOutputStream.write(buffer, 0, nStatus);
                        bufferedOutputStream.flush();
                        nProcess += nStatus;
                        System.currentTimeMillis();
                        // Example: 512000 of 1024000 bytes gives (512000 / 1024000) * 100 = 50;
                        // the cast truncates, so 1023 of 1024 bytes still reads 99.
                        int nPercent = (int) (((((float) nProcess) * 1.0f) / ((float) nFileLenght)) * 100.0f);
                        // only report when the percentage changes
                        if (nPercent != nDownloadSize) {
                            Message progressMessage = dlgForProcessActivity.handler.obtainMessage();
                            progressMessage.what = 5;
                            progressMessage.arg1 = nPercent;
                            dlgForProcessActivity.handler.sendMessage(progressMessage);
                            nDownloadSize = nPercent;
                        }
                        // Stops once the declared length is reached, even if the stream has not
                        // yet signalled its end.
                        if (nFileLenght >= 0 && nProcess >= nFileLenght) {
                            StringBuilder processLog = new StringBuilder();
                            processLog.append("nProcess = ");
                            processLog.append(nProcess);
                            g_2.l("DlgForProcessActivity", processLog.toString());
                            break;
                        } else if (dlgForProcessActivity.cancelled) {
                            StringBuilder undoLog = new StringBuilder();
                            undoLog.append("bUndoOperate = ");
                            undoLog.append(dlgForProcessActivity.cancelled);
                            g_2.l("DlgForProcessActivity", undoLog.toString());
                            break;
                        }
                    }
                } catch (MalformedURLException e) {
                    dlgForProcessActivity.errorLog.append(e.getMessage() + "\n");
                    e.printStackTrace();
                    g_2.n("DlgForProcessActivity", "下载失败:MalformedURLException");
                } catch (FileNotFoundException e) {
                    dlgForProcessActivity.errorLog.append(e.getMessage() + "\n");
                    e.printStackTrace();
                    g_2.n("DlgForProcessActivity", "FileNotFoundException");
                } catch (IOException e) {
                    dlgForProcessActivity.errorLog.append(e.getMessage() + "\n");
                    e.printStackTrace();
                    g_2.n("DlgForProcessActivity", "IOException");
                } finally {
                    try {
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                        if (bufferedOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        g_2.l("DlgForProcessActivity", "IOException close");
                    }
                }
                // There are three outcomes: the connection never opened (code 2), the transfer is
                // incomplete or empty (code 3, temporary file deleted), or the transfer is
                // complete (rename into place).
                if (file == null) {
                    dlgForProcessActivity.errorLog.append("code 2 \n");
                } else if (nProcess != nFileLenght || nFileLenght == 0) {
                    boolean exists = file.exists();
                    boolean bDeleteSuccess = true;
                    if (exists) {
                        bDeleteSuccess = file.delete();
                        if (!bDeleteSuccess) {
                            g_2.l("DlgForProcessActivity", file.getAbsolutePath() + " delete failed");
                        }
                    }
                    StringBuilder failLog = new StringBuilder();
                    failLog.append("nFileLenght:");
                    failLog.append(nFileLenght);
                    failLog.append(":imageFile.length():");
                    failLog.append(file.length());
                    failLog.append(":nProcess:");
                    failLog.append(nProcess);
                    g_2.l("DlgForProcessActivity", failLog.toString());
                    // The fields are, in order: the temporary file's length after the delete
                    // attempt, bytes received, expected length, whether the file existed, and
                    // whether it was deleted.
                    dlgForProcessActivity.errorLog.append("code 3 " + file.length() + " " + nProcess + " " + nFileLenght + " " + exists + " " + bDeleteSuccess + "\n");
                    g_2.l("DlgForProcessActivity", "下载失败 " + dlgForProcessActivity.errorLog.toString());
                } else {
                    // Option 2 keeps any existing target file and saves the new one under a
                    // numbered sibling name instead.
                    if (dlgForProcessActivity.downloadOption == 2) {
                        g_2.l("DlgForProcessActivity", "rename 重命名");
                        // Example: "/d/clip.mp4" gives the extension ".mp4" and the prefix
                        // "/d/clip_", so the candidates are "/d/clip_1.mp4", "/d/clip_2.mp4", and
                        // so on.
                        int lastIndexOf = fileLocalPath.lastIndexOf(".");
                        String extension = fileLocalPath.substring(lastIndexOf);
                        String basePath = fileLocalPath.substring(0, lastIndexOf);
                        String prefix = basePath + "_";
                        newPath = fileLocalPath;
                        // look for a free "_N" name when the target already exists
                        if (StringsAndFiles.fileExists(fileLocalPath)) {
                            int suffix = 1;
                            while (true) {
                                // Only suffixes 1 to 99 are tried; if all of them are taken,
                                // newPath is left at the "_99" name, which already exists.
                                if (suffix >= 100) {
                                    break;
                                }
                                StringBuilder candidate = new StringBuilder();
                                candidate.append(prefix);
                                candidate.append(suffix);
                                candidate.append(extension);
                                newPath = candidate.toString();
                                if (!StringsAndFiles.fileExists(newPath)) {
                                    break;
                                }
                                suffix++;
                            }
                        }
                        // This branch does no transcoding and no gallery insert; those happen only
                        // on the plain-rename path.
                        if (!file.renameTo(new File(newPath))) {
                            StringBuilder renameFailLog = new StringBuilder();
                            renameFailLog.append("rename");
                            renameFailLog.append(file.getAbsolutePath());
                            androidx.activity.LogLines.appendAndLog(renameFailLog, " failed", "DlgForProcessActivity");
                        } else {
                            StringBuilder renameLog = new StringBuilder();
                            renameLog.append("rename1");
                            renameLog.append(file.getAbsolutePath());
                            renameLog.append(" to ");
                            renameLog.append(newPath);
                            androidx.activity.LogLines.appendAndLog(renameLog, " success", "DlgForProcessActivity");
                        }
                    } else if (file.renameTo(new File(fileLocalPath))) {
                        StringBuilder renameSuccessLog = new StringBuilder();
                        renameSuccessLog.append("rename2");
                        renameSuccessLog.append(file.getAbsolutePath());
                        renameSuccessLog.append(" to ");
                        renameSuccessLog.append(fileLocalPath);
                        renameSuccessLog.append(" success");
                        g_2.l("DlgForProcessActivity", renameSuccessLog.toString());
                        // Transcoding reads the renamed file and writes to the transcode path; the
                        // listener receives the activity and both paths.
                        if (action.isNeedTranscoding()) {
                            g_2.l("DlgForProcessActivity", "需要转码 " + action.toString());
                            DlgForProcessActivity listenerActivity = dlgForProcessActivity;
                            String transcodePath = action.getTranscodePath();
                            g_2.l("DlgForProcessActivity", "转码 输出 " + transcodePath);
                            g_2.l("DlgForProcessActivity", "转码 输入 " + fileLocalPath);
                            FFmpegCmd.execute(FFmpegUtil.transformVideo(fileLocalPath, transcodePath), new TranscodeListener(listenerActivity, fileLocalPath, transcodePath));
                        } else {
                            g_2.l("DlgForProcessActivity", "不需要转码 " + action.toString());
                            dlgForProcessActivity.getApplicationContext();
                            // The file is added to the gallery only when the save-to-album setting
                            // is on.
                            if (SsidUtils.isSaveToAlbum()) {
                                FileUtils.insertGallery(new File(fileLocalPath), dlgForProcessActivity.getApplicationContext());
                            }
                        }
                    } else {
                        // A failed rename is only logged, and the item is still counted as a
                        // success because flag is set below regardless.
                        StringBuilder renameUnknownLog = new StringBuilder();
                        renameUnknownLog.append("rename ");
                        renameUnknownLog.append(file.getAbsolutePath());
                        androidx.activity.LogLines.appendAndLog(renameUnknownLog, "failed, unknow OP", "DlgForProcessActivity");
                    }
                    long endTimeMillis = System.currentTimeMillis();
                    StringBuilder timeLog = new StringBuilder();
                    timeLog.append("总耗时 ");
                    timeLog.append(endTimeMillis - currentTimeMillis);
                    timeLog.append(" 共读取 ");
                    timeLog.append(nCount);
                    timeLog.append(" 次");
                    g_2.l("DlgForProcessActivity", timeLog.toString());
                    g_2.n("DlgForProcessActivity", "下载结束 null");
                    flag = true;
                }
            } else {
                g_2.n("DlgForProcessActivity", "下载失败，原因：创建文件夹失败！" + dirPath);
            }
            g_2.l("DlgForProcessActivity", "bSuccess = " + flag);
            if (flag) {
                StringBuilder successLog = new StringBuilder();
                successLog.append("下载成功");
                successLog.append(action.getFileHttpPath());
                g_2.l("DlgForProcessActivity", successLog.toString());
                nSuccessCount++;
            }
            // Cancellation is checked after the increment, so cancelling during the last item
            // leaves nIndex equal to the size, and the cancelled test below then suppresses the
            // completion message.
            nIndex++;
            if (activity.cancelled) {
                break;
            }
        }
        if (nIndex == activity.fileItems.size() && !activity.cancelled) {
            Message doneMessage = activity.handler.obtainMessage();
            doneMessage.what = 2;
            doneMessage.arg1 = nSuccessCount;
            doneMessage.arg2 = activity.fileItems.size();
            activity.handler.sendMessage(doneMessage);
        }
        // The list is shared with the activity, so it is emptied here even after a cancel, and a
        // second run would download nothing.
        activity.fileItems.clear();
    }
}
