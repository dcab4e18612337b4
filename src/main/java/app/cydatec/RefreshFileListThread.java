/*
 * Fetches the first page of files for a camera directory into the manager's connections list,
 * putting a day-title row before the first file and before each change of day, then posts the list
 * to the manager's handler. It reads and writes the manager's fileCount, connections, headerCount,
 * lastTimeStamp and pathIdSeq directly. When fileCount exceeds one page it continues through
 * loadAllFiles; when nothing comes back it posts the list without new file rows, adding a
 * view-type-2 row first unless the refresh mode is 3.
 */
package app.cydatec;

import android.os.Message;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

import time.TimeUtil;

public final class RefreshFileListThread extends Thread {

    public final FileListManager fileListManager;
    public final String cameraTag;
    public final String directory;
    public final String subPath;
    public final int refreshMode;

    public RefreshFileListThread(FileListManager fileListManager, String cameraTag, String dir, String fileType, int refreshMode) {
        this.fileListManager = fileListManager;
        this.cameraTag = cameraTag;
        this.directory = dir;
        this.subPath = fileType;
        this.refreshMode = refreshMode;
    }

    @Override
    public void run() {
        int nLastFile;

        // An unknown count (-1 after reset) triggers the protocol's reboot() and sets fileCount to
        // 1 before the first fetch.
        if (fileListManager.fileCount < 0) {
            Utility.cameraDevice.getStreamProtocol().reboot();
            fileListManager.fileCount = 1;

            g_2.l("FileListManager", " mFileCount = " + fileListManager.fileCount +
                    " currentCameraTag = " + cameraTag + " " + directory);

            if (fileListManager.fileCount <= 0) {
                if (fileListManager.connections == null || fileListManager.connections.size() < 1) {
                    PathConnection para2 = new PathConnection();
                    para2.setViewType(2);
                    fileListManager.connections.add(para2);
                }
                if (fileListManager.handler != null) {
                    int what;
                    if (refreshMode != 3) {
                        what = 7;
                    } else {
                        what = 13;
                    }
                    Message msg = fileListManager.handler.obtainMessage();
                    msg.what = what;
                    msg.obj = fileListManager.connections;
                    fileListManager.handler.sendMessage(msg);
                }
                g_2.n("FileListManager", "文件数(getDirFileCount())小于等于0，不刷新");
                return;
            }
        }
        ArrayList<FileItem> mstrListFile = new ArrayList<FileItem>();
        // nStart is the full row count, titles included; on a cleared list it is 0.
        int nStart = fileListManager.connections.size();
        g_2.l("FileListManager", "nStart = " + nStart + ", strDVListFile.size() = " + fileListManager.connections.size() + ", mFileCount = " + fileListManager.fileCount);
        int nEnd;
        // The end index is inclusive and capped to one page: with page size 20 and an empty list,
        // fileCount 50 gives 0 to 19 and fileCount 8 gives 0 to 7.
        if ((fileListManager.fileCount - fileListManager.connections.size() - 1) >= Utility.cameraDevice.getStreamProtocol().getPageSize()) {
            nEnd = Utility.cameraDevice.getStreamProtocol().getPageSize() - 1;
        } else {
            nEnd = fileListManager.fileCount - fileListManager.connections.size() - 1;
        }
        nLastFile = Utility.cameraDevice.getStreamProtocol().searchFiles(
                Utility.cameraDevice.deviceIp, cameraTag, directory, subPath, nStart, nEnd, mstrListFile, refreshMode);

        // A -1 result or an empty list takes the no-files branch below.
        if (nLastFile != -1 && mstrListFile.size() > 0) {

            g_2.l("FileListManager", "nFileCount = " + nLastFile);

            FileItem item = new FileItem();
            item.setFileHttpPath("item_title");
            PathConnection connection = new PathConnection();
            connection.setnPathID(FileListManager.nextPathId(fileListManager));
            // The first title takes the first file's timestamp, and seeding lastTimeStamp with it
            // keeps the first file from getting a second title.
            connection.setNameTime(mstrListFile.get(0).getEndTimeStamp());
            connection.setViewType(1);
            connection.setFileItem(item);
            fileListManager.connections.add(connection);
            FileListManager.incrementHeaderCount(fileListManager);

            g_2.l("111111", "getImageUrl 添加标题 k == 0 " + TimeUtil.formatDate(connection.getNameTime(), null));

            fileListManager.lastTimeStamp = connection.getNameTime();
            // nLastFile is used as the count of entries searchFiles put into mstrListFile.
            for (int k = 0; k < nLastFile; k++) {
                FileItem item2 = new FileItem();
                mstrListFile.get(k).copy(item2);
                g_2.l("FileListManager",
                        "getFileHttpPath2 " + item2.getFileHttpPath() + " strListFile.get(n).getFileHttpPath() " + mstrListFile.get(k).toString());
                PathConnection connection2 = new PathConnection();
                connection2.setFileItem(item2);
                // As in LoadAllFilesThread, the file takes its id before the title that may
                // precede it.
                connection2.setnPathID(FileListManager.nextPathId(fileListManager));
                connection2.setViewType(0);
                connection2.setNameTime(item2.getEndTimeStamp());

                if (!TimeUtil.isSameDay(fileListManager.lastTimeStamp, connection2.getNameTime())) {
                    PathConnection para = new PathConnection();
                    para.setViewType(1);
                    // Every later title row shares the first title's FileItem instance.
                    para.setFileItem(item);
                    para.setnPathID(FileListManager.nextPathId(fileListManager));
                    para.setNameTime(connection2.getNameTime());
                    fileListManager.connections.add(para);
                    FileListManager.incrementHeaderCount(fileListManager);
                    g_2.l("111111", "getImageUrl 添加标题 k == 0 " + TimeUtil.formatDate(para.getNameTime(), null));
                }
                fileListManager.connections.add(connection2);

                fileListManager.lastTimeStamp = connection2.getNameTime();
            }

            // Without a handler nothing is posted and no further pages are requested.
            if (fileListManager.handler != null) {
                g_2.l("FileListManager", "2475245 刷新界面");
                Message msg = fileListManager.handler.obtainMessage();
                // Mode 3 posts what 13 with the fetched count in arg1, other modes post what 7;
                // both carry the live connections list itself.
                if (refreshMode == 3) {
                    msg.what = 13;
                    msg.arg1 = mstrListFile.size();
                } else {
                    msg.what = 7;
                }
                msg.obj = fileListManager.connections;
                fileListManager.handler.sendMessage(msg);
                // Files beyond the first page are fetched through loadAllFiles, which starts
                // LoadAllFilesThread only while fileCount is above zero.
                if (fileListManager.fileCount > Utility.cameraDevice.getStreamProtocol().getPageSize()) {
                    fileListManager.loadAllFiles(cameraTag, directory, subPath, refreshMode);
                }
            }
        } else {
            // Outside mode 3 a view-type-2 row marks the empty result before what 7 is posted.
            if (refreshMode != 3) {
                PathConnection para2 = new PathConnection();
                para2.setViewType(2);
                fileListManager.connections.add(para2);

                if (fileListManager.handler != null) {
                    Message msg = fileListManager.handler.obtainMessage();
                    msg.what = 7;
                    msg.obj = fileListManager.connections;
                    fileListManager.handler.sendMessage(msg);
                }
            } else {
                // Mode 3 posts what 13 with arg1 set to the number of entries returned, possibly
                // 0.
                Message msg = fileListManager.handler.obtainMessage();
                msg.what = 13;
                msg.arg1 = mstrListFile.size();
                msg.obj = fileListManager.connections;
                fileListManager.handler.sendMessage(msg);
            }
        }
        mstrListFile.clear();
    }
}
