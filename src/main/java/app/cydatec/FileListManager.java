/*
 * Keeps the album state for files on the connected camera: a row list where file rows (view type
 * 0) are preceded by day-title rows (view type 1), a second row list photoConnections, and the
 * counters and timestamps shared with worker threads. RefreshFileListThread fills the first page,
 * loadAllFiles and loadMoreIfIdle start LoadAllFilesThread for the rest, and reset joins those
 * workers before clearing everything. The remaining methods walk the rows to select, collect or
 * delete files, using connections when the type argument is 2 and photoConnections otherwise. All
 * state is public fields that the worker threads write directly.
 */
package app.cydatec;

import android.os.Handler;
import android.text.TextUtils;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.album.AlbumActvity;
import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import sync.Locks;
import time.TimeUtil;

public final class FileListManager {

    /**
     * 获取数据
     */
    public CopyOnWriteArrayList<PathConnection> connections = new CopyOnWriteArrayList<>();
    /**
     * Target of the worker threads' list messages (what 7, 11 and 13).
     */
    public Handler handler;//回调
    /**
     * reset and deleteSelected cast this to AlbumActvity.AlbumCallbackImpl to reach the activity's
     * adapter.
     */
    public AlbumCallback callback;//调用activity
    /**
     * -1 means not yet known: RefreshFileListThread then calls reboot() and sets it to 1, and
     * loadAllFiles starts nothing unless it is above zero.
     */
    public int fileCount = -1;
    public CopyOnWriteArrayList<PathConnection> photoConnections = new CopyOnWriteArrayList<>();//照片barList
    public String currentPath = null;//当前路径
    public FileItem fileItem = null;//当前路径文件
    public boolean refreshing = false;
    /**
     * Kept so reset can join the loader before clearing rows.
     */
    public LoadAllFilesThread loadThread = null;
    /**
     * False while a LoadAllFilesThread is paging; loadMoreIfIdle only starts a loader while it is
     * true.
     */
    public boolean loadEnabled = true;
    /**
     * 需要刷新
     */
    public int refreshType = -1;
    /**
     * Number of day-title rows in connections; subtracting it from connections.size() gives the
     * row offset the paging maths sends to the camera.
     */
    public int headerCount = 0;
    public RefreshFileListThread refreshThread = null;
    /**
     * The day of this value decides whether the next file row needs a title row before it; workers
     * update it after each appended file.
     */
    public long lastTimeStamp = -1;// 上一次转换的时间戳
    /**
     * One id sequence for both file and title rows, handed out by nextPathId; reset leaves it
     * unchanged, so ids keep growing across reloads.
     */
    public int pathIdSeq;// id

    public interface AlbumCallback {
        void onItemDeleted(int position);
    }

    /**
     * Requires callback to be an AlbumActvity.AlbumCallbackImpl, since it is cast without a check;
     * leaves loadEnabled false and fileCount at -1, so the next RefreshFileListThread run takes
     * its unknown-count path.
     */
    public static void reset(FileListManager manager) {

        // Setting loadEnabled true first is the stop request LoadAllFilesThread checks after each
        // page.
        manager.loadEnabled = true;
        //等待线程结束
        try {
            // The joins block the caller until both workers finish, so no worker is still
            // appending when the rows are cleared below.
            if (manager.loadThread != null) manager.loadThread.join();
            if (manager.refreshThread != null) manager.refreshThread.join();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        manager.loadThread = null;
        manager.refreshThread = null;

        manager.loadEnabled = false;
        AlbumActvity activity = ((AlbumActvity.AlbumCallbackImpl) manager.callback).activity;
        // Drops cached bitmaps for 50 adapter positions starting at scrollFirstPosition before
        // their rows disappear.
        activity.fileAdapter.clearBitmaps(activity.scrollFirstPosition, 50);

        // connections and headerCount change together under Locks.LOCK.
        synchronized (Locks.LOCK) {
            manager.connections.clear();
            manager.headerCount = 0;
        }

        manager.fileCount = -1;
        manager.refreshing = false;
    }

    /**
     * Deletes the entries one level below each subdirectory of Utility.storageDir/dir, then the
     * subdirectories. Returns the bytes counted, or -1 when the base is null or dir cannot be
     * listed.
     */
    public static int deleteFilesAndGetSize(String dir) {
        File file = Utility.storageDir;
        if (file == null) {
            return -1;
        }

        final String camera0_path = file.getAbsolutePath() + "/" + dir;
        int nDeleteSize = 0;
        String[] extension = {""};
        File dirs = new File(camera0_path);
        // A null listing means the base path is missing or not a directory, which returns -1.
        String[] list2 = dirs.list(new ExtensionFilter());
        if (list2 == null) {
            return -1;
        }
        for (int j = 0; j < list2.length; j++) {
            File dirs2 = new File(camera0_path + "/" + list2[j]);
            // An empty suffix matches every name, so this filter, like the no-argument one above,
            // lists every entry.
            String[] list = dirs2.list(new ExtensionFilter(extension));
            // A null listing means this entry is not a listable directory, so it is deleted
            // directly without adding to the count.
            if (list == null) {
                if (dirs2.exists()) {
                    final boolean result = dirs2.delete();
                    if (!result) {
                        g_2.l("FileListManager", dirs2.getAbsolutePath() + " delete failed");
                    }
                }
                continue;
            }
            for (int i = 0; i < list.length; i++) {
                File file2 = new File(camera0_path + "/" + list2[j] + "/" + list[i]);
                if (file2.exists()) {
                    // The compound assignment narrows each long length to int, so totals past
                    // Integer.MAX_VALUE wrap. Example: files of 100 and 50 bytes under one
                    // subdirectory return 150.
                    nDeleteSize += file2.length();
                    boolean result = file2.delete();
                    if (!result) {
                        g_2.l("FileListManager", file2.getAbsolutePath() + " delete failed");
                    }
                }
            }
            // Deleting the subdirectory succeeds only once it is empty; entries nested deeper make
            // it fail, which is logged.
            if (dirs2.exists()) {
                final boolean result = dirs2.delete();
                if (!result) {
                    g_2.l("FileListManager", dirs2.getAbsolutePath() + " delete failed");
                }
            }
        }
        return nDeleteSize;
    }

    /**
     * File-name filter by case-insensitive suffix; the no-argument form accepts every name.
     */
    public static final class ExtensionFilter implements FilenameFilter {
        public String[] extension;
        public boolean all = true;

        public ExtensionFilter() {
        }

        public ExtensionFilter(String[] extension) {
            all = false;
            this.extension = extension;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (all) {
                return true;
            }
            // Any matching suffix accepts the name; an empty array rejects every name and an
            // empty-string suffix accepts every name.
            for (String ext : extension) {
                if (name.toLowerCase().endsWith(ext.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 删除选中的文件
     */
    public void deleteSelected(int nType) {
        // Type 2 only registers each selected file row's HTTP path with File.deleteOnExit, which
        // removes it when the VM exits; those rows stay in connections.
        if (nType == 2) {
            for (int i = connections.size() - 1; i >= 0; i--) {
                if (connections.get(i).getViewType() == 0 && connections.get(i).isbSelect()) {
                    File fileMp4 = new File(connections.get(i).getFileItem().getFileHttpPath());
                    fileMp4.deleteOnExit();
                }
            }
        } else {
            g_2.l("FileListManager", "mstrPhotoListFile.size() = " + photoConnections.size());
            // Walks backwards so remove(i) below only shifts rows already visited; a forward walk
            // would skip the row after each removal.
            for (int i = photoConnections.size() - 1; i >= 0; i--) {
                if (photoConnections.get(i).getViewType() == 0 && photoConnections.get(i).isbSelect()) {
                    File f = new File(photoConnections.get(i).getFileItem().getFileLocalPath());
                    if (f.exists()) {
                        boolean fD = f.delete();
                        if (!fD) {
                            g_2.l("FileListManager", f.getAbsolutePath() + " delete failed");
                        }
                    }
                    // The transcoded copy is deleted only for items flagged as needing
                    // transcoding.
                    if (photoConnections.get(i).getFileItem().isNeedTranscoding()) {
                        File transcodingfile = new File(photoConnections.get(i).getFileItem().getTranscodePath());
                        boolean fD = transcodingfile.delete();
                        if (!fD) {
                            g_2.l("FileListManager", f.getAbsolutePath() + "transcodeing delete failed");
                        }
                    }
                    String t = photoConnections.get(i).getFileItem().getThmPath();
                    if (!TextUtils.isEmpty(t)) {
                        File ft = new File(t);
                        if (ft.exists()) {
                            boolean fD = ft.delete();
                            if (!fD) {
                                g_2.l("FileListManager", ft.getAbsolutePath() + " delete failed");
                            }
                        }
                    }
                    // The adapter bitmap at the same index is cleared before the row is removed,
                    // while the positions still match.
                    if (callback != null) {
                        ((AlbumActvity.AlbumCallbackImpl) callback).activity.fileAdapter.clearBitmaps(i, 1);
                    }
                    photoConnections.remove(i);
                }
            }
        }
    }

    /**
     * Sorts strings in descending order, e.g. "b" before "a"; non-String arguments throw
     * ClassCastException.
     */
    public static final class ReverseStringComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            String str1 = (String) obj1;
            String str2 = (String) obj2;
            return str2.compareTo(str1);
        }
    }

    /**
     * 获取文件列表
     */
    public void loadAllFiles(String cameraTag, String dir, String fileType, int refreshType) {
        g_2.l("FileListManager", "oneflytech_fun getAllFileList() directory " + cameraTag + " " + dir);

        // Nothing loads while fileCount is zero or negative, as after reset; the started thread is
        // kept in loadThread for reset to join.
        if (fileCount > 0) {
            g_2.l("FileListManager", "123456 总大小 " + fileCount + " 标题数 " + headerCount);
            loadThread = new LoadAllFilesThread(this, cameraTag, dir, fileType, refreshType);
            loadThread.start();
        }
    }

    /**
     * 获取文件详细信息
     */
    public void loadFileInfo(final String strPath, FileItem fileItem) {
        g_2.l("FileListManager", "oneflytech_fun getFileInfo() strPath " + strPath);

        // Paths that are null or do not contain the camera's base URL are ignored, as is every
        // path while the base URL is null.
        if (strPath == null || Utility.cameraDevice.getBaseUrl() == null || !strPath.contains(Utility.cameraDevice.getBaseUrl())) {
            return;
        }

        // The worker reads the path and item back from these fields rather than from locals.
        currentPath = strPath;
        g_2.l("FileListManager", strPath);
        this.fileItem = fileItem;
        Thread getFileInfoThread = new Thread() {
            @Override
            public void run() {
                FileItem _fileItem = FileListManager.this.fileItem;
                g_2.l("FileListManager", "oneflytech_fun getFileInfoThread()");
                g_2.l("FileListManager", currentPath);

                Utility.cameraDevice.getStreamProtocol().getFileInfo(Utility.cameraDevice.deviceIp, currentPath, _fileItem);
            }
        };
        getFileInfoThread.start();
        try {
            // Joining makes the call synchronous: it returns only after getFileInfo has returned
            // on the worker thread, blocking the caller meanwhile.
            getFileInfoThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取动态图片路径
     */
    public ArrayList getImageItems(CopyOnWriteArrayList<PathConnection> mstrListFile) {

        g_2.l("FileListManager", "oneflytech_fun getImageUrl() fileType " + 2);

        ArrayList<FileItem> mstrJsonPath = new ArrayList<FileItem>();
        // Collects the FileItem of each file row (view type 0) in list order, skipping other rows;
        // an empty list gives an empty result.
        for (int i = 0; i < mstrListFile.size(); i++) {
            if (mstrListFile.get(i).getViewType() == 0) {
                g_2.l("FileListManager", " 查看视频2 " + mstrListFile.get(0).getFileItem().getTranscodePath());
                mstrJsonPath.add(mstrListFile.get(i).getFileItem());
            }
        }
        return mstrJsonPath;
    }

    /**
     * 获取选择的视频列表
     */
    public ArrayList getSelectedPaths(int bDVorPhoto, boolean bDelete, ArrayList<Integer> fileId) {
        g_2.l("FileListManager", "7345643 获取选中的视频或照片 getSelectPath() bDVorPhoto " + bDVorPhoto);
        ArrayList<FileItem> mstrJsonPath = new ArrayList<FileItem>();
        // For type 2 the result holds the title rows kept by the first pass, then every selected
        // row; selected rows are deselected as they are collected.
        if (bDVorPhoto == 2) {
            PathConnection currentTitle = null;
            for (int i = 0; i < connections.size(); i++) {
                // With bDelete, each title row is tentatively added with its id when fileId is
                // given, and becomes the current title for the file rows after it.
                if (bDelete && connections.get(i).getViewType() == 1) {
                    currentTitle = connections.get(i);
                    if (fileId != null) {
                        g_2.l("7345643", "添加 currentTitle.getnPathID() " + currentTitle.getnPathID());
                        mstrJsonPath.add(currentTitle.getFileItem());
                        fileId.add(currentTitle.getnPathID());
                    }
                } else if (connections.get(i).getViewType() == 0 && currentTitle != null) {
                    // An unselected file on the same day as the current title withdraws that title
                    // once, so a title stays only when every following file of its day is
                    // selected. Example: T1, F1 selected, F2 not, T2, F3 selected keeps only T2
                    // here.
                    if (!connections.get(i).isbSelect()) {
                        g_2.l("7345643", "getStrPath() " + connections.get(i).getFileItem().getFileHttpPath() + "   " +
                                connections.get(i).isbSelect() + "   " + currentTitle.getNameTime());
                        if (TimeUtil.isSameDay(currentTitle.getNameTime(), connections.get(i).getNameTime())) {
                            if (fileId != null) {
                                g_2.l("7345643", "删除 currentTitle.getnPathID() " + currentTitle.getnPathID());
                                fileId.remove(fileId.size() - 1);
                                mstrJsonPath.remove(mstrJsonPath.size() - 1);
                                currentTitle = null;
                            }
                        }
                    }
                }
            }
            // Every selected row, of any view type, is added with its id and deselected; the
            // example above ends as T2, F1, F3.
            for (int i = 0; i < connections.size(); i++) {
                if (connections.get(i).isbSelect()) {
                    mstrJsonPath.add(connections.get(i).getFileItem());
                    if (fileId != null) {
                        g_2.l("7345643", "添加删除视频 " + connections.get(i).getFileItem().getFileHttpPath() + " id " + connections.get(i).getnPathID());
                        fileId.add(connections.get(i).getnPathID());
                    }
                    connections.get(i).setbSelect(false);
                }
            }
        } else {
            // Photo rows get no title handling: each selected one is added with its id and
            // deselected.
            for (int i = 0; i < photoConnections.size(); i++) {
                if (photoConnections.get(i).isbSelect()) {
                    mstrJsonPath.add(photoConnections.get(i).getFileItem());
                    if (fileId != null) {
                        fileId.add(photoConnections.get(i).getnPathID());
                    }
                    photoConnections.get(i).setbSelect(false);
                }
            }
        }
        return mstrJsonPath;
    }

    /**
     * 全选或取消全选 DV文件
     *
     * @param bDVPhoto 标志视频和照片	2 代表视频 其他 照片
     * @param bSelect  true 代表选中 false 不选中
     * @return 选中数量
     */
    public int selectAll(int bDVPhoto, boolean bSelect, int nCheckState) {
        int nSelect = 0;
        if (connections.size() < 1 && bDVPhoto == 2) {
            g_2.l("FileListManager", "取消全选 mstrDVListFile.size() < 1");
            return 0;
        }
        if (bDVPhoto == 2) {
            for (int i = 0; i < connections.size() && connections.size() != 0; i++) {
                if (connections.get(i).getViewType() == 0) {
                    // Check state 3 sets the flag only on rows whose FileItem.exists() is false
                    // and counts only those; other check states set and count every file row.
                    if (nCheckState == 3) {
                        if (connections.get(i).getFileItem().exists() != true) {
                            connections.get(i).setbSelect(bSelect);
                        } else {
                            continue;
                        }
                    } else {
                        if (connections.size() > 0) {
                            connections.get(i).setbSelect(bSelect);
                        }
                    }
                    // Title rows are neither changed nor counted, so the return value counts file
                    // rows only.
                    nSelect++;
                }
            }
            g_2.l("FileListManager", "选择了 " + nSelect + " 个");
            return nSelect;
        } else {
            g_2.l("FileListManager", "取消全选 mstrPhotoListFile.size() = " + photoConnections.size());
            for (int i = 0; i < photoConnections.size(); i++) {
                if (photoConnections.get(i).getViewType() == 0) {
                    photoConnections.get(i).setbSelect(bSelect);
                    nSelect++;
                }
            }
            return nSelect;
        }
    }

    public static int incrementHeaderCount(FileListManager manager) {
        // Returns the value before incrementing; the worker threads ignore the result.
        return manager.headerCount++;
    }

    public static int nextPathId(FileListManager manager) {
        // Post-increment: with pathIdSeq at 7 this returns 7 and leaves 8, so ids stay unique
        // across title and file rows.
        return manager.pathIdSeq++;
    }

    /**
     * 还有未加载的文件且当前没有加载时继续加载
     */
    public static void loadMoreIfIdle(FileListManager manager, String cameraTag, String dir, String fileType) {
        // More rows load only while fewer rows than fileCount are present and no loader holds
        // loadEnabled false. Title rows are left out of the compared size.
        if (manager.fileCount > manager.connections.size() - manager.headerCount && manager.loadEnabled) {
            // Example: fileCount 50 with 23 rows of which 3 are titles compares 50 > 20 and starts
            // loading with refresh mode 2.
            manager.loadAllFiles(cameraTag, dir, fileType, 2);
        }
    }

    /**
     * 获取文件列表
     */
    public void refreshList(int refreshMode, String cameraTag, String dir, String type) {

        g_2.l("FileListManager", "refresh " + cameraTag + " " + dir);

        refreshType = refreshMode;

        g_2.l("FileListManager", "oneflytech_fun getLastFile() " + dir);

        // The method returns at once; the fetch runs on a LastFileThread given this manager,
        // cameraTag, dir and type.
        LastFileThread mThreadLastFile = new LastFileThread(this, cameraTag, dir, type);
        mThreadLastFile.start();
    }
}
