/*
 * Binds a RecyclerView of PathConnection rows, drawing time-header rows and thumbnail rows, and
 * fetches missing thumbnails in the background. ItemViewHolder.bindData tags each row with its
 * file path and calls loadThumbnail when the ImageLoader holds no bitmap and isScrolling is false.
 * loadThumbnail skips paths already held by a task, maps http paths to their thumbnail path, and
 * starts a ThumbnailTask. Each task fetches or extracts the thumbnail into the cache path from
 * WifiThumbnailPaths, then posts to its Handler, which adds the row view to the loader's
 * pendingViews and starts its decode timer. Locks.lock is shared by loadThumbnail, clearBitmaps
 * and getItemId.
 */
package app.album.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.NumberedStrings;
import androidx.activity.WarningLogLines;
import androidx.activity.StringsAndFiles;
import androidx.appcompat.widget.WifiThumbnailPaths;
import androidx.fragment.app.SettingItemsAndLog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.frank.ffmpeg.FFmpegCmd;
import com.frank.ffmpeg.util.FFmpegUtil;
import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.PreferenceUtils;
import com.selnelor.cameralib.utils.Utility;

import logging.FileLogger;
import app.cydatec.ImageLoader;
import device.HeartbeatManager;
import listener.ItemClickListener;
import request.RequestRecorder;
import sync.Locks;
import time.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class ThumbnailAdapter extends BaseListAdapter<PathConnection> {
    /**
     * Used for resources, the thumbnail get-type preference and the header title format, both on
     * the UI thread and inside doInBackground.
     */
    public Context context;
    /**
     * Bitmaps keyed by original file path; its pendingViews set and timer are written by the task
     * handler and cleared by cancelAllTasks.
     */
    public ImageLoader bitmapCache;
    /**
     * Maps a thumbnail URL or path to its local cache file path, used as the download target and
     * as the pictureView image_url tag.
     */
    public WifiThumbnailPaths localPathResolver;
    /**
     * Raw set of ThumbnailTask objects: a task adds itself in its constructor, removes itself in
     * onPostExecute, and cancelAllTasks empties it. It is not guarded by a lock.
     */
    public HashSet tasks = null;

    /**
     * When true, bindData shows the placeholder image but starts no load for rows without a cached
     * bitmap.
     */
    public boolean isScrolling = false;
    /** Set when the user pulls up for more rows. */
    public boolean loadMoreRequested = false;

    /**
     * Compared with each thumbnail row's picPath to show or hide lastClickView; while null,
     * lastClickView visibility is not changed.
     */
    public String selectedPath = null;
    /**
     * Written under Locks.lock just before each execute, and read in onPostExecute against the
     * current time.
     */
    public long lastLoadTime = -1;
    /**
     * Each adapter creates its own ImageLoader, path resolver and task set; items comes from the
     * base class built from list.
     */
    public ThumbnailAdapter(Context context, List<PathConnection> list) {
        super(context, list);
        // items may be null here, so its size is only read after the null check.
        if (items != null) {
            g_2.m("recyclerview ImageAdapter " + items.size());
        }

        context.getResources().getDisplayMetrics();
        this.context = context;
        bitmapCache = new ImageLoader();
        localPathResolver = new WifiThumbnailPaths(context);
        tasks = new HashSet<>();
    }

    /**
     * With a null view, execute() is called with no arguments on every task in the set that has
     * not been executed yet. Otherwise
     * one thumbnail load is started for the view's origin_file tag.
     */
    public final void loadThumbnail(View view) {
        if (view == null) {
            Iterator iterator = tasks.iterator();
            while (iterator.hasNext()) {
                ThumbnailTask task = (ThumbnailTask) iterator.next();
                if (task.getStatus() == AsyncTask.Status.PENDING) {
                    task.execute();
                }
            }
            return;
        }
        // bindData stores the HTTP path here, or the local path when the HTTP path is empty.
        String originFile = (String) view.getTag(R.string.origin_file);
        boolean isContinue = false;
        // The duplicate check reads each task view's current origin_file tag; recycled views carry
        // the row bound last, not necessarily the path the task was started for.
        Iterator iterator = tasks.iterator();
        while (iterator.hasNext()) {
            ThumbnailTask task = (ThumbnailTask) iterator.next();
            String file = (String) task.view.getTag(R.string.origin_file);
            if (file != null && !file.equals("")) {
                if (file.equals(originFile)) {
                    isContinue = true;
                    break;
                }
            } else {
                // a task without a path ends the duplicate check
                break;
            }
        }

        if (isContinue) {
            g_2.n("ImageAdapter", "缩略图 过滤重复 " + originFile);
            return;
        }

        // Local paths are used as their own thumbnail source; only http paths are replaced below.
        String strThmUrl = originFile;
        if (originFile == null) {
            g_2.n("ImageAdapter", "874536 下载失败 文件路径为空");
            return;
        }

        // Any path containing "http" is looked up in the camera's stream protocol, and the
        // FileItem's thumbnail path becomes the address to fetch. Without one, no task is created.
        if (originFile.contains("http")) {
            FileItem fileItem = Utility.cameraDevice.getStreamProtocol().getFileItem(originFile);
            if (fileItem == null || fileItem.getThmPath() == null) {
                g_2.n("ImageAdapter", "874536 没有从文件信息中获取到缩略图路径");
                return;
            }

            strThmUrl = fileItem.getThmPath();
        }

        // filePath becomes urls[0] and originFile urls[1]; doInBackground downloads urls[0] when
        // it contains "?", and the FFmpeg branch works from urls[1].
        String filePath = strThmUrl;
        // The cache key is originFile, matching bindData's lookup by picPath, so a cached row
        // never starts a task.
        Bitmap bitmap = bitmapCache.getCachedBitmap(originFile);
        if (bitmap != null) {
            g_2.n("ImageAdapter", "874536 缩略图已缓存");
            return;
        }

        // Creating the task registers it in tasks right away, so it is made only once it will run.
        ThumbnailTask task = new ThumbnailTask(view);
        try {
            // The same Locks.lock guards clearBitmaps and getItemId.
            synchronized (Locks.lock) {
                // Holding the lock here keeps execute and this timestamp from interleaving with
                // clearBitmaps and getItemId.
                lastLoadTime = System.currentTimeMillis();
                task.execute(new String[]{filePath, originFile});
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            g_2.l("ImageAdapter", "IllegalStateException");
        }

    }

    /**
     * Header rows report 1, empty rows 2, thumbnail rows any other value; positions outside items
     * report 0 instead of throwing.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position >= 0 && position < this.items.size()) {
            return this.items.get(position).getViewType();
        }
        g_2.m(StringsAndFiles.concatNumber("num111 getItemViewType() position ", position));
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter binds must be a MediaViewHolder, or the cast throws.
        MediaViewHolder holder1 = (MediaViewHolder) holder;

        // A position past the end of items leaves the holder as it was.
        if (position <= this.items.size() - 1) {
            // A new long-click listener captures the position at bind time.
            holder1.itemView.setOnLongClickListener(new ItemLongClickListener(this, position));
            holder1.bindData(this.items.get(position));
        }
        g_2.m(StringsAndFiles.concatNumber("num111 onBindViewHolder() position ", position));

    }

    /**
     * AsyncTask does not call onPostExecute for cancelled tasks, so the set is cleared here
     * instead of waiting for tasks to remove themselves. cancel(true) may interrupt a running
     * download; the read loops also check isCancelled after each chunk.
     */
    public final void cancelAllTasks() {
        g_2.m("num111 cancelAllTasks()");
        HashSet tasks = this.tasks;
        if (tasks != null) {
            for (ThumbnailTask task : (HashSet<ThumbnailTask>) tasks) {
                task.cancel(true);
            }
            this.tasks.clear();
        }
        ImageLoader bitmapCache = this.bitmapCache;
        // pendingViews is cleared under ImageLoader.lock, the same lock the task handler takes
        // when adding a view.
        synchronized (ImageLoader.lock) {
            bitmapCache.pendingViews.clear();
        }
    }

    /**
     * Evicts cached bitmaps for rows start to start+length-1, clamped to items. For example, start
     * 8 and length 5 with 10 items evicts rows 8 and 9. A start out of range does nothing, and a
     * length of zero or less runs no iteration.
     */
    public final void clearBitmaps(int start, int length) {
        g_2.m("num111 clearAllBitmap()");

            synchronized (Locks.lock) {
                if (this.items == null) {
                    return;
                }
                if (start < 0 || start >= this.items.size()) {
                    return;
                }

                int end = start+length;
                if (end > this.items.size()) {
                    end = this.items.size();
                }
                for (int i = start; i < end; i++) {
                    // Eviction is keyed by the HTTP path, so rows with only a local path are
                    // skipped by the null check.
                    String imagePath = this.items.get(i).getFileItem().getFileHttpPath();
                    if (imagePath != null) {
                        bitmapCache.removeCachedBitmap(imagePath);
                    }
                }
            }

    }
    /**
     * Reads items without taking Locks.lock.
     */
    @Override
    public final int getItemCount() {
        List<PathConnection> list = this.items;

        // A null items list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public final long getItemId(int i) {
        // Uses the row's nPathID as its stable id; an index at or past the end returns 0.
        synchronized (Locks.lock) {
            List<PathConnection> list = this.items;
            if (list != null && list.size() > i) {
                g_2.m("recyclerview getItemId " + this.items.get(i).getnPathID());
                return (long) this.items.get(i).getnPathID();
            }
            g_2.m("recyclerview getItemId 0");
            return 0L;
        }
    }

    /**
     * 缩略图下载任务
     */
    public final class ThumbnailTask extends AsyncTask<String, Integer, Void> {
        public View view;
        /**
         * The no-argument Handler is bound to the Looper of the thread that builds the task, so
         * handleMessage runs on that thread. It reads only the task's view, not msg.obj.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only RelativeLayout views are queued; bindData passes itemLayout for this.
                if (view instanceof RelativeLayout) {
                    ImageLoader loader = bitmapCache;
                    Resources resources = context.getResources();
                    RelativeLayout layout = (RelativeLayout) view;
                    synchronized (ImageLoader.lock) {
                        loader.pendingViews.add(layout);
                    }
                    // the decode timer is started only once
                    if (loader.timer == null) {
                        loader.timer = new Timer();
                        g_2.l("ImageLoader", "874536 开始解码图片");
                        // Schedules ImageLoader's own inner ThumbnailTask, a separate class, to
                        // run at once and then every 50 ms.
                        loader.timer.schedule(loader.new ThumbnailTask(resources), 0L, 50L);
                    }
                }
            }
        };
        public ThumbnailTask(View view) {
            tasks.add(this);
            this.view = view;
        }

        @Override
        public final Void doInBackground(String[] urls) {
            String strUrl = urls[0];
            // The debug preference defaults to 1, which selects the cache-or-download path for
            // URLs without "?".
            int item_thm_get_type = (int) PreferenceUtils.get(context, "debug_item_thm_get_type", 1);
            NumberedStrings.logWithNumber("ffmpeg 获取缩略图 thmGetType ", item_thm_get_type, "ImageAdapter");

            if (strUrl.contains("?")) {
                String strThmUrl = strUrl;
                // The logged name is characters 4 to 12 of the file name, or the whole name when
                // it is shorter than 12 characters.
                String thmName = FileUtils.getFileName(strThmUrl);
                // For example, "ABCD12345678.JPG" has 16 characters, so "12345678" is logged.
                FileLogger.logToFile("ImageAdapter", "874536 缩略图 开始下载..." + " name " + (thmName.length() >= 12 ? thmName.substring(4, 12) : thmName) + " url " + strThmUrl, "logThm.txt");

                RequestRecorder.getInstance().record(strThmUrl);
                HttpURLConnection conn = null;
                int statusCode = 0;
                String jsonStr = null;
                String localPath = null;
                BufferedInputStream inputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                // Start of the request, used below to pad a 408 response to at least 5000 ms.
                long lastTime = System.currentTimeMillis();
                try {
                    URL url = new URL(strThmUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestProperty("Accept", "*/*");
                    conn.setRequestProperty("Accept-Language", "zh-Hans-CN;q=1, es-CN;q=0.9, vi-CN;q=0.8, zh-Hant-CN;q=0.7, en-CN;q=0.6");
                    conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    conn.setRequestProperty("Connection", "keep-alive");
                    conn.setRequestProperty("User-Agent", "CarMate/4.2.2 (iPhone; iOS 13.5.1; Scale/2.00)");

                    // getResponseCode sends the request and waits for the status, up to the 5000
                    // ms timeouts.
                    int statusCode2 = conn.getResponseCode();
                    if (statusCode2 == 200) {
                        jsonStr = "";
                        // The download overwrites the cache file for this URL directly.
                        localPath = localPathResolver.thumbnailCachePath(strThmUrl);
                        inputStream = new BufferedInputStream(conn.getInputStream());
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(localPath));
                        statusCode = statusCode2;
                        byte[] buf = new byte[1024];
                        while (true) {
                            int len = inputStream.read(buf);
                            if (len == -1) {
                                break;
                            }
                            bufferedOutputStream.write(buf, 0, len);
                            // Each 1024-byte chunk is flushed, so a cancelled download leaves the
                            // bytes read so far in the cache file.
                            bufferedOutputStream.flush();
                            if (isCancelled()) {
                                g_2.l("ImageAdapter", "isCancelled");
                                break;
                            }
                        }
                        File picFile = new File(localPath);
                        // Files of 1024 bytes or less do not notify the handler, so their row is
                        // not queued for decoding.
                        if (picFile.length() > 1024) {
                            Message msg = handler.obtainMessage();
                            msg.obj = localPath;
                            handler.sendMessage(msg);
                        }
                    } else if (statusCode2 == 408) {
                        // A 408 answer waits until 5000 ms have passed since the request began; a
                        // 408 after 1200 ms sleeps 3800 ms. URLs containing "action=copy" are then
                        // counted as status 200.
                        long intevalTime = System.currentTimeMillis() - lastTime;
                        long minRequestTime = 5000;
                        if (intevalTime < minRequestTime) {
                            Thread.sleep(minRequestTime - intevalTime);
                        }
                        statusCode = statusCode2;
                        if (strThmUrl.contains("action=copy")) {
                            String testStr = "SD card normal";
                            jsonStr = testStr;
                            statusCode = 200;
                        }
                    } else {
                        // Any other status is stored and also becomes the text written in the
                        // final log line.
                        statusCode = statusCode2;
                        jsonStr = "" + statusCode2;
                        FileLogger.logError("ImageAdapter", "请求失败 result.statusCode " + statusCode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 marks an exception, so the 200 check below selects the failure log.
                    statusCode = -1;

                    jsonStr = e.toString();
                    String sb = "下载异常 " + "Exception:" + e + " " + strThmUrl;
                    g_2.n("ImageAdapter", sb);
                    FileLogger.logError("ImageAdapter", sb);
                    FileLogger.logToFile("ImageAdapter", sb, "logThm.txt");
                } finally {
                    FileLogger.logInfo("ImageAdapter", "返回数据 url123 " + jsonStr + " result.statusCode " + statusCode);
                    // The heartbeat's HTTP-requesting flag is cleared on every outcome of this
                    // branch.
                    HeartbeatManager.getInstance().setHttpRequesting(false);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bufferedOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Only the final status decides which thumbnail log line is written.
                if (statusCode == 200) {

                    for (int i = 0; i < items.size(); i++) {
                        PathConnection pathConnection = items.get(i);
                        String thmPath = pathConnection.getFileItem().getThmPath();
                        if (thmPath != null) {
                            if (thmPath.equals(strThmUrl)) {
                                break;
                            }
                        }
                    }
                    FileLogger.logToFile("ImageAdapter", "874536 获取缩略图请求成功 content " + jsonStr, "logThm.txt");
                } else {
                    FileLogger.logToFile("ImageAdapter", "874536 获取缩略图请求失败 statusCode " + statusCode, "logThm.txt");
                }

            } else {
                if (item_thm_get_type != 2) {
                    String strThmUrl = urls[0];
                    String LocalFileName;
                    Message msg;
                    // Without mounted external storage nothing is fetched and the row is tagged
                    // "false".
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        FileLogger.logToFile("ImageAdapter", "874536 has no sdcard", "logThm.txt");
                        view.setTag(R.string.is_set_bitmap, "false");
                    } else {
                        LocalFileName = localPathResolver.thumbnailCachePath(strThmUrl);
                        SettingItemsAndLog.logConcat("LocalFileName = ", LocalFileName, "ImageAdapter");
                        // A null cache path tags the row "true" without writing a file or posting
                        // a message.
                        if (LocalFileName == null) {
                            g_2.n("ImageAdapter", "LocalFileName is null");
                            view.setTag(R.string.is_set_bitmap, "true");
                        } else {

                            File file = new File(LocalFileName);
                            // The download runs only when the cache file is missing and the URL
                            // contains the camera's base URL. The else branch runs both for an
                            // existing file and for a URL outside that base, and both post a
                            // message and tag "true".
                            if (!file.exists() && strThmUrl.contains(Utility.cameraDevice.getBaseUrl())) {
                                BufferedInputStream input = null;
                                HttpURLConnection conn = null;
                                BufferedOutputStream output = null;
                                boolean failed = false;
                                try {
                                    conn = (HttpURLConnection) new URL(strThmUrl).openConnection();
                                    // Camera downloads use 3000 ms connect and read timeouts,
                                    // shorter than the 5000 ms of the "?" branch.
                                    conn.setConnectTimeout(3000);
                                    conn.setReadTimeout(3000);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(false);
                                    input = new BufferedInputStream(conn.getInputStream());
                                    // Bytes go to a ".TMP" sibling and are renamed on success, so
                                    // a partial download never sits at the cache path.
                                    file = new File(LocalFileName + ".TMP");
                                    output = new BufferedOutputStream(new FileOutputStream(file));
                                    byte[] buffer = new byte[1024];
                                    // The content length is only logged and does not limit or
                                    // check the read loop.
                                    int nFileLenght=conn.getContentLength();
                                    String str = "nFileLenght = " + nFileLenght;
                                    g_2.l("ImageAdapter", str);
                                    int len;
                                    while((len = input.read(buffer)) != -1) {
                                        output.write(buffer, 0, len);
                                        output.flush();
                                        if (isCancelled()) {
                                            g_2.l("ImageAdapter", "isCancelled");
                                            break;
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    FileLogger.logToFile("ImageAdapter", "异常:" + e + " url:" + strThmUrl, "logThm.txt");
                                    failed = true;
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (input != null) {
                                            input.close();
                                        }
                                        if (output != null) {
                                            output.close();
                                        }
                                        if (conn != null) {
                                            conn.disconnect();
                                        }
                                    }
                                    catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A cancelled or failed download deletes the .TMP file, and the
                                // tag is set to "false".
                                if (isCancelled() || failed) {
                                    if (file.exists() && !file.delete()) {
                                        g_2.l("ImageAdapter", " delete " + file.getAbsolutePath() + " failed");
                                    }
                                    view.setTag(R.string.is_set_bitmap, "false");
                                }
                                else {
                                    // A failed rename tags the row "false", but the copy and
                                    // message below still run.
                                    if(!file.renameTo(new File(LocalFileName))) {
                                        g_2.l("ImageAdapter", "rename " + file.getAbsolutePath() + " failed");
                                        view.setTag(R.string.is_set_bitmap, "false");
                                    }
                                    else
                                        view.setTag(R.string.is_set_bitmap, "true");
                                    g_2.l("ImageAdapter", "445646 set tag ");
                                    String fileName = LocalFileName;
                                    // The last four characters become ".JPG"; for example
                                    // "/x/ABC.THM" is copied to "/x/ABC.JPG". A name already
                                    // ending in ".jpg" in any case sets out to null and copies
                                    // nothing.
                                    LocalFileName = LocalFileName.substring(0, LocalFileName.length() - 4)+".JPG";
                                    InputStream in = null;
                                    OutputStream out = null;
                                    try {
                                        int read = 0;
                                        in = new FileInputStream(fileName);
                                        out = fileName.equalsIgnoreCase(LocalFileName) ? null : new FileOutputStream(LocalFileName);
                                        byte[] buf = new byte[1024];
                                        while (out != null && (read = in.read(buf)) != -1) {
                                            out.write(buf, 0, read);
                                        }
                                    }
                                    catch (IOException e) {
                                        System.out.println(e.getMessage());
                                    } finally {
                                        if (in != null) {
                                            try {
                                                in.close();
                                            }
                                            catch (IOException e) {
                                                System.out.println(e.getMessage());
                                            }
                                        }
                                        if (out != null) {
                                            try {
                                                out.flush();
                                                out.close();
                                            }
                                            catch (IOException e) {
                                                System.out.println(e.getMessage());
                                            }
                                        }
                                    }
                                    SettingItemsAndLog.logConcat("874536 缩略图 下载完成 LocalFileName = ", LocalFileName, "ImageAdapter");
                                    // The message carries the ".JPG" name and is posted whether or
                                    // not the rename worked.
                                    msg = handler.obtainMessage();
                                    msg.obj = LocalFileName;
                                    handler.sendMessage(msg);
                                }
                            }
                            else {
                                msg = handler.obtainMessage();
                                msg.obj = LocalFileName;
                                handler.sendMessage(msg);
                                g_2.n("ImageAdapter", LocalFileName + " is exists");
                                view.setTag(R.string.is_set_bitmap, "true");
                            }
                        }
                    }
                    return null;
                } else {
                    // Type 2 works from the original file's address, not the thumbnail URL, and
                    // caches under that address's cache path.
                    String imageUrl = urls[1];
                    String[] LocalFileName = {localPathResolver.thumbnailCachePath(imageUrl)};
                    g_2.l("ImageAdapter", "ffmpeg 获取缩略图 imageUrl " + imageUrl);
                    g_2.l("ImageAdapter", "ffmpeg 获取缩略图 LocalFileName[0] " + LocalFileName[0]);

                    File saveFile = new File(LocalFileName[0]);
                    // An existing cache file is reported as done and FFmpeg is not run again.
                    if (saveFile.exists()) {
                        Message msg = handler.obtainMessage();
                        msg.obj = LocalFileName;
                        handler.sendMessage(msg);
                        WarningLogLines.appendAndWarn(new StringBuilder().append(""+LocalFileName), " is exists", "ImageAdapter");
                        view.setTag(R.string.is_set_bitmap, "true");
                        androidx.activity.LogLines.appendAndLog(new StringBuilder().append("ffmpeg 获取缩略图 文件已存在 "), LocalFileName[0], "ImageAdapter");
                        return null;
                    }

                    // FFmpeg runs synchronously on this background thread; ret is only logged, and
                    // success is judged by whether the file now exists.
                    int ret = FFmpegCmd.executeSync(FFmpegUtil.getVideoThm(imageUrl, LocalFileName[0]));
                    g_2.l("ImageAdapter", "ffmpeg 获取缩略图 结束 ret " + ret);

                    String content2;
                    File saveFile2 = new File(LocalFileName[0]);
                    if (saveFile2.exists()) {
                        view.setTag(R.string.is_set_bitmap, "true");
                        content2 = "ffmpeg 获取缩略图 成功 ";
                    } else {
                        view.setTag(R.string.is_set_bitmap, "false");
                        content2 = "ffmpeg 获取缩略图 失败";
                    }
                    g_2.l("ImageAdapter", content2);

                    // The handler is notified after both success and failure, so the row view is
                    // queued either way.
                    Message msg = handler.obtainMessage();
                    msg.obj = LocalFileName[0];
                    handler.sendMessage(msg);

                    return null;
                }
            }

            // Reached only after the "?" branch; the other branches return earlier.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground finishes without cancellation; removing the
         * task lets a later bind of the same path start a new load if no bitmap was cached.
         */
        @Override
        public final void onPostExecute(Void result) {
            super.onPostExecute(result);
            tasks.remove(this);
            long currentTime = System.currentTimeMillis();
            long passedTime = currentTime - lastLoadTime;
        }
    }

    /**
     * Row holder whose bindData draws a time header for view type 1 and a thumbnail row for any
     * type other than 1 or 2.
     */
    public final class ItemViewHolder extends MediaViewHolder {
        public ItemViewHolder(View itemView, int holderType, ItemClickListener listener) {

            super(itemView, holderType, listener);
        }
        @Override
        public final void bindData(Object obj) {
            PathConnection connection = (PathConnection) obj;
            g_2.l("ImageAdapter", " bindViewHolder " );

            // Type 2 rows receive no data at all.
            if (connection.getViewType() == 1) {
                TextView titleBuilder = this.titleView;
                StringBuilder builder = new StringBuilder();
                builder.append("");
                long nameTime = connection.getNameTime();
                g_2.l("jdoe", "timeFormatTitle " + nameTime);
                // The format receives month, day, weekday name and hour in that order;
                // Calendar.MONTH counts from zero, so March gives 2 and is shown as 3.
                String format = context.getString(R.string.item_title_time_format);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nameTime);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                String week;
                // Calendar.SUNDAY maps to week_7 and Monday to Saturday to week_1 through week_6;
                // the default applies only to values outside Calendar's range.
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        week = context.getResources().getString(R.string.week_7);
                        break;
                    case Calendar.MONDAY:
                        week = context.getResources().getString(R.string.week_1);
                        break;
                    case Calendar.TUESDAY:
                        week = context.getResources().getString(R.string.week_2);
                        break;
                    case Calendar.WEDNESDAY:
                        week = context.getResources().getString(R.string.week_3);
                        break;
                    case Calendar.THURSDAY:
                        week = context.getResources().getString(R.string.week_4);
                        break;
                    case Calendar.FRIDAY:
                        week = context.getResources().getString(R.string.week_5);
                        break;
                    case Calendar.SATURDAY:
                        week = context.getResources().getString(R.string.week_6);
                        break;
                    default:
                        week = null;
                        break;
                }
                titleBuilder.setText(builder.append(String.format(format, Integer.valueOf(month), Integer.valueOf(day), week,
                        Integer.valueOf(hour))).toString());
            } else if (connection.getViewType() != 2) {
                // The HTTP path is preferred; when it is null or empty, the local path is used and
                // also serves as the thumbnail source.
                String picPath = connection.getFileItem().getFileHttpPath();
                boolean isLoacl = false;

                if (TextUtils.isEmpty(picPath)) {
                    picPath = connection.getFileItem().getFileLocalPath();
                    isLoacl = true;
                }
                g_2.l("ImageAdapter", "StrUrl " + picPath);

                String thmPath = connection.getFileItem().getThmPath();

                if (isLoacl) {
                    SettingItemsAndLog.logConcat("874536 是本地文件 strThmUrl 改为本地路径:", picPath, "ImageAdapter");
                    thmPath = picPath;
                }

                // loadThumbnail reads this tag both for its duplicate check and as the original
                // path to load.
                this.itemLayout.setTag(R.string.origin_file, picPath);

                this.timeView.setText(TimeUtil.format(connection.getNameTime(), "HH:mm"));
                this.selectView.setVisibility(connection.isbSelect() ? View.VISIBLE : View.GONE);
                // The download mark shows only when the file has an HTTP path and its FileItem
                // reports exists().
                this.downloadView.setVisibility(
                        (connection.getFileItem().getFileHttpPath() != null && connection.getFileItem().exists()) ? View.VISIBLE : View.GONE);

                if (selectedPath != null) {
                    this.lastClickView.setVisibility(selectedPath.equals(picPath) ? View.VISIBLE : View.GONE);
                }

                // A null thumbnail path leaves the image_url tag null instead of resolving a cache
                // path.
                String cachePath = thmPath == null ? null : localPathResolver.thumbnailCachePath(thmPath);
                this.pictureView.setTag(R.string.image_url, cachePath);
                // Looked up by picPath, the same key loadThumbnail checks and clearBitmaps evicts.
                Bitmap bitmap = bitmapCache.getCachedBitmap(picPath);
                if (bitmap == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("874536 无缓存，需要下载 ");
                    sb.append(connection.getFileItem().getFileHttpPath());
                    sb.append(" isScoll ");
                    sb.append(isScrolling);
                    g_2.l("ImageAdapter", sb.toString());
                    g_2.l("ImageAdapter", "JWD_CarDV2.0 filePath " + picPath);
                    // The thumbnail path "defult_thm" selects a different placeholder drawable.
                    if("defult_thm".equals(thmPath)) {
                        this.pictureView.setImageResource(R.drawable.hz_defult_thm);
                    }
                    else
                        this.pictureView.setImageResource(R.drawable.pic_default_view_img);
                    if (!isScrolling) {
                        // itemLayout is passed because the task handler queues the RelativeLayout
                        // it was given for decoding.
                        loadThumbnail(this.itemLayout);
                    }
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("874536 已缓存，不需要下载 ");
                    sb2.append(connection.getFileItem().getFileHttpPath());
                    g_2.l("ImageAdapter", sb2.toString());
                    this.pictureView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public final void onClick(View v) {
            super.onClick(v);
        }
    }
}
