/*
 * Pages through the files not yet held in the manager's connections list, asking the camera's
 * stream protocol for one page per pass and appending each file as a row, with a day-title row
 * before every change of day. It works directly on the manager's connections, headerCount,
 * lastTimeStamp, pathIdSeq and loadEnabled, the same state RefreshFileListThread fills for the
 * first page.
 */
package app.cydatec;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

import time.TimeUtil;

public final class LoadAllFilesThread extends Thread {

    public final FileListManager manager;
    public final String cameraTag;
    public final String directory;
    public final String subPath;
    public final int refreshMode;

    public LoadAllFilesThread(FileListManager manager, String cameraTag, String dir, String fileType, int refreshMode) {
        this.manager = manager;
        this.cameraTag = cameraTag;
        this.directory = dir;
        this.subPath = fileType;
        this.refreshMode = refreshMode;
    }

    @Override
    public void run() {

        // Remaining files are fileCount minus the non-title rows. Example: fileCount 50 and 23
        // rows with 3 titles give 50 - 23 + 3 = 30.
        int nCountIndex = manager.fileCount - manager.connections.size() + manager.headerCount;

        g_2.l("FileListManager", "123456: nCountIndex " + nCountIndex);

        // With nothing left it returns before loadEnabled is touched.
        if (nCountIndex <= 0) {
            return;
        }

        ArrayList<FileItem> nDVFileList = new ArrayList<FileItem>();

        // One pass per full page plus one for the remainder: 30 / 20 + 1 = 2 with a page size of
        // 20.
        int nCircle = nCountIndex / Utility.cameraDevice.getStreamProtocol().getPageSize() + 1;

        g_2.l("FileListManager", "123456: nStart " + nCircle);
        Utility.cameraDevice.getBaseUrl();
        Utility.cameraDevice.isBigStream();

        // Held false while paging so loadMoreIfIdle starts no second loader; reset() sets it true
        // to stop this one.
        manager.loadEnabled = false;
        while (nCircle > 0) {
            // The start index counts file rows only, so titles do not shift the camera's indexes;
            // in the example the first pass asks for 20 to 39.
            int nStart = manager.connections.size() - manager.headerCount;
            int nEnd;
            if (nCircle > 1) {
                nEnd = Utility.cameraDevice.getStreamProtocol().getPageSize() + manager.connections.size() - manager.headerCount - 1;
            } else {
                // The last pass asks only for the remainder: after a first page of 20, nCountIndex
                // is 10 and the inclusive range is 40 to 49.
                nEnd = manager.connections.size() + (nCountIndex % Utility.cameraDevice.getStreamProtocol().getPageSize()) - manager.headerCount - 1;
            }

            int nFileCount = Utility.cameraDevice.getStreamProtocol().searchFiles(
                    Utility.cameraDevice.deviceIp, cameraTag, directory, subPath, nStart, nEnd, nDVFileList, refreshMode);

            g_2.l("FileListManager", "123456 startPos = " + nStart + " endPos " + nEnd + " nFileCount " + nFileCount);

            // A failed or empty page stops paging but keeps the rows already appended.
            if (nFileCount < 1) {
                g_2.l("FileListManager", "getFileList is failed");
                break;
            }
            // Seeded from the page's first item only when no rows exist yet; otherwise it carries on from the last row.
            if (manager.connections.isEmpty()) {
                manager.lastTimeStamp = nDVFileList.get(0).getEndTimeStamp();
            }
            for (int n = 0; n < nFileCount; n++) {
                FileItem item = new FileItem();
                nDVFileList.get(n).copy(item);
                g_2.l("FileListManager", "getFileHttpPath1 " + item.getFileHttpPath());
                PathConnection con = new PathConnection();
                con.setFileItem(item);
                // The file takes its id before any title added for it, so that title's id is one
                // above the file it precedes.
                con.setnPathID(FileListManager.nextPathId(manager));
                con.setViewType(0);
                con.setNameTime(item.getEndTimeStamp());

                // A title row is inserted whenever this file's day differs from the previous
                // row's, and headerCount rises with it.
                if (!TimeUtil.isSameDay(manager.lastTimeStamp, con.getNameTime())) {
                    item = new FileItem();
                    item.setFileHttpPath("item_title");
                    PathConnection header = new PathConnection();
                    header.setViewType(1);
                    header.setFileItem(item);

                    header.setnPathID(FileListManager.nextPathId(manager));

                    header.setNameTime(con.getNameTime());

                    manager.connections.add(header);
                    FileListManager.incrementHeaderCount(manager);

                    g_2.l("111111", "getAllFileList 添加标题 SameDay " + TimeUtil.formatDate(con.getNameTime(), null) + " header " + con.getFileItem().getFileHttpPath());
                }

                manager.connections.add(con);

                manager.lastTimeStamp = con.getNameTime();
            }
            nDVFileList.clear();
            nCountIndex -= nFileCount;
            nCircle -= 1;
            // reset() 请求中止加载
            if (manager.loadEnabled) {
                // On a stop request every row is discarded, not only this run's, and the title
                // count goes back to 0.
                manager.connections.clear();
                manager.headerCount = 0;
                break;
            }
        }
        // Restored on each way out of the loop, so loadMoreIfIdle can start paging again.
        manager.loadEnabled = true;
    }

}
