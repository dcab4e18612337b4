/*
 * Checks on a background thread whether the camera file list held by a FileListManager is still
 * current. When it sends a message to the manager's handler, that message's what is the manager's
 * refreshType and its obj is TRUE if the list was reset or FALSE if loading continued. The thread
 * takes the shared camera device from Utility and restarts its stream protocol. When the manager's
 * fileCount is 1, it then asks the device for the last file and matches that file's name against
 * the path of connections entry 1. The manager's state is changed only through FileListManager's
 * static reset and loadMoreIfIdle.
 */
package app.cydatec;

import android.os.Message;
import android.support.v4.media.LogMessages;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

import app.camera.CameraDevice;
import device.DeviceApi;

public final class LastFileThread extends Thread {
    public final String sourceUrl;
    public final String saveDir;
    public final String saveName;
    public final FileListManager manager;
    /**
     * Set to 2 by the only constructor and passed unchanged to searchFiles.
     */
    public final int mode;

    @Override
    public final void run() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        // Restarts the device's stream protocol before any count check, whichever branch follows.
        cameraDevice.getStreamProtocol().reboot();
        StringBuilder countLog = new StringBuilder();
        countLog.append("examplecorp_fun getLastFile() nFileCount ");
        countLog.append(1);
        countLog.append(" mFileCount ");
        NumberLogLines.appendNumberAndLog(countLog, this.manager.fileCount, "FileListManager");
        Message lastmsg = this.manager.handler.obtainMessage();
        lastmsg.what = this.manager.refreshType;
        // Any fileCount other than 1, including 0, resets the manager and sends TRUE at the end of
        // run.
        if (this.manager.fileCount != 1) {
            g_2.l("FileListManager", "examplecorp_fun getLastFile() mFileCount != nFileCount ");
            lastmsg.obj = Boolean.TRUE;
            FileListManager.reset(this.manager);
        } else {
            ArrayList<FileItem> lastFileItemList = new ArrayList<>();
            if (this.manager.fileCount > 0) {
                StringBuilder countInfo = LogMessages.startMessage("examplecorp_fun getLastFile() mFileCount > 0 ");
                countInfo.append(this.manager.fileCount);
                g_2.l("FileListManager", countInfo.toString());
                DeviceApi streamProtocol = cameraDevice.getStreamProtocol();
                String str = cameraDevice.deviceIp;
                String sourceUrl = this.sourceUrl;
                String saveDir = this.saveDir;
                String saveName = this.saveName;
                // With fileCount 1 this is 0, so the search covers index 0 to 0 and fills
                // lastFileItemList with the last file.
                int lastIndex = this.manager.fileCount - 1;
                streamProtocol.searchFiles(str, sourceUrl, saveDir, saveName, lastIndex, lastIndex, lastFileItemList, this.mode);
                // Needs exactly one returned item and a connections list that holds entry 1;
                // otherwise only a log line is written.
                if (lastFileItemList.size() == 1 && this.manager.connections.size() > 1) {
                    // An .MP4 matches when the known path contains its name without the extension
                    if (!cameraDevice.isBigStream() && lastFileItemList.get(0).getFileName().endsWith(".MP4") && this.manager.connections.get(1).getFileItem().getFileHttpPath().contains(lastFileItemList.get(0).getFileName().substring(0, lastFileItemList.get(0).getFileName().length() - 3))) {
                        // Example: a returned name "VID0001.MP4" loses its last three characters
                        // and becomes "VID0001.", so a known path with that stem matches whatever
                        // its extension; in big-stream mode the full-name check below is used
                        // instead.
                        lastmsg.obj = Boolean.FALSE;
                        FileListManager.loadMoreIfIdle(this.manager, this.sourceUrl, this.saveDir, this.saveName);
                        // In this branch the message is sent before the log line.
                        this.manager.handler.sendMessage(lastmsg);
                        g_2.l("FileListManager", "examplecorp_fun getLastFile() for 1 ");
                    } else {
                        // If the last file on the camera still appears in the path at entry 1,
                        // loading continues; any other name means the list changed, and it is
                        // reset.
                        if (this.manager.connections.get(1).getFileItem().getFileHttpPath().contains(lastFileItemList.get(0).getFileName())) {
                            lastmsg.obj = Boolean.FALSE;
                            FileListManager.loadMoreIfIdle(this.manager, this.sourceUrl, this.saveDir, this.saveName);
                        } else {
                            lastmsg.obj = Boolean.TRUE;
                            FileListManager.reset(this.manager);
                        }
                        StringBuilder resultLog = LogMessages.startMessage("examplecorp_fun getLastFile() for 2 ");
                        resultLog.append(lastmsg.obj);
                        g_2.l("FileListManager", resultLog.toString());
                        this.manager.handler.sendMessage(lastmsg);
                        g_2.l("FileListManager", "examplecorp_fun getLastFile() 3 ");
                    }
                } else if (lastFileItemList.isEmpty()) {
                    // The camera lists no file any more (card removed or unreadable), so the list
                    // is stale.
                    lastmsg.obj = Boolean.TRUE;
                    FileListManager.reset(this.manager);
                    this.manager.handler.sendMessage(lastmsg);
                } else {
                    g_2.l("FileListManager", "examplecorp_fun getLastFile() 3 ");
                }
                // Returning here keeps the message from being sent a second time at the end of
                // run.
                return;
            } else {
                g_2.l("FileListManager", "examplecorp_fun getLastFile() 4 ");
                lastmsg.obj = Boolean.FALSE;
                FileListManager.loadMoreIfIdle(this.manager, this.sourceUrl, this.saveDir, this.saveName);
            }
        }
        // Branches that did not return above send their message here.
        this.manager.handler.sendMessage(lastmsg);
    }

    /**
     * Takes the manager whose state is checked, plus the three strings passed on to searchFiles
     * and loadMoreIfIdle.
     */
    public LastFileThread(FileListManager manager, String sourceUrl, String saveDir, String saveName) {
        this.manager = manager;
        this.sourceUrl = sourceUrl;
        this.saveDir = saveDir;
        this.saveName = saveName;
        this.mode = 2;
    }
}
