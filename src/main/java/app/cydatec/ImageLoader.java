/*
 * Builds and shows thumbnails for list rows held as RelativeLayouts. Rows queued in pendingViews
 * are taken one per ThumbnailTask run under lock. The task reads the row's origin_file tag and
 * reuses a thumbnail already on disk, or else decodes a scaled-down image or extracts a video
 * frame, saves it as a JPEG and posts the row to handler. The handler reloads the saved thumbnail
 * from disk, sets it on the row's image view and formats the video length passed in arg1.
 * Locks.lock keeps writing and reading thumbnail files apart, and isIdle makes a run return early
 * while it is false.
 */
package app.cydatec;

import app.ContextProvider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.StringsAndFiles;
import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.ImageUtils;
import com.selnelor.cameralib.utils.Utility;
import com.prirolix.base.ui.HiImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import logging.FileLogger;
import sync.Locks;
import solver.VideoSource;

@SuppressLint({"HandlerLeak"})
public final class ImageLoader {
    // Guards pendingViews and the isIdle updates made while a row is dequeued and while the
    // handler checks the posted row.
    public static final Object lock = new Object();
    public Timer timer = null;
    public BitmapCache cache;
    // Rows waiting for thumbnails; ThumbnailTask always removes index 0, so rows are served first
    // in, first out.
    public ArrayList<RelativeLayout> pendingViews = new ArrayList();
    public boolean isIdle = true;
    // Runs on the thread whose Looper was current when this Handler was created. It receives rows
    // posted by ThumbnailTask, with msg.obj the row and msg.arg1 its length in seconds. It does
    // not get a bitmap from the task but reloads the thumbnail from disk through getCachedBitmap.
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            RelativeLayout relative;
            HiImageView showPictureImg;
            TextView videoTimeText;
            synchronized (ImageLoader.lock) {
                relative = (RelativeLayout) message.obj;
                // A null row or a row without the image view ends the message, but isIdle is still
                // set so the task can take the next row.
                if (relative == null) {
                    isIdle = true;
                    return;
                }
                showPictureImg = relative.findViewById(R.id.show_picture_img_id);

                if (showPictureImg == null) {
                    isIdle = true;
                    return;
                }
            }
            // Holding Locks.lock keeps this disk read from overlapping saveBitmap, which the task
            // calls under the same lock.
            synchronized (Locks.lock) {
                String strOriUrl = (String) relative.getTag(R.string.origin_file);
                Bitmap bitmap = getCachedBitmap(strOriUrl);
                // When no thumbnail file is found, the row keeps whatever image it already had and
                // only isIdle is reset.
                if (bitmap != null) {
                    showPictureImg.setImageBitmap(bitmap);

                    videoTimeText = relative.findViewById(R.id.video_time_text_id);

                    if (videoTimeText != null) {
                        DecimalFormat df = new DecimalFormat();
                        df.applyPattern("00");
                        String time;
                        // Lengths of an hour or more show as HH:MM:SS and shorter ones as MM:SS,
                        // each field padded to two digits by the "00" pattern; 3725 gives 01:02:05
                        // and 125 gives 02:05.
                        int second = message.arg1;
                        if (second >= 3600) {
                            int hour = second / 60 / 60;
                            int minute = second % 3600 / 60;
                            int s = second % 60;
                            time = df.format(hour) + ":" + df.format(minute) + ":" + df.format(s);
                        } else {
                            int minute = second / 60;
                            int s = second % 60;
                            time = df.format(minute) + ":" + df.format(s);
                        }
                        videoTimeText.setText(time);
                    }
                    isIdle = true;
                } else {
                    isIdle = true;
                }
            }
        }
    };

    @TargetApi(12)
    public ImageLoader() {
        // Capacity is an eighth of the heap limit in bytes, matching BitmapCache.sizeOf; a 256 MB
        // limit gives a 32 MB cache.
        int maxMem = (int) Runtime.getRuntime().maxMemory();
        int mCacheSize = maxMem / 8;   //给LruCache分配内存
        cache = new BitmapCache(mCacheSize);
    }

    /**
     * 获取缓存的图片
     */
    public final Bitmap getCachedBitmap(String originalFilePath) {
        // Looks the thumbnail up through ImageUtils by the name derived from the original path,
        // not in the in-memory cache; null means none was found.
        String outThumbnailFileName = ImageUtils.getThumbnailFileName(originalFilePath);
        Bitmap bitmap = ImageUtils.loadBitmap(outThumbnailFileName);
        return bitmap;
    }

    /**
     * 把缩略图保存到缓存目录
     *
     * @param bitmap 目标bitmap
     */

    public final void saveBitmap(String originalFilePath, Bitmap bitmap) {
        // Names the file the same way getCachedBitmap does, so the thumbnail is stored under the
        // key later lookups use; the cache directory is created first when absent.
        String outThumbnailFileName = ImageUtils.getThumbnailFileName(originalFilePath);
        String dir = ImageUtils.cacheDir;

        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(dir, outThumbnailFileName);

            boolean result = false;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A recycled bitmap cannot be compressed, so result stays false and the failure
                // tip is logged.
                if (!bitmap.isRecycled()) {
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // The stream is closed on every path; exceptions are printed and swallowed, so
                // callers get no failure signal.
                out.flush();
            }
            String tip = result ? "图片保存成功 保存在:" + file.getPath() : "图片保存失败";

            g_2.n("ImgUtils", tip);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Removes the in-memory entry and recycles its bitmap, so no view may keep drawing that bitmap
    // afterwards; a null path or a missing entry does nothing.
    public final void removeCachedBitmap(String filepath) {
        if (filepath == null) {
            return;
        }
        Bitmap bitmap = cache.get(filepath);
        if (bitmap != null) {
            g_2.l("ImageLoader", filepath);
            cache.remove(filepath);
            bitmap.recycle();
        }
    }

    /**
     * 在本地获取视频缩略图
     */
    public final Bitmap loadLocalVideoThumbnail(String filepath) {
        g_2.l("ImageLoader", "load1 getVideoThumbnail " + filepath);
        Bitmap bitmap = null;
        // 1 为行车记录仪，其余都按运动相机处理
        switch (VideoSource.getType(ContextProvider.get())) {
            case 0:
                bitmap = createSportCameraThumbnail(filepath);
                break;
            case 1:
                bitmap = getDrivingRecorderVideoThumbnail(filepath);
                break;
            default:
                bitmap = createSportCameraThumbnail(filepath);
        }

        return bitmap;

    }


    //创建运动相机缩略图
    public final Bitmap createSportCameraThumbnail(String filepath) {
        g_2.l("ImageLoader", "load1 getSportCameraVideoThumbnail " + filepath);
        // Builds a MICRO_KIND frame from the video, then center-crops and scales it to 170 by 170,
        // letting extractThumbnail recycle the intermediate frame.
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.MICRO_KIND), 170, 170,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    // Takes the frame at time 0 with MediaMetadataRetriever; any RuntimeException while reading
    // the file leaves the result null, and the retriever is released either way.
    private Bitmap getDrivingRecorderVideoThumbnail(String filepath) {
        g_2.l("ImageLoader", "load1 getDrivingRecorderVideoThumbnail " + filepath);
        Bitmap bitmap = null;
        //实现该功能的类
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //1、设置要解析的视频文件
            retriever.setDataSource(filepath);
            //2、提取帧
            bitmap = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
        } finally {
            try {
                //3、释放
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap == null) {
            g_2.n("ImageLoader", "没有从本地视频中获取到缩略图 " + filepath);
        } else {

            g_2.l("ImageLoader", "有从本地视频中获取到缩略图" + filepath);


            //创建缩放所用的比例
            float scaleWidght = ((float) 170) / bitmap.getWidth();
            // Width and height are scaled separately to exactly 170 pixels, so the aspect ratio is
            // not kept; a 1920 by 1080 frame scales by about 0.089 across and 0.157 down.
            float scaleHeight = ((float) 170) / bitmap.getHeight();

            //创建矩阵对象
            Matrix matrix = new Matrix();
            //按照固定大小对图片进行缩放
            matrix.postScale(scaleWidght, scaleHeight);

            //创建新的图片
            Bitmap outThumbnail1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The full-size frame is freed once the scaled copy exists, and only the copy is
            // returned.
            bitmap.recycle();
            bitmap = outThumbnail1;
        }
        return bitmap;

    }


    // 每次从队列中取出一个条目，加载其缩略图并交给 handler 显示
    public final class ThumbnailTask extends TimerTask {
        /**
         * Used only to decode the pic_fail_img placeholder when no thumbnail can be made.
         */
        public Resources resources;


        public ThumbnailTask(Resources resources) {
            this.resources = resources;
        }

        @Override
        public final void run() {
            // While isIdle is false the run does nothing, and the row stays queued for a later
            // run.
            if (!isIdle) {
                g_2.l("ImageLoader", "load1 3");

                return;
            }
            RelativeLayout relative;
            synchronized (lock) {
                // An empty queue returns without touching isIdle.
                if (pendingViews.size() == 0) return;
                isIdle = false;
                relative = pendingViews.get(0);
                pendingViews.remove(0);
                g_2.l("ImageLoader", "load1 5");

            }
            String strOriUrl;
            if (relative == null) {
                isIdle = true;
                FileLogger.writeLog("ImageLoader", "874536 获取缩略图错误 relative 为 null ", "logException.txt");
                return;
            }
            // The origin_file tag holds the original file path, which keys both the saved
            // thumbnail and the camera's file item.
            strOriUrl = (String) relative.getTag(R.string.origin_file);
            isIdle = true;
            if (strOriUrl == null) {
                FileLogger.writeLog("ImageLoader", "874536 获取缩略图错误 relative 里的 路径为 null", "logException.txt");
                return;
            }
            Bitmap bitmapLocalExist = getCachedBitmap(strOriUrl);

            // A thumbnail already on disk skips all decoding; the row is posted at once and the
            // handler loads that file.
            if (bitmapLocalExist != null) {
                Message msg = handler.obtainMessage();
                msg.obj = relative;
                // arg1 is the video length in seconds, 0 for a file the camera did not list.
                FileItem fileItem = Utility.cameraDevice.getStreamProtocol().getFileItem(strOriUrl);
                msg.arg1 = fileItem == null ? 0 : fileItem.getDuration();
                handler.sendMessage(msg);
                g_2.l("ImageLoader", "874536 获取缩略图 本地已经有缓存");
                return;
            }
            HiImageView imageIv = relative
                    .findViewById(R.id.show_picture_img_id);

            // The image_url tag on the image view is the path decoded for the thumbnail, which is
            // separate from the origin path.
            String imagePath = (String) imageIv.getTag(R.string.image_url);


            if (imagePath == null) {
                isIdle = true;
                g_2.n("ImageLoader", "874536 获取缩略图错误 " + "imagePath == null");
                return;
            }


            String imageUrl = imagePath;

            // These options first read only the image size, then are reused with a sample size for
            // the real decode below.
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            Bitmap bitmap = null;

            // When imagePath is not on disk, its last four characters are replaced by the
            // original's extension. A .JPG or .jpg original turns abc.tmp into abc.JPG. An .mp4
            // original turns it into abc.mp4 and a video frame is extracted at once.
            if (!StringsAndFiles.fileExists(imagePath)) {
                g_2.l("ImageLoader", "874536 获取缩略图 文件不存在本地 " + imagePath + " strOriUrl " + strOriUrl);
                String fileType = null;
                if (strOriUrl.contains(".JPG") || strOriUrl.contains(".JPG".toLowerCase())) {
                    g_2.l("ImageLoader", "874536 获取图片缩略图");
                    fileType = ".JPG";
                    imagePath = imagePath.substring(0, imagePath.length() - 4) + fileType;
                } else if (strOriUrl.contains(".MP4") || strOriUrl.contains(".MP4".toLowerCase())) {
                    g_2.l("ImageLoader", "874536 获取视频缩略图");
                    fileType = strOriUrl.contains(".MP4") ? ".MP4" : strOriUrl.contains(".MP4".toLowerCase()) ? ".MP4".toLowerCase() : null;
                    imagePath = imagePath.substring(0, imagePath.length() - 4) + fileType;
                    bitmap = loadLocalVideoThumbnail(imagePath);
                }
            }

            if (strOriUrl.toUpperCase().contains(".JPG")) {
                // 根据文件头两个字节判断图片类型
                FileInputStream is = null;
                try {
                    is = new FileInputStream(imagePath);
                    // The first two bytes are written as unsigned decimals and joined, so bytes
                    // 255 and 216 make 255216, which the switch matches as jpg.
                    byte[] b = new byte[2];
                    boolean isRight = false;
                    String fileType = "";
                    if (is.read(b) != -1) {
                        StringBuffer bf = new StringBuffer();
                        for (int i = 0; i < 2; i++) {
                            bf.append(Integer.toString((b[i] & 0xFF)));
                        }
                        String buff = bf.toString();
                        switch (Integer.parseInt(buff)) {
                            case 255216:
                                isRight = true;
                                fileType = "jpg";
                                break;
                            case 7173:
                                isRight = true;
                                fileType = "gif";
                                break;
                            case 6677:
                                isRight = true;
                                fileType = "bmp";
                                break;
                            case 13780:
                                isRight = true;
                                fileType = "png";
                                break;
                            case 7790:
                                fileType = "exe";
                                break;
                            case 8297:
                                fileType = "rar";
                                break;
                            case 8075:
                                fileType = "zip";
                                break;
                            case 7784:
                                fileType = "midi";
                                break;
                            default:
                                fileType = "unknown type: " + buff;
                        }


                    }
                    g_2.l("Utility", "checkImageRight filetype =  " + fileType + ", isRight = " + isRight);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                g_2.l("ImageLoader", "874536 检查文件是否正确");
            }

            // Only a local, existing file that no earlier step turned into a bitmap is decoded
            // here.
            if (bitmap == null && ImageUtils.isLocalPath(imagePath) && StringsAndFiles.fileExists(imagePath)) {
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight from
                // imagePath.
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                SettingItemsAndLog.logConcat("874536 文件存在本地 ", imageUrl, "ImageLoader");

                options.inJustDecodeBounds = false;
                // The sample size is the smaller of height/120 and width/160, at least 1. A 4000
                // by 3000 photo gives min(25, 25) = 25, and an image under 160 pixels wide gives
                // 0, raised to 1.
                int be = (int) (options.outHeight / 120);
                int be2 = (int) (options.outWidth / 160);
                be = be2 < be ? be2 : be;
                if (be <= 0) be = 1;
                options.inSampleSize = be;
                // An OutOfMemoryError while decoding is caught and leaves bitmap null, so the
                // later fallbacks still run.
                try {
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    if (bitmap == null) {
                        g_2.n("ImageLoader", "874536 imageDecodeUrl 文件存在，但没有从这个文件中获取到bitmap " + " imageDecodeUrl:" + imagePath);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // Still without a bitmap, a path with neither http nor cache in it and an MP4, MOV or
            // TS extension, upper or lower case, gets a frame taken from the original file itself.
            if (bitmap == null && !strOriUrl.contains("http")) {
                if (!strOriUrl.contains("cache")) {
                    if (strOriUrl.contains(".MP4") || strOriUrl.contains(".MP4".toLowerCase()) || strOriUrl.contains(".MOV") || strOriUrl.contains(".MOV".toLowerCase()) || strOriUrl.contains(".TS") || strOriUrl.contains(".TS".toLowerCase())) {
                        g_2.l("ImageLoader", StringsAndFiles.builderOfTwo("获取缩略图 是本地视频 ", imagePath).append(bitmap == null).toString());
                        bitmap = loadLocalVideoThumbnail(strOriUrl);
                    }
                }
            }
            // The placeholder is not saved, so a later run for the same file tries again instead
            // of finding a failure image on disk.
            boolean needCache = true;
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.pic_fail_img);
                needCache = false;
                g_2.n("ImageLoader", "874536 没有获取到缩略图");
            }

            if (needCache) {
                synchronized (Locks.lock) {
                    saveBitmap(strOriUrl, bitmap);
                }
            }

            // The row is posted even when only the placeholder was made; the handler then shows
            // whatever getCachedBitmap finds for it.
            Message msg = handler.obtainMessage();
            msg.obj = relative;
            FileItem fileItem = Utility.cameraDevice.getStreamProtocol().getFileItem(strOriUrl);
            msg.arg1 = fileItem == null ? 0 : fileItem.getDuration();
            handler.sendMessage(msg);

        }

    }
}
