/*
 * Lists dashcam recordings in a grid, either fetched from the connected device (browseType 2,
 * remote mode) or scanned from a local download folder (every other browseType, local mode), and
 * lets the user enter one of several multi-select modes to delete, share, download, copy or save
 * files. Loading runs on a background thread in loadImageUrls: it fills the FileListManager lists,
 * stores the result in pathConnections and posts a "what" code to FileHandler, which redraws or
 * swaps the list into the adapters on the main thread. Other screens and dialogs report back
 * through onActivityResult, where the "dlgType" extra selects the follow-up action. That action
 * reads shared state (operateMode, selectedPosition, selectedCount, allSelected) set by the menu
 * handlers. The lifecycle methods order the work: onResume starts loading, onStart registers the
 * broadcast receivers, and onStop joins the list threads and unregisters the receivers.
 */
package com.taldeza.dv.activitys.album;

import app.album.ui.LineSwitchAdapter;
import app.album.ui.ThumbnailAdapter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.StringsAndFiles;
import androidx.appcompat.widget.WifiThumbnailPaths;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;

import beans.LineItem;
import sync.SyncMessage;

import listener.ItemLongPressCallback;

import app.cydatec.DirectoryLoadThread;
import app.cydatec.FileListManager;
import app.cydatec.ImageLoader;
import app.cydatec.RefreshFileListThread;

import com.amap.api.col._3sl.FileInfoLauncher;
import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.backplay.BackPlayIjkActivity;
import com.taldeza.dv.activitys.backplay.BackPlayVlcActivity;
import com.taldeza.dv.activitys.backplay.PhotoActivity;
import com.taldeza.dv.activitys.videoclip.VideoClipsActivity;
import com.taldeza.dv.aigz.R;
import com.taldeza.dv.app.DashCamApp;
import com.selnelor.cameralib.bean.PathConnection;
import com.selnelor.cameralib.bean.PlayerInfo;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.footer.ClassicsFooter;

import guard.ActivityGuard;
import sync.Locks;

import util.DateUtil;

import decorations.HeaderDecoration;
import decorations.HeaderSelector;

import deletion.DeleteHelper;

import app.camera.CameraDevice;

import app.activate.FileDownloadHelper;

import helpers.CopyHelper;
import logging.FileLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.album.AlbumHideListener;
import app.album.AlbumPermissionCallback;
import app.album.AlbumPlayClickListener;
import app.album.AlbumPrimaryClickListener;
import app.album.AlbumQuaternaryClickListener;
import app.album.AlbumQuinaryClickListener;
import app.album.AlbumRefreshListener;
import app.album.AlbumSecondaryClickListener;
import app.album.AlbumStorageDialogClickListener;
import app.album.AlbumTertiaryClickListener;
import app.album.VideoTranscodeTask;

import permissions.PermissionCallback;
import permissions.PermissionUtil;

import protocol.EventCenter;
import device.DeviceApi;

import receiver.WifiStateReceiver;

import storage.Styleables;

import time.TimeUtil;

import settings.AppSettings;

public class AlbumActvity extends BaseActivity {

  private static final String TAG = "AlbumActvity";

  /**
   * Index 0. It is used both for the first child view of the grid in message 13 and for the first
   * entry of the share list in doOperate.
   */
  public static final int DEFAULT_INDEX = 0;

  @SuppressLint("HandlerLeak")
  /** The list manager's link back to this screen: drops the bitmaps of deleted rows. */
  public static final class AlbumCallbackImpl implements FileListManager.AlbumCallback {
    public final AlbumActvity activity;

    public AlbumCallbackImpl(AlbumActvity activity) {
      this.activity = activity;
    }

    @Override
    public void onItemDeleted(int position) {
      // Called from the delete-by-ID loop in onActivityResult before the row is removed from the
      // list, so the position still points at the row being deleted.
      activity.fileAdapter.clearBitmaps(position, 1);
    }
  }

  /** Long-press handler of the file grid (ItemLongClickListener opens the action popup). */
  public static final class ItemLongClickHandler implements ItemLongPressCallback {
    /**
     * Registered as fileAdapter.longClickListener in onCreate. It only holds the activity, so the
     * adapter side can reach selectedPosition and the popup through it.
     */
    public final AlbumActvity activity;

    public ItemLongClickHandler(AlbumActvity activity) {
      this.activity = activity;
    }
  }

  /**
   * Non-static inner handler, so every case reads and writes the activity's fields directly. It
   * receives codes from loadImageUrls, startThumbnailLoad, the directory adapter and the list
   * manager, because onCreate hands this same instance to both of the latter.
   */
  public final class FileHandler extends Handler {
    /**
     * Counts the delayed refreshes scheduled by code 8 while the card reports mounted but the list
     * is still empty. It is capped at 3 and reset to 0 whenever code 8 ends any other way, except
     * for the early return in the storage-state switch.
     */
    public int retryCount = 0;

    public FileHandler(AlbumActvity w) {
      new WeakReference<>(w);
    }

    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        // Codes 5 and 6 carry a Boolean. When it is true, the list is fetched again without
        // clearing it (reload false), and that load posts 60, which only redraws the grid.
        case 5:
        case 6:
          g_2.l(TAG, "oneflytech_fun handler what = HiDefine.PREVIEW_GET_REMAINDER_FILE");
          // msg.obj must be a Boolean here; the unboxing cast throws on null or on any other type.
          boolean isLastRemainderFile = (Boolean) msg.obj;
          if (isLastRemainderFile) {
            loadImageUrls(
                    browseType, currentDirectory, currentFileTypeTag, currentStorageTag, false, 60, 2);
            g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("oneflytech_fun handler what = HiDefine.PREVIEW_GET_REMAINDER_FILE listPathCon = ").append(pathConnections).toString());
          }
          fileAdapter.notifyDataSetChanged();
          break;
        // The list fetch has finished. The handler redraws, clears the selection count so the
        // confirm button goes back to disabled, stops the pull-down animation, and hides the
        // loading overlay through onThumbnailsReady.
        case 7:
          g_2.l(TAG, "2475245 刷新界面 PREVIEW_GET_FILE_LIST");
          fileAdapter.notifyDataSetChanged();
          selectedCount = 0;
          updateConfirmButton();
          refreshLayout.finishRefresh();
          onThumbnailsReady(AlbumActvity.this);
          break;
        // Code 8 answers a storage-state refresh: obj tells whether a card is present. If it is,
        // the list is reloaded and a toast matching storageState is shown; if not, the handler may
        // retry after a delay.
        case 8:
          boolean mIsSdcardExist = (Boolean) msg.obj;
          if (mIsSdcardExist) {
            // 重新拉取文件列表
            loadImageUrls(browseType, currentDirectory, currentFileTypeTag, currentStorageTag, false, 60, 2);

            // storageState is written by SyncStateReceiver when the broadcast arrives. Any state
            // not listed below, including mounted, returns from handleMessage at once, so
            // retryCount is not reset on that path.
            switch (storageState) {
              case "STORAGEMNG_DEV_UNPLUGED":
                // SD卡移除时清除缓存数据
                FileListManager.deleteFilesAndGetSize("cache/" + wifiHelper.currentSsid());
                AppSettings.showToast(
                        AlbumActvity.this,
                        R.string.event_sdcard_not_exist);
                break;
              case "STORAGEMNG_FS_CHECK_FAILED":
              case "STORAGEMNG_MOUNT_FAILED":
              case "STORAGEMNG_DEV_ERROR":
              case "STORAGEMNG_FS_EXCEPTION":
                AppSettings.showToast(
                        AlbumActvity.this,
                        R.string.event_sdcard_error);
                break;
              default:
                return;
            }
          } else {
            // The handler retries only while the card reports mounted, no rows are shown yet, and
            // fewer than three retries have run. Example: retryCount 0 schedules a refresh in 2 s,
            // and the runnable raises it to 1. The third retry makes it 3, after which the next
            // empty answer falls through to the reset.
            if ("STORAGEMNG_MOUNTED".equals(AlbumActvity.this.storageState) && pathConnections.size() == 0 && retryCount < 3) {
              postDelayed(
                          new Runnable() {
                            @Override
                            public void run() {
                              // Asks the list manager for another code-8 refresh with the current
                              // directory, type and storage. The counter is raised only when the
                              // delayed runnable actually runs.
                              fileListManager.refreshList(8, currentDirectory, currentFileTypeTag, currentStorageTag);
                              retryCount++;
                            }
                          },
                          2000L);
              break;
            }
          }
          retryCount = 0;
          break;
        // Same as codes 5 and 6, but the load posts 70, which also clears the row highlight that
        // startImageDetail set through selectedPath.
        case 10:
          boolean isLastFastPlayRemainderFile = (Boolean) msg.obj;
          if (isLastFastPlayRemainderFile) {
            loadImageUrls(
                    browseType, currentDirectory, currentFileTypeTag, currentStorageTag, false, 70, 2);
          }
          break;
        // The device's directory list has arrived. loadDirectoryList rebuilds the tab beans and
        // resets the current directory, type and storage to the first entries, then a full reload
        // in mode 2 starts.
        case 11:
          loadDirectoryList();
          directoryAdapter.notifyDataSetChanged();
          g_2.m("PREVIEW_GET_DIRECTORY_LIST");
          startThumbnailLoad(2);
          break;
        // Sent by the directory tab adapter when the user picks another file type. msg.obj is the
        // new type tag, and msg.arg1 is passed on as the load mode.
        case 12:
          // 切换视频目录
          if (refreshing) {
            g_2.n("afdafds", " isListResrefhing ");
            break;
          }

          if ((directoryBeanList != null) && (directoryBeanList.size() > 0)) {
            directoryAdapter.notifyDataSetChanged();
            g_2.l("afdafds", " albumColumAdapter.notifyDataSetChanged() ");
          }
          // The tag is read only after the refreshing check above, so a switch requested during a
          // load is dropped rather than queued.
          currentFileTypeTag = (String) msg.obj;
          // The selection count and confirm button are left alone while the footer is still
          // loading more rows.
          if (refreshLayout.getState() != RefreshState.Loading) {
            selectedCount = 0;
            updateConfirmButton();
          }

          FileLogger.logToFile(TAG, android.support.v4.media.LogMessages.startMessage("afdafds 点击了 ").append(currentFileTypeTag).toString(), "logUrl.txt");
          androidx.activity.LogLines.appendAndLog(new StringBuilder().append(" currentDirectory ").append(currentDirectory).append(" currentFileTypeTag ").append(currentFileTypeTag).append(" currentStorageTag "), currentStorageTag, "afdafds");
          // The saved scroll anchor is reset so later clearBitmaps calls start from the top of the
          // new list.
          scrollFirstPosition = 0;
          scrollOffset = 0;
          startThumbnailLoad(msg.arg1);
          fileAdapter.isScrolling = false;
          break;
        // Code 13 follows a load-more. It scrolls to the end, loads the thumbnail of the first
        // attached child, closes the footer animation and hides the overlay.
        case 13: {
          g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("2475245 移动到最底部 ").append(fileAdapter.getItemCount()).toString());
          imageRecyclerView.scrollToPosition(pathConnections.size());
          View view = imageRecyclerView.getChildAt(DEFAULT_INDEX);
          fileAdapter.loadThumbnail(view);
          refreshLayout.finishLoadMore();
          onThumbnailsReady(AlbumActvity.this);
          break;
        }
        // Hides the loading overlay. The same code is posted 30 s after every remote load starts,
        // so the overlay also disappears when a load never reports back.
        case 40:
          emrRecordingLayout.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
          emrRecordingText.setVisibility(View.GONE);
          refreshLayout.finishRefresh();
          break;
        // Code 50 is the end of a full reload. It cancels the old thumbnail tasks and points the
        // adapter, the header decoration and the header selector at the one list instance now in
        // pathConnections.
        case 50: {
          CopyOnWriteArrayList<PathConnection> list = pathConnections;
          ThumbnailAdapter adapter = fileAdapter;
          adapter.cancelAllTasks();
          // Uses the same lock that loadImageUrls holds while clearing manager.connections, so the
          // swap cannot interleave with that clear.
          synchronized (Locks.FILE_LIST) {
            adapter.items = list;
            if (list != null) {
              g_2.m("recyclerview setFileList " + adapter.items.size());
            }
          }
          headerAdapter.fileList = pathConnections;
          headerSelector.fileList = headerAdapter.fileList;
          fileAdapter.notifyDataSetChanged();
          // Clearing this flag is what lets the next startThumbnailLoad run; until then, new full
          // loads and directory switches are ignored.
          refreshing = false;
          break;
        }
        case 60:
          fileAdapter.notifyDataSetChanged();
          break;
        // Redraws the grid and drops the highlighted path, so the row last opened in the player is
        // no longer marked.
        case 70:
          fileAdapter.notifyDataSetChanged();
          fileAdapter.selectedPath = "";
          break;
        default:
          break;
      }
    }
  }

  /**
   * A new instance is registered in every onStart and unregistered and nulled in onStop.
   */
  public SyncStateReceiver deviceReceiver;       // 通过广播监听设备状态

  /**
   * The rows shown in the grid. Each row has a viewType: 0 for a file, 1 for a date header, 2 for
   * the empty placeholder. The field is null until the first load, and the loader thread replaces
   * it with the manager's list. As a CopyOnWriteArrayList, readers on the main thread iterate a
   * snapshot while the worker adds rows.
   */
  public CopyOnWriteArrayList<PathConnection> pathConnections = null;
  public FileListManager fileListManager = new FileListManager();
  /**
   * Time of the last accepted camera or storage button tap, used by selectStorageOrToggle to drop
   * taps less than 500 ms apart.
   */
  public long lastClickTime = 0L;

  public RecyclerView imageRecyclerView;
  public GridLayoutManager gridLayoutManager;
  public ThumbnailAdapter fileAdapter;

  public ImageView previewMenuView; // 弹出菜单按钮
  public RelativeLayout titleBackLayout;
  public TextView selectAllView; // 全选
  public TextView titleView;
  public Button confirmButton;
  public Button undoButton;

  public View backView;
  /**
   * 2 means the device is browsed over the network, and any other value means local files. It is
   * read from the intent in onCreate with a default of 1, and isLocalMode is derived from it.
   */
  public int browseType = 0;
  public int operateMode = 0; // 操作模式 0：浏览模式 1：删除模式 2.分享模式 3.下载模式 7.复制 8.保存到手机
  public boolean allSelected = false; // 全部选中
  public final DeleteHelper deleteHelper = new DeleteHelper(); // 删除操作
  public final CopyHelper copyHelper = new CopyHelper(); // 复制操作
  public final FileDownloadHelper downloadHelper = new FileDownloadHelper(); // 下载文件操作
  public final Styleables saveHelper = new Styleables(); // 保存文件操作
  public WifiThumbnailPaths wifiHelper; // Wifi操作
  public int selectedCount = 0; // 选中的文件数量
  public String pendingPath = null;

  public PopupWindow menuPopup;
  public LinearLayout downloadMenuItem; // 下载选项
  public LinearLayout deleteMenuItem; // 删除选项
  public LinearLayout shareMenuItem; // 分享选项
  public LinearLayout saveMenuItem; // 保存到手机
  public LinearLayout copyToSdMenuItem; // 复制到sd卡选项
  public LinearLayout fileInfoMenuItem; // 文件信息选项
  public LinearLayout transcodeMenuItem; // 转码选项
  public LinearLayout clipShareMenuItem; // 剪辑选项

  public HeaderDecoration headerAdapter;
  public HeaderSelector headerSelector;
  public WifiStateReceiver wifiReceiver;
  public ArrayList cameraButtons;
  public ArrayList cameraLayouts;
  public ArrayList storageButtons;
  public RelativeLayout emrRecordingLayout = null;
  public RelativeLayout frontLayout, afterLayout, insideLayout; // 前中后 布局
  public ProgressBar progressBar;
  public TextView emrRecordingText;
  // 摄像头选择
  public Button frontButton; // 前摄
  public Button afterButton; // 后摄
  public Button insideButton; // 内舱
  public Button memoryStorageButton; // 本地内存
  public Button externalStorageButton; // 外置SD卡
  public Button copyToSdButton; // 复制到sd卡
  // 目录列表
  public RecyclerView gridRecyclerView;
  public LineSwitchAdapter directoryAdapter;
  public AbstractList directoryBeanList = new LinkedList<>();
  public String currentDirectory;
  public String currentFileTypeTag;
  public String currentStorageTag;
  public int selectedPosition = -1;  // 被长按的item，-1 表示无
  public SmartRefreshLayout refreshLayout; // 上拉刷新  下拉加载
  public int scrollFirstPosition;
  public int scrollOffset;
  public LinearLayout toggleLayout;
  public LinearLayout storageLayout;
  public LinearLayout copyToSdLayout; // 复制到sd卡布局
  public String storageState = ""; // SD卡的存储状态
  public FileHandler handler;
  /**
   * Set after a delete, copy or save finishes. onStart consumes it for remote lists with a code-5
   * refresh, and onResume consumes it with a full reload.
   */
  public boolean needRefresh = false; // 判断是否需要刷新
  /**
   * Set when a file is opened in a viewer, or from the download-result dialog. onResume then only
   * redraws the grid instead of reloading it.
   */
  public boolean notifyDataChanged = false; // 刷新页面
  /**
   * Makes onResume start the directory load thread and reset the operate mode just once per
   * activity instance.
   */
  public boolean listLoaded = false; // 加载文件目录列表
  public boolean clickEnabled = true;
  /**
   * True from startThumbnailLoad until message 50 arrives. While it is set, new full loads and
   * directory switches are ignored.
   */
  public boolean refreshing = false;
  /**
   * Checked before saving on devices older than Android 11; newer devices request
   * MANAGE_EXTERNAL_STORAGE instead.
   */
  public String[] storagePermissions = {
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          android.Manifest.permission.READ_EXTERNAL_STORAGE,
  };

  public boolean isLocalMode = true; // 本地模式
  /**
   * Set from the permission callback. The next onResume turns it into entering save mode, then
   * clears it.
   */
  public boolean permissionGranted = false;

  /**
   * Enters copy mode (7). It shows the bottom toolbar and the select-all toggle, clears every
   * selection through selectAll(false), and leaves the confirm button disabled until a selection
   * is made. selectedPosition -1 makes the later confirmation act on the multi-selection rather
   * than on a long-pressed row.
   */
  public static void menuCopy(AlbumActvity actvity) {
    g_2.l(TAG, "oneflytech_fun menuCopy()");
    actvity.findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
    actvity.confirmButton.setText(R.string.action_copy);
    actvity.operateMode = 7;    // 复制模式
    actvity.selectAllView.setVisibility(View.VISIBLE);
    actvity.confirmButton.setEnabled(false);
    actvity.menuPopup.dismiss();
    actvity.selectedCount = 0;
    actvity.fileListManager.selectAll(actvity.browseType, false, actvity.operateMode);
    actvity.fileAdapter.notifyDataSetChanged();
    actvity.selectedPosition = -1;
    actvity.allSelected = false;
  }

  /**
   * Opens the tapped file: videos go to one of two player screens and photos to PhotoActivity. The
   * file lists are handed over through static fields on Utility rather than through intent extras.
   */
  public static void startImageDetail(AlbumActvity actvity, FileItem fileItem, int position) {
    actvity.fileAdapter.selectedPath = fileItem.getFileHttpPath();

    actvity.notifyDataChanged = true; // 播放返回列表页时需要刷新

    g_2.l(TAG, "oneflytech_fun startImageDetail()");

    // Drops the decoded thumbnails from the current scroll anchor before leaving, to free memory
    // while the viewer runs.
    actvity.fileAdapter.clearBitmaps(actvity.scrollFirstPosition, actvity.scrollOffset);

    CameraDevice cameraDevice = Utility.cameraDevice;
    // The protocol decides photo versus video from the local path, even in remote mode.
    boolean isPhoto = cameraDevice.getStreamProtocol().isPhoto(fileItem.getFileLocalPath());

    if (!isPhoto) {
      // 视频播放
      g_2.m(TAG, android.support.v4.media.LogMessages.startMessage("查看视频 ").append(fileItem.getFileName()).toString(), "logUrl.txt");

      FileLogger.logToFile(TAG, "查看视频 " + fileItem.getFileName(), "logUrl.txt");

      // Builds the playlist from the current rows. The start index is the tapped item's position
      // in that playlist, and indexOf gives -1 if the item is not in it.
      ArrayList<FileItem> videoItems = actvity.fileListManager.getImageItems(actvity.pathConnections);
      g_2.l(TAG, android.support.v4.media.LogMessages.startMessage(" 查看视频1 ").append(videoItems.get(0).getTranscodePath()).toString());

      PlayerInfo dvrPlayerInfo = cameraDevice.getStreamProtocol().getPlayerInfo();
      // Player choice: 6 is the default. When the protocol gives player info, the allowed range
      // and the default depend on local or remote mode, and a saved choice is kept only if it is
      // in that range. Example: range {5, 6} with default 6 and saved 3 stores 6 and uses it;
      // saved 5 plays with the VLC screen.
      int playerOptins = 6;
      int savedOption;
      boolean isPlayerContain = false;
      if (dvrPlayerInfo != null) {
        int[] player = actvity.isLocalMode ? dvrPlayerInfo.getLocalRange() : dvrPlayerInfo.getHttpRange();
        playerOptins = actvity.isLocalMode ? dvrPlayerInfo.getDefultLocalPlayer() : dvrPlayerInfo.getDefultHttpPlayer();
        savedOption = actvity.isLocalMode
                ? (Integer) CameraUtils.get(actvity.getApplicationContext(), "play_back_model_local", playerOptins)
                : CameraUtils.getHttpPlayer(actvity.getApplicationContext(), playerOptins);

        // 保存的播放器在支持范围内才使用，否则使用默认值
        for (int data : player) {
          if (savedOption == data) {
            isPlayerContain = true;
          }
        }
      } else {
        // Without player info, the saved option never matches, so the branch below stores default
        // 6 and the non-VLC player is used.
        savedOption = 6;
      }

      if (!isPlayerContain) {
        if (!actvity.isLocalMode) {
          CameraUtils.setHttpPlayer(actvity.getApplicationContext(), playerOptins);
        } else {
          CameraUtils.put(actvity.getApplicationContext(), "play_back_model_local", playerOptins);
        }
      } else {
        playerOptins = savedOption;
      }

      // Only player option 5 selects the VLC activity; every other value opens the Ijk activity.
      Intent intent = playerOptins == 5 ? new Intent(actvity, BackPlayVlcActivity.class) : new Intent(actvity, BackPlayIjkActivity.class);
      g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("strUrl ").append(fileItem.getFileHttpPath()).append(" pos ").append(videoItems.indexOf(fileItem)).toString());
      intent.putExtra("start", videoItems.indexOf(fileItem));
      Utility.selectedFiles = videoItems;
      intent.putExtra("player", playerOptins);
      // Request 33 is answered in onActivityResult, where an "isDownload" result redraws the row
      // at "pos".
      actvity.startActivityForResult(intent, 33);
    } else {
      // 照片播放
      FileLogger.logToFile(TAG, android.support.v4.media.LogMessages.startMessage("查看照片 ").append(fileItem.getFileHttpPath()).toString(), "logUrl.txt");
      Intent intent = new Intent(actvity, PhotoActivity.class);
      intent.putExtra("", actvity.isLocalMode);

      // 去掉标题项后的照片序号
      g_2.l(TAG, "oneflytech_fun getPhotoPosition() position" + position);
      // Turns the grid position into an index among photos only by subtracting the header rows
      // before it. Example: rows [H, P, P, H, P] with position 4 have headers at 0 and 3, giving
      // index 2. That is the third entry of listPhoto built below.
      int photoIndex = position;
      for (int i = 0; i < position; i++) {
        if (actvity.pathConnections.get(i).getViewType() == 1) {
          photoIndex--;
        }
      }
      intent.putExtra("CurIndex", photoIndex);
      // Only file rows (viewType 0) go into the viewer list, so the header rows and the empty
      // placeholder are left out of the count.
      ArrayList<FileItem> listPhoto = new ArrayList<>();
      for (int i = 0; i < actvity.pathConnections.size(); i++) {
        if (actvity.pathConnections.get(i).getViewType() == 0) {
          listPhoto.add(actvity.pathConnections.get(i).getFileItem());
        }
      }
      intent.putExtra("PathNum", listPhoto.size());
      intent.putExtra("wifiSSID", actvity.wifiHelper.currentSsid());
      g_2.l(TAG, "mGetLocalPath.wifiSSID = " + actvity.wifiHelper.currentSsid());
      // Handed to the viewer through a static field. Result dlgType 2 sets it back to null.
      Utility.fileItems = listPhoto;
      // Request code 0 is answered in onActivityResult by clearing needRefresh.
      actvity.startActivityForResult(intent, 0);
    }
  }

  /**
   * Leaves any multi-select mode and returns to browsing. It hides the bottom toolbar and the
   * select-all toggle, and clears all selections and counters. selectedPosition is left as it is.
   */
  public final void undoOperate() {
    g_2.l(TAG, "oneflytech_fun UndoOperate()");
    operateMode = 0;
    findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
    selectAllView.setVisibility(View.GONE);
    updateTitle();
    fileListManager.selectAll(browseType, false, operateMode);
    fileAdapter.notifyDataSetChanged();
    allSelected = false;
    selectedCount = 0;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    g_2.l(TAG, "oneflytech_fun onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
    super.onActivityResult(requestCode, resultCode, data);
    // Returning from the photo viewer clears needRefresh, so onResume reloads only in local mode.
    if (requestCode == 0) { // 预览页退出
      needRefresh = false;
    } else if (requestCode == 33 && data != null && data.getBooleanExtra("isDownload", false)) {
      int pos = data.getIntExtra("pos", 0);
      fileAdapter.notifyItemChanged(pos);
    }
    // Everything below depends on the result extras; a result without data or extras stops here.
    if (data == null) {
      return;
    }
    Bundle bundle = data.getExtras();
    if (bundle == null) {
      return;
    }
    int nDlgType = bundle.getInt("dlgType");
    androidx.activity.NumberedStrings.logWithNumber("1236 onActivityResult nDlgType ", nDlgType, TAG);
    switch (nDlgType) {
      // Result of the per-item action popup: "oprateType" picks the action for the row at
      // selectedPosition, which must be a valid index into pathConnections. In local mode the path
      // is the local file, or else the transcoded copy when the local file is gone. In remote mode
      // the HTTP path is used for both.
      case 1: {
        g_2.l(TAG, "oneflytech_fun processPopupForWin()");
        int operType = bundle.getInt("oprateType");
        String fileLocalPath;
        String fileHttpPath = null;
        if (isLocalMode) {
          fileLocalPath = pathConnections.get(selectedPosition).getFileItem().getFileLocalPath();
          String transcodePath = pathConnections.get(selectedPosition).getFileItem().getTranscodePath();
          if (!StringsAndFiles.fileExists(fileLocalPath)) {
            if (StringsAndFiles.fileExists(transcodePath)) {
              fileLocalPath = transcodePath;
            } else {
              fileLocalPath = fileHttpPath;
            }
          }
        } else {
          fileHttpPath = pathConnections.get(selectedPosition).getFileItem().getFileHttpPath();
          fileLocalPath = fileHttpPath;
        }

        switch (operType) {
          // Only asks for confirmation. The return skips the reset at the end of this case, so the
          // long-pressed row is still known when the confirmation result comes back.
          case 1: // 删除
            android.support.v4.media.LogMessages.logToFile("删除文件 ", fileLocalPath, TAG, "logUrl.txt");
            deleteHelper.confirmDelete(this);
            return;
          case 2: { // 分享
            FileLogger.logToFile(TAG, "分享 " + fileLocalPath, "logUrl.txt");
            // The receiver is released before the share sheet takes the app to the background.
            stopWifiListener();
            ArrayList<String> listUrl = new ArrayList<>();

            // A .ts recording is shared through its .mp4 copy, expected in a videoEdit folder
            // under the app's files directory and named after the recording's base name. When that
            // copy is missing, a dialog offers the transcode and sharing stops here.
            if (SsidUtils.isTsFile(getApplicationContext(), fileLocalPath)) {
              // .ts 需要转码成 .mp4 后再分享
              StringBuilder s = new StringBuilder();
              s.append(getApplicationContext().getFilesDir().getAbsolutePath());
              String separator = File.separator;
              s.append(separator);
              s.append(getString(R.string.aigz_app_name));
              s.append(separator);
              StringsAndFiles.appendFour(s, "videoEdit", separator, "HimDvr", separator);

              fileLocalPath = s.append(FileUtils.getBaseName(fileLocalPath)).append(".mp4").toString();
              if (!StringsAndFiles.fileExists(fileLocalPath)) {
                showConfirmDialog(getString(R.string.dialog_tips), getString(R.string.dialog_tips_transcode), getString(R.string.cancel), getString(R.string.ok), new AlbumPlayClickListener(AlbumActvity.this));
                return;
              }

              listUrl.clear();
            }

            listUrl.add(fileLocalPath);
            ShareAndMessageHelper.shareFiles(AlbumActvity.this, listUrl);
            break;
          }
          // Downloads only the long-pressed item, wrapped in a one-element list for the shared
          // download helper.
          case 3: { // 下载
            FileLogger.logToFile(TAG, "... 下载 " + fileLocalPath, "logUrl.txt");
            ArrayList<FileItem> mListItem = new ArrayList<>();
            mListItem.add(pathConnections.get(selectedPosition).getFileItem());
            downloadHelper.prepareDownload(mListItem, wifiHelper.currentSsid(), AlbumActvity.this);
            break;
          }
          case 4: // 信息
            FileLogger.logToFile(TAG, "文件信息 " + fileLocalPath, "logUrl.txt");
            FileInfoLauncher.showFileInfo(this, fileLocalPath);
            break;
          // The clip editor needs an .mp4. For a .ts file without a transcoded copy, a waiting
          // dialog is shown and VideoTranscodeTask runs on a new thread; the editor is not opened
          // from here in that case.
          case 6: { // 视频剪辑
            FileLogger.logToFile(TAG, "跳转视频剪辑 " + fileLocalPath, "logUrl.txt");
            // 将TS文件转码成mp4文件
            if (SsidUtils.isTsFile(this.getApplicationContext(), fileLocalPath)) {
              StringBuilder s = new StringBuilder();
              s.append(getApplication().getFilesDir().getAbsolutePath());
              String separator = File.separator;
              s.append(separator);
              s.append(getString(R.string.aigz_app_name));
              s.append(separator);
              StringsAndFiles.appendFour(s, "videoEdit", separator, "HimDvr", separator);

              String videoPath = s.append(FileUtils.getBaseName(fileLocalPath)).append(".mp4").toString();
              if (!StringsAndFiles.fileExists(videoPath)) {
                showMessageDialog(getString(R.string.dialog_tips), getString(R.string.waiting), -1);
                new Thread(new VideoTranscodeTask(this, videoPath, fileLocalPath)).start();
                return;
              }
              fileLocalPath = videoPath;
            }
            Intent intent = new Intent();
            intent.setClass(this, VideoClipsActivity.class);
            intent.putExtra("video_path", fileLocalPath);
            startActivity(intent);
            return;
          }
          case 7: // 复制
            android.support.v4.media.LogMessages.logToFile("复制文件 ", fileLocalPath, TAG, "logUrl.txt");
            copyHelper.confirmCopy(this);
            return;
          // Saving needs an external path for the local file. An empty result shows an error and
          // keeps selectedPosition unchanged.
          case 8: { // 保存到SD卡
            android.support.v4.media.LogMessages.logToFile("保存到SD卡 ", fileLocalPath, TAG, "logUrl.txt");
            String phoneName = pathConnections.get(selectedPosition).getFileItem().getFileLocalPath();
            if (TextUtils.isEmpty(FileUtils.toExternalPath(getApplicationContext(), phoneName))) {
              AppSettings.showMessage(getApplicationContext(), "error phonePath is null");
              return;
            }
            saveHelper.confirmSave(AlbumActvity.this);
            return;
          }
          default:
            return;
        }
        // Reached only by share, download and file info, which end with break. The other actions
        // return earlier and keep selectedPosition for their follow-up result.
        selectedPosition = -1;
        break;
      }
      // The photo viewer reports deleted images. Their cached thumbnails are evicted, and the
      // matching rows are removed from the remote list (which also lowers fileCount) or from the
      // local photo list.
      case 2:
        g_2.l(TAG, "oneflytech_fun processSwitchImage()");
        // 删除图片操作
        if (bundle.getBoolean("isDeletefile") && bundle.getInt("imgPathLen") != 0) {
          ArrayList<String> mListImagePath = bundle.getStringArrayList("imgPath");
          ThumbnailAdapter fileAdp = fileAdapter;
          g_2.m("num111 removeBitmap()");
          if (mListImagePath != null) {
            for (int z = 0; z < mListImagePath.size(); z++) {
              fileAdp.bitmapCache.removeCachedBitmap(mListImagePath.get(z));
            }
          }

          if (browseType == 2) {
            for (int i = 0; i < mListImagePath.size(); i++) {
              String strPath = mListImagePath.get(i);
              g_2.l("FileListManager", "oneflytech_fun deleteDVFileList()  strPath" + strPath);
              // Each path removes at most one row, the first whose HTTP path matches, so the inner
              // loop stops after removing.
              for (int j = 0; j < fileListManager.connections.size(); j++) {
                if (strPath.equals(fileListManager.connections.get(j).getFileItem().getFileHttpPath())) {
                  fileListManager.connections.remove(j);
                  fileListManager.fileCount--;
                  break;
                }
              }
            }
          } else {
            for (int i = 0; i < mListImagePath.size(); i++) {
              String strPath = mListImagePath.get(i);
              g_2.l("FileListManager", "oneflytech_fun deletePhotoFileList()  strPath" + strPath);
              for (int j = 0; j < fileListManager.photoConnections.size(); j++) {
                if (strPath.equals(fileListManager.photoConnections.get(j).getFileItem().getFileHttpPath())) {
                  fileListManager.photoConnections.remove(j);
                  break;
                }
              }
            }
          }
        }

        // Ends the static handoff that startImageDetail began for the photo viewer.
        Utility.fileItems = null;
        break;
      // Result of the delete confirmation. A true "oprateType" means the user confirmed; anything
      // else cancels and leaves the mode.
      case 3:
        if (bundle.getBoolean("oprateType", false)) {

          // A multi-selection leaves delete mode at once. A long-press delete was started from
          // browse mode, so it has no mode to leave.
          if (selectedPosition == -1) {
            operateMode = 0;
            findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
            selectAllView.setVisibility(View.GONE);
            updateTitle();
            allSelected = false;
          }

          // Remote files are deleted through DeleteHelper, which takes the items together with
          // their path IDs.
          if (browseType == 2) {
            ArrayList<FileItem> mListStrPath;
            ArrayList<Integer> arrayListID = new ArrayList<>();
            int position = selectedPosition;
            if (position == -1) {
              mListStrPath = fileListManager.getSelectedPaths(browseType, true, arrayListID);
            } else {
              // 长按的文件，标题下仅剩一个文件时连同标题一起删除
              FileListManager manager = fileListManager;
              mListStrPath = new ArrayList<>();
              g_2.l("FileListManager", "7345643 长按复制1 ");
              // Labelled block: break select skips adding the header. For example, with rows [H0,
              // F1, H2, F3], deleting F1 also deletes H0, because the next row is a header.
              // Deleting F3 also deletes H2, because F3 is last. If a file follows, only the file
              // is removed.
              select:
              {
                // A long press here reads manager.connections rather than pathConnections. After a
                // remote load both refer to the same list.
                if (position >= 0 && position < manager.connections.size()) {
                  g_2.l("FileListManager", "7345643 长按复制3 ");
                  PathConnection connection = manager.connections.get(position);
                  mListStrPath.add(connection.getFileItem());
                  arrayListID.add(connection.getnPathID());
                  g_2.l("FileListManager", "7345643 长按复制4 ");
                  if (position != 0) {
                    g_2.l("FileListManager", "7345643 长按复制6 ");
                    PathConnection previous = manager.connections.get(position - 1);
                    PathConnection current = manager.connections.get(position);
                    g_2.l("FileListManager", "7345643 长按复制7 ");
                    if (previous.getViewType() == 1) {
                      g_2.l("FileListManager", "7345643 长按复制8 ");
                      int next = position + 1;
                      String message;
                      if (next < manager.connections.size()) {
                        g_2.l("FileListManager", "7345643 长按复制9 ");
                        if (manager.connections.get(next).getViewType() != 1) {
                          break select;
                        }
                        message = "7345643 长按复制10 ";
                      } else {
                        message = "7345643 长按复制11 ";
                      }
                      g_2.l("FileListManager", message);
                      mListStrPath.add(previous.getFileItem());
                      arrayListID.add(previous.getnPathID());
                    }
                  } else {
                    g_2.l("FileListManager", "7345643 长按复制5 ");
                  }
                } else {
                  g_2.l("FileListManager", "7345643 长按复制2 ");
                }
              }
            }
            g_2.l("112233", android.support.v4.media.LogMessages.startMessage("arrayListID ").append(arrayListID.size()).toString());
            deleteHelper.deleteFiles(mListStrPath, arrayListID, AlbumActvity.this);
          } else {
            // Local files are deleted directly: a multi-selection through the manager, and a
            // long-pressed row through its first non-empty path, trying HTTP, then local, then
            // transcode.
            if (selectedPosition == -1) {
              fileListManager.deleteSelected(browseType);
            } else {
              String path = pathConnections.get(selectedPosition).getFileItem().getFileHttpPath();
              if (TextUtils.isEmpty(path)) {
                path = pathConnections.get(selectedPosition).getFileItem().getFileLocalPath();
              }
              if (TextUtils.isEmpty(path)) {
                path = pathConnections.get(selectedPosition).getFileItem().getTranscodePath();
              }

              File file = new File(path);
              if (file.exists()) {
                boolean ret = file.delete();
                if (!ret) {
                  g_2.l(TAG, file.getAbsolutePath() + " delete failed");
                }
              }

              // The thumbnail sits beside the file with the last four characters replaced, for
              // example "/d/a.MP4" becomes "/d/a.THM".
              String strThumbnailFileHttpPath = path.substring(0, path.length() - 4) + ".THM";

              File fileThumbnail = new File(strThumbnailFileHttpPath);
              fileThumbnail.delete();
              // Bitmaps are cleared before the row is removed, so the position still refers to
              // this file.
              fileAdapter.clearBitmaps(selectedPosition, 1);
              pathConnections.remove(selectedPosition);
            }
            fileAdapter.notifyDataSetChanged();
            AppSettings.showToast(AlbumActvity.this, R.string.deletefile_success);
          }
        } else {
          g_2.l(TAG, "删除 文件操作 清空选中");
          selectedCount = 0;
          updateConfirmButton();
          undoOperate();
        }
        selectedPosition = -1;
        break;
      // Removes rows by path ID after cached files were deleted; the IDs come from
      // Utility.fileIndexes. Each ID is first looked up at the index equal to the ID, clamped to
      // the last row, and otherwise by binary search below it. That search relies on IDs ascending
      // along the list.
      case 4: { // 缓存文件删除后刷新页面
        g_2.l(TAG, "oneflytech_fun processDeleteFresh()");
        ArrayList<Integer> listArrayListID = Utility.fileIndexes;
        g_2.l("112233", android.support.v4.media.LogMessages.startMessage("listArrayListID ").append(listArrayListID.size()).toString());
        for (int i = 0; i < listArrayListID.size(); i++) {
          FileListManager manager = fileListManager;
          int nID = listArrayListID.get(i);
          g_2.l("FileListManager", "112233 想删除ID " + nID);
          g_2.l("FileListManager", "oneflytech_fun deleteDVFileList()  nID " + nID);
          CopyOnWriteArrayList<PathConnection> arrayPath = manager.connections;
          // Clamps the first guess to the last row. An empty list gives -1, and that ID is
          // skipped.
          int index = arrayPath.size() - 1 < nID ? arrayPath.size() - 1 : nID;
          g_2.l("FileListManager", androidx.activity.NumberedStrings.builderWithNumber(" high ", index, " arrayPath.size ").append(arrayPath.size()).toString());
          // 先按下标查找，不符时二分查找该ID
          search:
          {
            if (index >= 0) {
              if (arrayPath.get(index).getnPathID() != nID) {
                g_2.l("FileListManager", android.support.v4.media.LogMessages.startMessage("").append(nID - (arrayPath.get(index).getnPathID() - nID)).append(":").append(nID).append(":").append(arrayPath.get(index).getnPathID()).toString());
                int low = 0;
                // Example: IDs [0, 1, 2, 4, 5] and target 4 give a first guess at index 4, which
                // holds 5. The search then tries mid 2 (ID 2 < 4, low 3) and mid 3, which matches,
                // so row 3 is removed. A miss leaves index at -1.
                while (low <= index) {
                  int mid = (index + low) / 2;
                  if (arrayPath.get(mid).getnPathID() == nID) {
                    index = mid;
                    break search;
                  }
                  if (arrayPath.get(mid).getnPathID() < nID) {
                    low = mid + 1;
                    continue;
                  }
                  index = mid - 1;
                }
                index = -1;
              }
            } else {
              index = -1;
            }
          }
          // The adapter callback runs before the removal, so it clears the bitmap of the row that
          // is still at this index.
          if (index != -1) {
            FileListManager.AlbumCallback callback = manager.callback;
            if (callback != null) {
              callback.onItemDeleted(index);
            }
            androidx.activity.NumberedStrings.logWithNumber("112233 实际删除ID ", nID, "FileListManager");
            manager.connections.remove(index);
            manager.fileCount--;
          }
        }
        // At least one ID means files were deleted: needRefresh makes the next onStart or onResume
        // reload the list.
        if (listArrayListID.size() > 0) {
          g_2.l(TAG, "isRefresh = true;");
          needRefresh = true;
          g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("1236 delete success isRefresh ").append(needRefresh).toString());
          AppSettings.showToast(AlbumActvity.this, R.string.deletefile_success);
        }
        fileAdapter.notifyDataSetChanged();
        break;
      }
      // Forwards the option chosen in the download dialog, together with the SSID, to the download
      // progress screen.
      case 5: {
        g_2.l(TAG, "oneflytech_fun processDownloadOption()");
        int nOption = bundle.getInt("Option");
        downloadHelper.startProcessActivity(this, wifiHelper.currentSsid(), nOption);
        break;
      }
      // Only records whether the download succeeded; onResume redraws the grid when it is true.
      case 6:
        notifyDataChanged = bundle.getBoolean("bDownloadSuccess");
        g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("1236 isNotifyDataSetChanged ").append(notifyDataChanged).toString());
        break;
      // Copy finished: like dlgType 4, but no rows are removed and the copy toast is shown.
      case 7: {
        g_2.l(TAG, "oneflytech_fun processDeleteFresh()");
        ArrayList<Integer> listArrayListID2 = Utility.fileIndexes;
        g_2.l("112233", android.support.v4.media.LogMessages.startMessage("listArrayListID ").append(listArrayListID2.size()).toString());
        if (listArrayListID2.size() > 0) {
          g_2.l(TAG, "isRefresh = true;");
          needRefresh = true;
          g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("1236 delete success isRefresh ").append(needRefresh).toString());
          AppSettings.showToast(AlbumActvity.this, R.string.copy_file_success);
        }
        fileAdapter.notifyDataSetChanged();
        break;
      }
      // Result of the copy confirmation: "oprateType" true means confirmed. A multi-selection
      // leaves copy mode first.
      case 8:
        g_2.l(TAG, "7345643 点了复制按钮 ");
        g_2.l(TAG, "copy processCopyConfirm() 点了复制按钮");
        if (bundle.getBoolean("oprateType", false)) {

          if (selectedPosition == -1) {
            operateMode = 0;
            findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
            selectAllView.setVisibility(View.GONE);
            updateTitle();
            allSelected = false;
          }

          // Remote copy takes the selected items with their path IDs. A long-pressed row is read
          // from pathConnections here, unlike the long-press delete above.
          if (browseType == 2) {
            ArrayList<FileItem> listStrPath;
            ArrayList<Integer> arrayListID = new ArrayList<>();
            if (selectedPosition == -1) {
              g_2.l(TAG, "7345643 多选复制 ");
              listStrPath = fileListManager.getSelectedPaths(browseType, false, arrayListID);
            } else {
              g_2.l(TAG, "7345643 长按复制 ");
              listStrPath = new ArrayList<>();
              listStrPath.add(pathConnections.get(selectedPosition).getFileItem());
              arrayListID.add(pathConnections.get(selectedPosition).getnPathID());
            }
            g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("7345643  listStrPath.size() ").append(listStrPath.size()).toString());

            g_2.l("7345643", "arrayListID " + arrayListID.size());
            copyHelper.copyFiles(listStrPath, arrayListID, AlbumActvity.this);
          } else {
            if (selectedPosition == -1) {
              fileListManager.deleteSelected(browseType);
            } else {
              String path = pathConnections.get(selectedPosition).getFileItem().getFileHttpPath();
              File file = new File(path);
              if (file.exists()) {
                boolean ret = file.delete();
                if (!ret) {
                  g_2.l(TAG, file.getAbsolutePath() + " delete failed");
                }
              }
              String strThumbnailFileHttpPath = path.substring(0, path.length() - 4) + ".THM";
              File fileThumbnail = new File(strThumbnailFileHttpPath);
              fileThumbnail.delete();
              fileAdapter.clearBitmaps(selectedPosition, 1);

              pathConnections.remove(selectedPosition);
            }
            fileAdapter.notifyDataSetChanged();
            AppSettings.showToast(AlbumActvity.this, R.string.copy_file_success);
          }
        }

        selectedPosition = -1;
        break;
      // Save finished: flags a reload and shows the save toast when any files were handled.
      case 9: {
        ArrayList<Integer> listArrayListID5 = Utility.fileIndexes;
        g_2.l("112233", android.support.v4.media.LogMessages.startMessage("listArrayListID ").append(listArrayListID5.size()).toString());
        if (listArrayListID5.size() > 0) {
          g_2.l(TAG, "isRefresh = true;");
          needRefresh = true;
          g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("1236 delete success isRefresh ").append(needRefresh).toString());
          AppSettings.showToast(AlbumActvity.this, R.string.save_file_success);
        }

        fileAdapter.notifyDataSetChanged();
        break;
      }
      // Result of the save confirmation. On Android 11 and later the all-files permission is
      // requested and saving continues in the callback. Older versions check storagePermissions
      // and continue directly.
      case 10:
        g_2.l(TAG, "申请权限 android.permission.MANAGE_EXTERNAL_STORAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          DashCamApp.backgroundCheck = false;
          PermissionUtil mPermissionUtil = new PermissionUtil(this);
          mPermissionUtil.permission(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
          mPermissionUtil.request(new PermissionCallback() {
            @Override
            public void onGranted(boolean isAllAuthorized) {
              // Saving goes on only when every requested permission was granted; a partial grant
              // shows a message instead.
              if (!isAllAuthorized) {
                Toast.makeText(getApplicationContext(), "获取部分权限成功，但部分权限未正常授予", Toast.LENGTH_LONG).show();
                return;
              }
              g_2.l(TAG, "保存到手机 doOperate() 准备");
              processSaveConfirm2(bundle);
            }

            @Override
            public void onDenied(List<String> deniedPermissions, boolean isPermanentlyDeny) {
              if (isPermanentlyDeny) {
                Toast.makeText(getApplicationContext(), "被永久拒绝授权，请手动授予存储权限", Toast.LENGTH_LONG).show();
                // 引导用户到应用设置开启权限
                PermissionUtil.openSettings(getApplicationContext(), deniedPermissions);
              } else {
                Toast.makeText(getApplicationContext(), "获取存储权限失败", Toast.LENGTH_LONG).show();
              }
            }
          });
          return;
        }
        if (!checkPermissions(storagePermissions)) {
          AppSettings.showMessage(this, getString(R.string.missing_permission));
          return;
        }
        processSaveConfirm2(bundle);
        break;
      default:
        break;
    }
  }

  /**
   * Setup order matters: browseType is read first because isLocalMode drives most visibility
   * choices. The handler exists before the list manager and the directory adapter receive it. The
   * adapters are built while pathConnections is still null; message 50 gives them the list later.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.aigz_file_browser_gridview);
    // 获得类型
    browseType = getIntent().getIntExtra("filebrowserType", 1);
    // Only browseType 2 counts as the remote device list; the default 1 from the intent is local.
    isLocalMode = browseType != 2;
    FileLogger.logToFile(TAG, isLocalMode ? "本地相册" : "网络相册", "logBackPlayList.txt");
    handler = new FileHandler(this);
    findView();
    // The list manager posts its progress codes to this handler.
    fileListManager.handler = handler;

    View menuView = View.inflate(getApplicationContext(), R.layout.menu_file, null);
    // 找menu_file.xml下的子控件
    downloadMenuItem = (LinearLayout) menuView.findViewById(R.id.ibdownload);
    shareMenuItem = (LinearLayout) menuView.findViewById(R.id.ibshare);
    saveMenuItem = (LinearLayout) menuView.findViewById(R.id.ibSave);
    deleteMenuItem = (LinearLayout) menuView.findViewById(R.id.ibdelete);
    copyToSdMenuItem = (LinearLayout) menuView.findViewById(R.id.ibCopyToSd);
    fileInfoMenuItem = (LinearLayout) menuView.findViewById(R.id.ibfileInfo);
    transcodeMenuItem = (LinearLayout) menuView.findViewById(R.id.ibTranscode);
    clipShareMenuItem = (LinearLayout) menuView.findViewById(R.id.ibClipShare);
    // The popup is created focusable. With a background drawable set, even a transparent one,
    // touches outside it and the back key close it.
    menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明

    wifiHelper = new WifiThumbnailPaths(this);

    // 目录切换列表
    gridRecyclerView = findViewById(R.id.recycler_view);
    gridRecyclerView.setHasFixedSize(true);

    // One column per file directory, so each directory tab gets its own cell.
    GridLayoutManager layoutManager = new GridLayoutManager(this, Utility.cameraDevice.getStreamProtocol().getFileDirs().size());
    layoutManager.setAutoMeasureEnabled(true);
    gridRecyclerView.setLayoutManager(layoutManager);
    gridRecyclerView.setItemAnimator(new DefaultItemAnimator());
    directoryAdapter = new LineSwitchAdapter(this, handler, directoryBeanList);
    gridRecyclerView.setAdapter(directoryAdapter);

    emrRecordingLayout = (RelativeLayout) findViewById(R.id.layoutEmrRecording);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    emrRecordingText = (TextView) findViewById(R.id.textEmrRecording);

    toggleLayout = (LinearLayout) findViewById(R.id.frontAfterToggleLayout);
    afterButton = (Button) findViewById(R.id.btnAfter);
    frontButton = (Button) findViewById(R.id.btnFront);
    insideButton = (Button) findViewById(R.id.btnInside);
    copyToSdButton = (Button) findViewById(R.id.btnCopyToSd);


    frontLayout = (RelativeLayout) findViewById(R.id.btnFrontLayout);
    afterLayout = (RelativeLayout) findViewById(R.id.btnAfterLayout);
    insideLayout = (RelativeLayout) findViewById(R.id.btnInsideLayout);
    cameraButtons = new ArrayList();
    cameraButtons.add(frontButton);
    cameraButtons.add(afterButton);
    cameraButtons.add(insideButton);

    cameraLayouts = new ArrayList();
    cameraLayouts.add(frontLayout);
    cameraLayouts.add(afterLayout);
    cameraLayouts.add(insideLayout);

    storageLayout = (LinearLayout) findViewById(R.id.storageBtnLayout);
    copyToSdLayout = (LinearLayout) findViewById(R.id.copyToSdLayout);
    memoryStorageButton = (Button) findViewById(R.id.btnMemoryStorage);
    externalStorageButton = (Button) findViewById(R.id.btnExternalStorage);

    storageButtons = new ArrayList();
    storageButtons.add(memoryStorageButton);
    storageButtons.add(externalStorageButton);

    // 摄像头目录
    int camearNum = Utility.cameraDevice.getStreamProtocol().listDirs(isLocalMode).size();

    // There are three camera buttons, so listDirs may return at most three entries here. getStorageDirs
    // may return at most two for the storage buttons below.
    if (camearNum > 1) {
      // The camera toggle row appears only with more than one camera directory. Each entry i
      // labels and shows button i and its layout.
      toggleLayout.setVisibility(View.VISIBLE);
      for (int i = 0; i < Utility.cameraDevice.getStreamProtocol().listDirs(isLocalMode).size(); i++) {
        String strLabel = ((FileDir) Utility.cameraDevice.getStreamProtocol().listDirs(isLocalMode).get(i)).getDirNoteName();
        ((Button) cameraButtons.get(i)).setText(strLabel);
        ((Button) cameraButtons.get(i)).setVisibility(View.VISIBLE);
        if (cameraLayouts.get(i) != null) {
          ((RelativeLayout) cameraLayouts.get(i)).setVisibility(View.VISIBLE);
        }
      }
    } else {
      toggleLayout.setVisibility(View.GONE);
    }


    // 存储卷：内存、sd卡（外置）
    int storageNum = Utility.cameraDevice.getStreamProtocol().getStorageDirs().size();

    // Storage buttons are labelled and shown only when there is more than one storage directory;
    // otherwise they keep their layout visibility.
    if (storageNum > 1) {
      for (int i = 0; i < Utility.cameraDevice.getStreamProtocol().getStorageDirs().size(); i++) {
        String strLabel = ((FileDir) Utility.cameraDevice.getStreamProtocol().getStorageDirs().get(i)).getDirNoteName();
        ((Button) storageButtons.get(i)).setText(strLabel);
        ((Button) storageButtons.get(i)).setVisibility(View.VISIBLE);
      }
    }

    // 显示当前存储设备
    if (!isLocalMode) {
      // In remote mode the storage row and the copy-to-SD controls appear together, and only when
      // copying to the SD card is supported.
      if (DateUtil.supportsCopyToSd()) {
        storageLayout.setVisibility(View.VISIBLE);
        copyToSdButton.setVisibility(View.VISIBLE);
        if (copyToSdLayout != null) {
          copyToSdLayout.setVisibility(View.VISIBLE);
        }
      } else {
        storageLayout.setVisibility(View.GONE);
        copyToSdButton.setVisibility(View.GONE); // 复制到SD卡
        if (copyToSdLayout != null) {
          copyToSdLayout.setVisibility(View.GONE);
        }
      }
    } else {
      // In local mode the storage row depends on whether the phone has external storage, and
      // copy-to-SD is always hidden.
      if (CameraUtils.hasExternalStorage(this)) {
        storageLayout.setVisibility(View.VISIBLE);
      } else {
        storageLayout.setVisibility(View.GONE);
      }
      copyToSdButton.setVisibility(View.GONE); // 复制到SD卡
      if (copyToSdLayout != null) {
        copyToSdLayout.setVisibility(View.GONE);
      }
    }

    // 前摄
    frontButton.setOnClickListener(new AlbumPrimaryClickListener(this));
    // 后摄
    afterButton.setOnClickListener(new AlbumSecondaryClickListener(this));
    // 内摄
    insideButton.setOnClickListener(new AlbumTertiaryClickListener(this));

    // 复制到 sd卡
    copyToSdButton.setOnClickListener(new AlbumStorageDialogClickListener(this));
    // 内部存储
    memoryStorageButton.setOnClickListener(new AlbumQuaternaryClickListener(this));

    // 外部存储
    externalStorageButton.setOnClickListener(new AlbumQuinaryClickListener(this));
    updateTitle();
    // 本地模式下，隐藏下载和复制到sd卡 显示分享和保存
    if (isLocalMode) {
      downloadMenuItem.setVisibility(View.GONE);
      shareMenuItem.setVisibility(View.VISIBLE);
      copyToSdMenuItem.setVisibility(View.GONE);
      // Saving to the phone is offered from the menu only up to API level 28 in local mode.
      if (Build.VERSION.SDK_INT <= 28) {
        saveMenuItem.setVisibility(View.VISIBLE);
      } else {
        saveMenuItem.setVisibility(View.GONE);
      }
    } else {
      downloadMenuItem.setVisibility(View.VISIBLE);
      shareMenuItem.setVisibility(View.GONE);
      saveMenuItem.setVisibility(View.GONE);
      if (DateUtil.supportsCopyToSd()) {
        copyToSdMenuItem.setVisibility(View.VISIBLE);
      } else {
        copyToSdMenuItem.setVisibility(View.GONE);
      }
    }

    // Eight columns on wide screens, four otherwise. The span lookup below must use the same width
    // so a header fills exactly one row.
    gridLayoutManager = new GridLayoutManager(this, ActivityGuard.isWideScreen() ? 8 : 4);
    // 标题项占满一行
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      // Header and placeholder rows (viewType not 0) span the full width and file cells span one
      // column. Example: on a four-column grid, a header takes 4 and each file takes 1.
      @Override
      public int getSpanSize(int position) {
        if (position > pathConnections.size()) {
          return 1;
        } else if (pathConnections.size() == 0) {
          return 1;
        } else if (ActivityGuard.isWideScreen()) {
          return pathConnections.get(position).getViewType() != 0 ? 8 : 1;
        } else {
          return pathConnections.get(position).getViewType() != 0 ? 4 : 1;
        }
      }
    });

    // All three receive pathConnections while it is still null; message 50 replaces their lists
    // after the first load.
    fileAdapter = new ThumbnailAdapter(this, pathConnections);
    headerAdapter = new HeaderDecoration(pathConnections);
    headerSelector = new HeaderSelector(this, pathConnections);
    imageRecyclerView.addItemDecoration(headerAdapter);
    imageRecyclerView.setLayoutManager(gridLayoutManager);
    imageRecyclerView.setAdapter(fileAdapter);
    // These are static fields of the header class, so they must be set before the header is
    // constructed below, and they apply to every header in the process.
    ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.dropdown_can_refresh);
    ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.waiting);
    ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.loading);
    ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_immediate_refresh);
    ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_completed);
    ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_failed);
    ClassicsHeader.REFRESH_HEADER_SECONDARY = "";
    ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.last_refresh_time);

    ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.pull_up_to_load_more);
    ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.release_and_load_immediately);
    ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.refreshing);
    ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
    ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.loading_completed);
    ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.loading_failed);
    ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.no_more_data_left);

    refreshLayout = (SmartRefreshLayout) findViewById(R.id.srf_layout);
    refreshLayout.setRefreshHeader(new ClassicsHeader(this));
    refreshLayout.setRefreshFooter(new ClassicsFooter(this));

    refreshLayout.setOnRefreshListener(new AlbumRefreshListener(this));
    refreshLayout.setOnLoadMoreListener(new AlbumHideListener(this));
    refreshLayout.setEnableRefresh(true);
    CameraDevice cameraDevice = Utility.cameraDevice;
    // Pull-up load-more is enabled only for three protocols. Local mode then disables both refresh
    // gestures, since local lists are reloaded by onResume.
    if (!androidx.activity.ProtocolAndWifiStrings.isProtocol(cameraDevice, "eeasytechDvr") && !androidx.activity.ProtocolAndWifiStrings.isProtocol(cameraDevice, "HimDvr")
            && !androidx.activity.ProtocolAndWifiStrings.isProtocol(cameraDevice, "BelbeFen")) {
      refreshLayout.setEnableLoadMore(false);
    } else {
      refreshLayout.setEnableLoadMore(true);
    }
    if (isLocalMode) {
      refreshLayout.setEnableRefresh(false);
      refreshLayout.setEnableLoadMore(false);
    }

    getResources().getDisplayMetrics();

    // The list manager calls this callback when a row is deleted, to drop that row's thumbnail.
    fileListManager.callback = new AlbumCallbackImpl(this);

    fileAdapter.clickListener = new AlbumActivityRef(this);

    // Thumbnails are decoded only when scrolling stops. Dragging or settling cancels pending
    // tasks, and idle loads a thumbnail for each attached child.
    imageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
          case RecyclerView.SCROLL_STATE_DRAGGING:
          case RecyclerView.SCROLL_STATE_SETTLING:
            fileAdapter.isScrolling = true; // 正在滑动
            g_2.l("onScrollStateChanged", "1 2");
            fileAdapter.cancelAllTasks();
            break;
          case RecyclerView.SCROLL_STATE_IDLE: {
            fileAdapter.isScrolling = false; // 没有滑动
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            int f = manager.findFirstVisibleItemPosition();
            g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("滑动停止1 总数量： ").append(recyclerView.getChildCount()).append(" 当前位置 ").append(f).toString());
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
              View childAt = recyclerView.getChildAt(i);
              fileAdapter.loadThumbnail(childAt);
            }
            break;
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      }
    });

    fileAdapter.longClickListener = new ItemLongClickHandler(this);

    previewMenuView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        g_2.l(TAG, "oneflytech_fun showMenu()");
        // The top menu hides the info, transcode and clip entries, which act on a single file and
        // so have no meaning for a multi-selection.
        fileInfoMenuItem.setVisibility(View.GONE);
        transcodeMenuItem.setVisibility(View.GONE);
        clipShareMenuItem.setVisibility(View.GONE);
        while (menuPopup.getWidth() == 0) {
          g_2.l(TAG, "showMenu");
          try {
            Thread.sleep(100L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // Offsets are given in dp and converted with the screen density. Example: density 3 shifts
        // the popup 180 px left and 30 px up.
        menuPopup.showAsDropDown(previewMenuView, -(int) (60.0F * density), (int) (density * -10.0F));
      }
    });

    shareMenuItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the entry of the mode that is already active only closes the menu; the same
        // check guards each menu entry below.
        if (operateMode == 2) {
          menuPopup.dismiss();
          return;
        }
        menuShare();
      }
    });

    saveMenuItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (operateMode == 8) {
          menuPopup.dismiss();
          return;
        }
        showSaveMenu();
      }
    });

    deleteMenuItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (operateMode == 1) {
          menuPopup.dismiss();
          return;
        }
        menuDelete();
      }
    });

    copyToSdMenuItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (operateMode == 7) {
          menuPopup.dismiss();
          return;
        }

        // Copying to the SD card is offered only while the internal eMMC storage tag is selected.
        if (!currentStorageTag.equals("emmc_internal_storage")) {
          AppSettings.showToast(getApplicationContext(), R.string.current_select_not_emmc);
          menuPopup.dismiss();
          return;
        }
        menuCopy(AlbumActvity.this);
      }
    });

    downloadMenuItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NumberLogLines.appendNumberAndLog(android.support.v4.media.LogMessages.startMessage("operType = "), operateMode, TAG);
        if (operateMode == 3) {
          menuPopup.dismiss();
          return;
        }
        menuDownload();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doOperate();
      }
    });

    undoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        undoOperate();
      }
    });

    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FileLogger.logToFile(TAG, "回放列表页面按了左上角返回", "logUrl.txt");
        exitActivity();
      }
    });

    titleBackLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        backView.performClick();
      }
    });

    // Toggles between selecting every row and none. The count returned by selectAll becomes
    // selectedCount, which updateConfirmButton turns into the button label.
    selectAllView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedCount = 0;
        if (!allSelected) {
          selectedCount = fileListManager.selectAll(browseType, true, operateMode);
          confirmButton.setEnabled(true);
          allSelected = true;
        } else {
          fileListManager.selectAll(browseType, false, operateMode);
          selectedCount = 0;
          allSelected = false;
        }
        updateConfirmButton();
        fileAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Enters save-to-phone mode (8). updateConfirmButton has no case for 8, so the label set here
   * stays and selections change only whether the button is enabled.
   */
  public final void showSaveMenu() {
    findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
    confirmButton.setText(R.string.action_save_to_phone);
    operateMode = 8;  // 保存到手机模式
    selectAllView.setVisibility(View.VISIBLE);
    confirmButton.setEnabled(false);
    menuPopup.dismiss();
    selectedCount = 0;
    fileListManager.selectAll(browseType, false, operateMode);
    fileAdapter.notifyDataSetChanged();    // 更新列表
    selectedPosition = -1;
    allSelected = false;
  }

  /**
   * Runs the action of the current operate mode when the confirm button is tapped. Delete and copy
   * only open a confirmation, whose result arrives in onActivityResult; share and download act at
   * once.
   */
  private void doOperate() {
    g_2.l(TAG, "copy doOperate()");
    switch (operateMode) {
      case 1:
        g_2.l(TAG, "oneflytech_fun doOperate() 准备删除");
        deleteHelper.confirmDelete(AlbumActvity.this);
        break;
      case 2: {
        stopWifiListener();
        // Each selected item contributes its local file if it exists, otherwise its transcoded
        // copy if that exists, otherwise nothing.
        ArrayList<FileItem> listStrPath = fileListManager.getSelectedPaths(browseType, false, null);
        ArrayList<String> listUrl = new ArrayList<>();
        for (FileItem element : listStrPath) {
          String localPath = element.getFileLocalPath();
          String transCodePath = element.getTranscodePath();
          if (StringsAndFiles.fileExists(localPath)) {
            listUrl.add(localPath);
            continue;
          }
          if (StringsAndFiles.fileExists(transCodePath)) {
            listUrl.add(transCodePath);
          }
        }

        // .ts视频需要转码后再分享
        if (SsidUtils.isTsFile(getApplicationContext(), listUrl.get(DEFAULT_INDEX))) {
          // Only the first path is checked for .ts. When it is one, the whole share list is
          // replaced by that file's .mp4 copy, or sharing is refused if the copy is missing.
          StringBuilder s = new StringBuilder();
          s.append(getApplicationContext().getFilesDir().getAbsolutePath());
          String separator = File.separator;
          s.append(separator);
          s.append(getString(R.string.aigz_app_name));
          s.append(separator);
          StringsAndFiles.appendFour(s, "videoEdit", separator, "HimDvr", separator);

          String newTsFilePath = s.append(FileUtils.getBaseName(listUrl.get(DEFAULT_INDEX))).append(".mp4").toString();

          if (!StringsAndFiles.fileExists(newTsFilePath)) {
            AppSettings.showMessage(getApplicationContext(), getString(R.string.ts_not_supper_share));
            return;
          }
          listUrl.clear();
          listUrl.add(newTsFilePath);
        }

        ShareAndMessageHelper.shareFiles(AlbumActvity.this, listUrl);
        // Share and download leave their mode here directly, since no confirmation result follows
        // them.
        operateMode = 0;
        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        selectedCount = 0;
        selectAllView.setVisibility(View.GONE);
        updateTitle();
        allSelected = false;
        break;
      }
      case 3: {
        FileLogger.logInfo(TAG, "下载 ");
        g_2.l(TAG, "oneflytech_fun doOperate() 准备下载");
        ArrayList<FileItem> listDownloadLocalPath = this.fileListManager.getSelectedPaths(this.browseType, false, null);
        downloadHelper.prepareDownload(listDownloadLocalPath, wifiHelper.currentSsid(), AlbumActvity.this);
        Message mess = handler.obtainMessage();
        mess.what = 0;
        mess.arg1 = 1;
        handler.sendMessage(mess);
        operateMode = 0;
        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        selectedCount = 0;
        selectAllView.setVisibility(View.GONE);
        updateTitle();
        allSelected = false;
        g_2.m("2475245 刷新2 ");
        fileAdapter.notifyDataSetChanged();
        break;
      }
      case 7:
        g_2.l(TAG, "copy doOperate() 准备复制");
        copyHelper.confirmCopy(AlbumActvity.this);
        break;
      case 8:
        // On Android 11 and later the all-files permission is requested; its callback sets
        // permissionGranted, which onResume turns back into save mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          DashCamApp.backgroundCheck = false;
          g_2.l(TAG, "申请权限 android.permission.MANAGE_EXTERNAL_STORAGE");
          PermissionUtil mPermissionUtil = new PermissionUtil(this);
          mPermissionUtil.permission(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
          mPermissionUtil.request(new AlbumPermissionCallback(this));
        } else {
          g_2.l(TAG, "申请权限 android.permission.WRITE_EXTERNAL_STORAGE");
          if (!checkPermissions(storagePermissions)) {
            AppSettings.showMessage(this, getString(R.string.missing_permission));
            break;
          }

          g_2.l(TAG, "保存到手机 doOperate() 准备");
          saveHelper.confirmSave(AlbumActvity.this);
        }
        break;

      default:
        break;
    }
  }

  @Override
  public final void onPermissionGranted(int requestCode) {
    g_2.l(TAG, "权限被允许");
    permissionGranted = true;
  }

  /**
   * Enters delete mode (1), using the same reset of selections and controls as the other modes.
   */
  private void menuDelete() {
    g_2.l(TAG, "oneflytech_fun menuDelete()");
    findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
    confirmButton.setText(R.string.action_delete);
    operateMode = 1;    // 删除模式
    selectAllView.setVisibility(View.VISIBLE);
    confirmButton.setEnabled(false);
    menuPopup.dismiss();
    selectedCount = 0;
    fileListManager.selectAll(browseType, false, operateMode);
    fileAdapter.notifyDataSetChanged(); // 更新列表
    selectedPosition = -1;
    allSelected = false;
  }

  private void menuShare() {
    findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
    confirmButton.setText(R.string.share);
    operateMode = 2;  // 分享模式
    // Share mode hides the select-all toggle, so files are picked one by one.
    selectAllView.setVisibility(View.GONE);
    confirmButton.setEnabled(false);
    menuPopup.dismiss();
    selectedCount = 0;
    fileListManager.selectAll(browseType, false, operateMode);
    fileAdapter.notifyDataSetChanged(); // 更新列表
    selectedPosition = -1;
    allSelected = false;
  }

  /**
   * Enters download mode (3), used for remote lists where the download menu entry is visible.
   */
  private void menuDownload() {
    g_2.l(TAG, "menuDownload()");
    findViewById(R.id.bottom_toolbar).setVisibility(View.VISIBLE);
    confirmButton.setText(R.string.action_download);
    operateMode = 3;  // 下载模式
    selectAllView.setVisibility(View.VISIBLE);
    confirmButton.setEnabled(false);
    menuPopup.dismiss();
    selectedCount = 0;
    fileListManager.selectAll(browseType, false, operateMode);
    fileAdapter.notifyDataSetChanged();    // 更新列表
    selectedPosition = -1;
    allSelected = false;
  }

  /**
   * Must run before the rest of onCreate, which attaches the adapter and listeners to these views.
   */
  private void findView() {
    g_2.l(TAG, "oneflytech_fun findView()");
    imageRecyclerView = findViewById(R.id.ibImgGridView);
    previewMenuView = findViewById(R.id.ibPreviewMenu);
    selectAllView = findViewById(R.id.ibSelectAll);
    titleView = findViewById(R.id.ibtvTitle);
    titleBackLayout = findViewById(R.id.title_back);

    confirmButton = findViewById(R.id.ibConfirm);
    undoButton = findViewById(R.id.ibUndo);

    backView = findViewById(R.id.imgBack);
  }

  /**
   * Entry point of a full reload. The argument is passed on as the load mode, where 3 skips the
   * overlay and keeps the previous rows. It returns at once while a reload is already running.
   */
  public final void startThumbnailLoad(int onlykey) {
    g_2.l(TAG, " 开始缩略图线程 ");
    if (refreshing) {
      g_2.n("afdafds", " isListResrefhing 1  ");
      return;
    }
    g_2.l(TAG, "显示加载");
    // Remote loads show the overlay and post message 40 in 30 s, so it disappears even if no
    // result arrives.
    if ((browseType == 2) && (onlykey != 3)) {
      showProgressBar(getString(R.string.list_header_loading));
      handler.removeMessages(40);
      handler.sendEmptyMessageDelayed(40, 30000L);
    }
    refreshing = true;
    // A local gallery builds its directory tabs on first use; remote lists get them from message
    // 11 instead.
    if (browseType == 1) {
      if ((directoryBeanList != null) && (directoryBeanList.size() <= 0)) {
        loadDirectoryList();
        directoryAdapter.notifyDataSetChanged();
        androidx.activity.LogLines.appendAndLog(new StringBuilder().append(" 获取对应目录下的文件 ").append(currentDirectory).append(" ").append(currentFileTypeTag).append(" "), currentStorageTag, "774411");
      }
    }
    // reload true clears the lists first, and message 50 installs the new list when done.
    loadImageUrls(browseType, currentDirectory, currentFileTypeTag, currentStorageTag, true, 50, onlykey);
  }

  /**
   * Runs one list load on a new thread, then posts "what" to the handler. reload clears the lists
   * and stops the manager threads first. mode 3 keeps the rows shown before and skips the overlay.
   */
  public final void loadImageUrls(final int browse, final String directory, final String fileType, final String storage, final boolean reload, final int what, final int mode) {
    androidx.activity.NumberedStrings.logWithNumber("afdafds getImageUrlThread what", what, TAG);
    boolean isConnecting;
    // A visible overlay with the "connecting" text means the device link is still being set up, so
    // loading is refused with a message.
    if (progressBar.getVisibility() == View.VISIBLE && emrRecordingText.getText().toString().equals(getString(R.string.connecting))) {
      g_2.l(TAG, "ivBrowseFile Click 正在加载...");
      isConnecting = true;
    } else {
      isConnecting = false;
    }
    if (isConnecting) {
      AppSettings.showMessage(getApplicationContext(), getString(R.string.dev_connecting));
      return;
    }
    if (browseType == 2 && mode != 3) {
      showProgressBar(getString(R.string.list_header_loading));
      handler.removeMessages(40);
      handler.sendEmptyMessageDelayed(40, 30000L);
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (pathConnections != null) {
          g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("afdafds start listPathCon size ").append(pathConnections.size()).toString());
        }
        androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage(" 开始搜索目录 ").append(directory).append(" ").append(fileType).append(" "), storage, "afdafds");

        FileListManager manager = fileListManager;
        // Snapshot of the rows before any clearing, used only to restore them in mode 3.
        CopyOnWriteArrayList<PathConnection> oldList = pathConnections;
        StringBuilder builder = new StringBuilder();
        builder.append("oneflytech_fun getImageUrl()  bDV");
        builder.append(browse);
        builder.append(" diretory ");
        builder.append(directory);
        builder.append(" ");
        StringsAndFiles.appendFour(builder, fileType, " ", storage, " ");
        g_2.l("FileListManager", builder.append(reload).append(reload).toString());
        CopyOnWriteArrayList<PathConnection> previousList = new CopyOnWriteArrayList<>();
        if (oldList != null) {
          previousList.addAll(oldList);
        }
        // loadEnabled is raised while both manager threads are joined, as onStop does, and lowered
        // once they have ended.
        if (reload) {
          // 停止正在运行的线程并清空列表
          manager.loadEnabled = true;
          try {
            Thread thumbnailThread = manager.loadThread;
            if (thumbnailThread != null) {
              thumbnailThread.join();
            }
            Thread listThread = manager.refreshThread;
            if (listThread != null) {
              listThread.join();
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          manager.loadThread = null;
          manager.refreshThread = null;
          manager.loadEnabled = false;
          // Cleared under the same lock that message 50 holds while swapping the list into the
          // adapter.
          synchronized (Locks.FILE_LIST) {
            manager.connections.clear();
            manager.headerCount = 0;
          }
          // -1 marks the total as unknown, so the "already complete" check below is skipped and a
          // fetch thread always starts after a reload.
          manager.fileCount = -1;
          manager.refreshing = false;
        }
        CopyOnWriteArrayList<PathConnection> result;
        if (browse == 2) {
          load:
          {
            // With a known total, no new thread starts when a full page is held or when every file
            // is loaded. Example: page size 50 and 50 rows held, or 30 files plus 3 headers in 33
            // rows, both keep the current list.
            if (manager.fileCount > 0) {
              if (Utility.cameraDevice.getStreamProtocol().getPageSize() <= manager.connections.size() || manager.connections.size() - manager.headerCount == manager.fileCount) {
                g_2.l("FileListManager", new StringBuilder().append("2475245 return mstrDVListFile").append(manager.connections.size()).toString());
                break load;
              }
              if (manager.refreshing) {
                g_2.l("FileListManager", new StringBuilder().append("2475245 return mstrDVListFile1").append(manager.connections.size()).toString());
                break load;
              }
              // Marks a fetch in progress, so another call in the meantime returns the current
              // rows instead of starting a second thread.
              manager.refreshing = true;
              g_2.l("FileListManager", android.support.v4.media.LogMessages.startMessage("mstrDVListFile.size = ").append(manager.connections.size()).toString());
            }
            (manager.refreshThread = new RefreshFileListThread(manager, directory, fileType, storage, mode)).start();
            g_2.l("FileListManager", "2475245 return mstrDVListFile2 " + manager.connections.size());
            // Mode 3 appends the rows that were shown before this load to the manager's list.
            if (mode == 3) {
              manager.connections.addAll(previousList);
            }
          }
          // The list is returned right away, while the fetch thread is still filling it in the
          // background.
          result = manager.connections;
        } else {
          // Local lists are rebuilt from the folder on every load.
          manager.photoConnections.clear();
          CameraDevice cameraDevice = Utility.cameraDevice;
          String dir = cameraDevice.getStreamProtocol().getLocalDownloadPath(directory, fileType, storage);
          g_2.l("FileListManager", "dir == " + dir);
          g_2.l("774411", "dir == " + dir);
          File file = new File(dir);
          // Creates only the last folder of the path; a failure is just logged and the listing
          // below finds nothing.
          if (!file.exists() && !file.mkdir()) {
            g_2.l("FileListManager", file.getAbsolutePath() + " mkdir failed");
          }
          g_2.l("FileListManager", android.support.v4.media.LogMessages.startMessage("fileRoot2 == ").append(file.getAbsolutePath()).toString());
          String[] extensions = {".MP4", ".JPG", ".lrv", ".mov", ".ts", ".h264"};
          String[] imageUrls = file.list(new FileListManager.ExtensionFilter(extensions));
          if (imageUrls != null && imageUrls.length != 0) {
            ArrayList<String> fileNames = new ArrayList<>(Arrays.asList(imageUrls));
            // Names are sorted in descending order before rows and date headers are built from
            // them.
            Collections.sort(fileNames, new FileListManager.ReverseStringComparator());
            String absolutePath = file.getAbsolutePath();
            g_2.l("FileListManager", androidx.activity.NumberedStrings.builderOfThree("strPath == ", absolutePath, " imageUrls.length ").append(fileNames.size()).toString());
            // 日期标题项
            FileItem titleItem = new FileItem();
            // Every header row shares this one item. Its marker path lets header rows be told
            // apart from files.
            titleItem.setFileHttpPath("item_title");
            PathConnection titleConnection = new PathConnection();
            // The first header takes the next ID from the manager, while file rows below use their
            // loop index as ID.
            titleConnection.setnPathID(FileListManager.nextPathId(manager));
            String firstName = FileUtils.getFileName(absolutePath + "/" + fileNames.get(0));
            titleConnection.setNameTime(cameraDevice.getStreamProtocol().getTimeFromFileName(firstName));
            titleConnection.setViewType(1);
            titleConnection.setFileItem(titleItem);
            manager.photoConnections.add(titleConnection);
            long nameTime = titleConnection.getNameTime();
            for (int i = 0; i < fileNames.size(); i++) {
              File localFile = new File(StringsAndFiles.builderOfTwo(dir, "/").append(fileNames.get(i)).toString());
              FileItem fileItem = new FileItem();
              CameraDevice lock = Utility.cameraDevice;
              DeviceApi protocol = lock.getStreamProtocol();
              String name = localFile.getName();
              String gpsFileName = protocol.getGpsFileName(name.substring(0, name.lastIndexOf(".")));
              fileItem.setVideoGpsFileName(gpsFileName);
              StringBuilder gpsBuilder = new StringBuilder();
              File parentFile = localFile.getParentFile();
              Objects.requireNonNull(parentFile);
              String gpsLocalPath = androidx.activity.ProtocolAndWifiStrings.appendTwoToString(gpsBuilder.append(parentFile.getAbsolutePath()), File.separator, gpsFileName);
              g_2.l("FileListManager", "gps123 拼接本地路径 " + gpsLocalPath);
              fileItem.setVideoGpsLocalPath(gpsLocalPath);
              fileItem.setFileLocalPath(localFile.getAbsolutePath());
              fileItem.setFileName(localFile.getName());
              fileItem.setFileSize((int) localFile.length());
              // Transcoding need is derived from the lowercased path, but the replacement below is
              // case-sensitive. Example: "/d/a.ts" gets transcode path "/d/a.mp4".
              fileItem.setNeedTranscoding(fileItem.getFileLocalPath().toLowerCase().contains(".ts"));
              fileItem.setTranscodePath(fileItem.getFileLocalPath().replace(".ts", ".mp4"));
              g_2.l("FileListManager", "本地文件 " + fileItem);
              String fileName = fileItem.getFileName();
              long endTime = lock.getStreamProtocol().getTimeFromFileName(fileName);
              fileItem.setEndTimeStamp(endTime);
              g_2.l("FileListManager", "设置本地路径 " + fileName + "\n " + endTime + "\n " + fileNames.get(i) + "\n " + TimeUtil.format(fileItem.getEndTimeStamp(), null));
              PathConnection connection = new PathConnection();
              connection.setFileItem(fileItem);
              connection.setViewType(0);
              connection.setnPathID(i);
              connection.setNameTime(connection.getFileItem().getEndTimeStamp());
              // 日期变化时插入新的标题项
              if (!TimeUtil.isSameDay(nameTime, connection.getNameTime())) {
                // A new header is inserted whenever a file's day differs from the one before it.
                // Example: two files of one day, then one of the previous day, give [H, F, F, H,
                // F].
                PathConnection dayTitle = new PathConnection();
                dayTitle.setViewType(1);
                dayTitle.setFileItem(titleItem);
                dayTitle.setNameTime(connection.getNameTime());
                manager.photoConnections.add(dayTitle);
              }
              manager.photoConnections.add(connection);
              // The comparison always uses the previous file's time, so headers follow the sorted
              // order.
              nameTime = connection.getNameTime();
            }
          } else {
            g_2.n("FileListManager", "imageUrls == null");
            // photoConnections was cleared above, so an empty or unreadable folder always gets
            // exactly one placeholder row (viewType 2).
            CopyOnWriteArrayList<PathConnection> photoList = manager.photoConnections;
            if (photoList == null || photoList.size() < 1) {
              // 空列表占位项
              PathConnection emptyConnection = new PathConnection();
              emptyConnection.setViewType(2);
              manager.photoConnections.add(emptyConnection);
            }
          }
          result = manager.photoConnections;
        }
        // Published from the worker thread; the main thread reads it only after the message below
        // arrives.
        pathConnections = result;

        androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage(" 结束搜索目录 ").append(directory).append(" ").append(fileType).append(" "), storage, "afdafds");
        if (pathConnections != null) {
          g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("afdafds end listPathCon size ").append(pathConnections.size()).toString());
        }
        handler.sendEmptyMessage(what);

        // The refresh layout must be touched on the UI thread, hence runOnUiThread from this
        // worker.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            refreshLayout.finishRefresh();
          }
        });
      }
    }).start();
  }

  /**
   * Rebuilds the directory tabs from the protocol, marking the first as selected. It also resets
   * the current directory, file type and storage to the first entry of each list, which must not
   * be empty.
   */
  public final void loadDirectoryList() {
    if (directoryBeanList == null) {
      directoryBeanList = new ArrayList<LineItem>();
    }
    // The list is cleared and refilled in place, so directoryAdapter keeps the same instance it
    // was given in onCreate.
    directoryBeanList.clear();

    g_2.l(TAG, " getDirList()");
    final List<LineItem> directories = new ArrayList<>();
    List dirDV = Utility.cameraDevice.getStreamProtocol().getFileDirs();

    g_2.l(TAG, android.support.v4.media.LogMessages.startMessage(" 获取目录 ").append(dirDV.size()).toString());
    for (int i = 0; i < dirDV.size(); i++) {
      LineItem directoryBean = new LineItem();
      directoryBean.selected = (i == 0);
      directoryBean.name = ((FileDir) dirDV.get(i)).getDirNoteName();
      directoryBean.dirName = ((FileDir) dirDV.get(i)).getDirName();

      directories.add(directoryBean);
      g_2.l(TAG, " 获取目录 " + ((FileDir) dirDV.get(i)).getDirNoteName());
    }
    directoryBeanList.addAll(directories);
    g_2.l(TAG, "directoryBeanList size " + directoryBeanList.size());

    CameraDevice cameraDevice = Utility.cameraDevice;
    currentDirectory = ((FileDir) cameraDevice.getStreamProtocol().listDirs(isLocalMode).get(0)).getDirName();
    currentFileTypeTag = ((FileDir) cameraDevice.getStreamProtocol().getFileDirs().get(0)).getDirName();
    currentStorageTag = ((FileDir) cameraDevice.getStreamProtocol().getStorageDirs().get(0)).getDirName();
  }

  public final void updateTitle() {
    g_2.l(TAG, "oneflytech_fun setTitile() ");
    if (browseType == 2) {
      titleView.setText(R.string.back_play);
    } else {
      titleView.setText(R.string.phone_gallery);
    }
  }

  // 选中文件时更新底部按钮
  public final void updateConfirmButton() {
    // With nothing selected the plain action label is shown and the button disabled. Otherwise the
    // count is added, for example 3 selected in delete mode fills delete_format with 3.
    if (selectedCount == 0) {
      switch (operateMode) {
        case 1:
          confirmButton.setText(getString(R.string.action_delete));
          break;
        case 2:
          confirmButton.setText(getString(R.string.share));
          break;
        case 3:
          confirmButton.setText(getString(R.string.action_download));
          break;
        case 7:
          confirmButton.setText(getString(R.string.action_copy));
          break;
      }
      confirmButton.setEnabled(false);
    } else {
      switch (operateMode) {
        case 1:
          confirmButton.setText(String.format(getString(R.string.delete_format), selectedCount));
          break;
        case 2:
          confirmButton.setText(String.format(getString(R.string.share_format), selectedCount));
          break;
        case 3:
          confirmButton.setText(String.format(getString(R.string.download_format), selectedCount));
          break;
        case 7:
          confirmButton.setText(String.format(getString(R.string.copy_format), selectedCount));
          break;
      }
      confirmButton.setEnabled(true);
    }
  }

  /**
   * 保存到手机 确认按钮
   */
  public final void processSaveConfirm2(Bundle bundle) {
    g_2.l(TAG, "点了保存到手机按钮 ");
    g_2.l(TAG, "processSaveConfirm() 点了保存到手机按钮");
    // A true "oprateType" means the user confirmed. A multi-selection leaves save mode first, and
    // files are saved only in local mode.
    if (bundle.getBoolean("oprateType", false)) {
      if (selectedPosition == -1) {
        operateMode = 0;
        findViewById(R.id.bottom_toolbar).setVisibility(View.GONE);
        selectAllView.setVisibility(View.GONE);
        updateTitle();
        allSelected = false;
      }

      if (isLocalMode) {
        ArrayList<FileItem> listStrPath;
        ArrayList<Integer> arrayListID = new ArrayList<>();
        if (selectedPosition == -1) {
          g_2.l(TAG, "保存到手机 多选 ");
          listStrPath = fileListManager.getSelectedPaths(browseType, false, arrayListID);
        } else {
          g_2.l(TAG, "保存到手机 长按 ");
          listStrPath = new ArrayList<>();
          listStrPath.add(pathConnections.get(selectedPosition).getFileItem());

          // A long-pressed file is saved with a single ID of 0 next to it.
          arrayListID.add(0);
        }
        g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("保存到手机  listStrPath.size() ").append(listStrPath.size()).toString());

        g_2.l("保存到手机", "arrayListID " + arrayListID.size());
        saveHelper.saveFiles(listStrPath, arrayListID, AlbumActvity.this);
      }
    }
    selectedPosition = -1;
  }

  public static void onThumbnailsReady(AlbumActvity actvity) {
    // Removing the pending 30 s timeout and posting 40 at once hides the overlay now instead of
    // later.
    actvity.handler.removeMessages(40);
    actvity.handler.sendEmptyMessage(40);
    g_2.l(TAG, "ivBrowseFile Click 加载完成");
    EventCenter.getInstance().setListener(null);
  }

  // 切换摄像头目录或存储卷
  public static void selectStorageOrToggle(AlbumActvity actvity, int viewId) {
    // Rejects taps less than 500 ms after the last accepted one. Example: accepted at 1000 ms, a
    // tap at 1300 ms is refused, and lastClickTime stays 1000 because only accepted taps update
    // it.
    long currentTimeMillis = System.currentTimeMillis();
    if (currentTimeMillis - actvity.lastClickTime < 500L) {
      AppSettings.showMessage(actvity.getApplicationContext(), actvity.getString(R.string.too_frequent_oper));
      return;
    }
    // Button index i maps to entry i of listDirs or getStorageDirs, so the button lists must be in the
    // same order as the directory lists.
    if (viewId != actvity.externalStorageButton.getId() && viewId != actvity.memoryStorageButton.getId()) {
      for (int i = 0; i < actvity.cameraButtons.size(); i++) {
        Button button = (Button) actvity.cameraButtons.get(i);
        if (button.getId() == viewId) {
          actvity.currentDirectory = ((FileDir) Utility.cameraDevice.getStreamProtocol().listDirs(actvity.isLocalMode).get(i)).getDirName();
          button.setBackgroundResource(R.drawable.aigz_btn_camera_toggle_selected);
          button.setTextColor(actvity.getResources().getColor(R.color.toggle_camera_selected_text_color));
        } else {
          button.setBackgroundResource(R.drawable.aigz_btn_camera_toggle_nor);
          button.setTextColor(actvity.getResources().getColor(R.color.toggle_camera_nor_text_color));
        }
      }
    } else {
      for (int i = 0; i < actvity.storageButtons.size(); i++) {
        Button button = (Button) actvity.storageButtons.get(i);
        if (button.getId() == viewId) {
          actvity.currentStorageTag = ((FileDir) Utility.cameraDevice.getStreamProtocol().getStorageDirs().get(i)).getDirName();
          button.setBackgroundResource(R.drawable.aigz_btn_storage_selected);
          button.setTextColor(actvity.getResources().getColor(R.color.toggle_storage_selected_text_color));
        } else {
          button.setBackgroundResource(R.drawable.aigz_btn_storage_nor);
          button.setTextColor(actvity.getResources().getColor(R.color.toggle_storage_nor_text_color));
        }
      }
    }
    actvity.lastClickTime = currentTimeMillis;
    LineSwitchAdapter directoryAdapter = actvity.directoryAdapter;
    if (directoryAdapter != null) {
      directoryAdapter.selectPosition(2);
    }
  }

  public final void exitActivity() {
    g_2.l(TAG, " background exitAcitivty()");
    // 正在加载时不能退出
    if (progressBar.getVisibility() == View.VISIBLE) {
      return;
    }
    // 处于操作模式则取消
    if (operateMode != 0) {
      // Any active selection mode is cancelled before the screen goes away.
      undoOperate();
    }

    // 回收所有bitMap
    fileAdapter.cancelAllTasks();
    // Pending thumbnail work is stopped and bitmaps freed before either way of leaving below.
    fileAdapter.clearBitmaps(scrollFirstPosition, scrollOffset);
    // A local gallery simply closes. A remote one closes at once only when the phone is no longer
    // on the camera's Wi-Fi network.
    if (isLocalMode) {
      finish();
      return;
    }
    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    String ssid = wifiManager.getConnectionInfo().getSSID();
    // getSSID returns the name wrapped in double quotes, which are removed before the device
    // check.
    if (!SsidUtils.isDeviceSsid(ssid.replace("\"", ""))) {
      finish();
      return;
    }

    // While still connected, per-protocol cleanup runs on a new thread because it calls the camera
    // over the network. getStreamModel is then called, the dialog dismissed and the activity
    // finished.
    new Thread(new Runnable() {
      @Override
      public void run() {
        CameraDevice cameraDevice = Utility.cameraDevice;
        String deviceId = cameraDevice.getStreamProtocol().getProtocolName();
        switch (deviceId) {
          case "eeasytechDvr":
            if (!Styleables.isEmpty(cameraDevice.deviceAttr)) {
              int reg = cameraDevice.getStreamProtocol().unregisterClient(null, null);
              cameraDevice.getStreamProtocol().registerClient(null, null);
              g_2.l(TAG, reg == 0 ? "background 反注册成功" : "background 反注册失败");
            }
            break;
          case "BelbeFen":
            if ((browseType == 2)
                    && (cameraDevice.getStreamProtocol().getCameraType() == 1)
                    && cameraDevice.setUsbMode("1").code == -1) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  AppSettings.showMessage(getApplicationContext(), "恢复USB后拉摄像头失败");
                }
              });
              // When restoring USB mode fails, a message is shown and the thread returns without
              // finishing, so the user stays on this screen.
              return;
            }
            break;
          case "fvDvr":
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                AlbumActvity.this.showMessageDialog(getString(R.string.dialog_tips), AlbumActvity.this.getString(R.string.exiting), -1);
              }
            });
            // Recording is restarted, then the thread waits 2 s while the "exiting" dialog is
            // shown.
            cameraDevice.getStreamProtocol().setRecording(null, "start");
            try {
              Thread.sleep(2000L);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            break;
          case "nortano":
            cameraDevice.getStreamProtocol().setWorkMode("1");
            break;
          default:
            break;
        }
        Utility.cameraDevice.getStreamProtocol().getStreamModel();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            AlbumActvity.this.dismissDialog();
          }
        });
        AlbumActvity.this.finish();
      }
    }).start();
  }

  @Override
  public final void onStart() {
    g_2.l(TAG, "oneflytech_fun starListenWifi()");
    // 开启wifi监听
    if (browseType == 2 && wifiReceiver == null) {
      // The Wi-Fi receiver is used only for remote lists, and the null check keeps it from being
      // registered twice.
      wifiReceiver = new WifiStateReceiver(this);
      wifiReceiver.listener = new AlbumHostListener(this);
      IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      registerReceiver(wifiReceiver, filter);
    }

    // A remote list flagged for refresh is reloaded here with code 5. needRefresh is then cleared,
    // so the onResume that follows does not reload it again.
    if (!isLocalMode && pathConnections != null && needRefresh) {
      fileListManager.refreshList(5, currentDirectory, currentFileTypeTag, currentStorageTag);
      needRefresh = false;
    }

    // A fresh receiver is registered on each start to react to device state broadcasts while
    // visible.
    deviceReceiver = new SyncStateReceiver();
    IntentFilter filter = new IntentFilter("com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION"); // 设备状态监听
    registerReceiver(deviceReceiver, filter);
    super.onStart();
  }

  @Override
  public final void onStop() {
    g_2.l(TAG, "oneflytech_fun onStop()");

    // 关闭wifi监听
    stopWifiListener();
    // 停止列表线程
    FileListManager manager = fileListManager;
    // Raised before joining both manager threads on the main thread, and left raised afterwards;
    // the next reload in loadImageUrls lowers it again.
    manager.loadEnabled = true;
    try {
      Thread thumbnailThread = manager.loadThread;
      if (thumbnailThread != null) {
        thumbnailThread.join();
      }
      Thread listThread = manager.refreshThread;
      if (listThread != null) {
        listThread.join();
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    manager.loadThread = null;
    manager.refreshThread = null;

    fileAdapter.cancelAllTasks();

    // Unregistered only when set, matching the registration in onStart.
    if (deviceReceiver != null) {
      unregisterReceiver(deviceReceiver);
      deviceReceiver = null;
    }

    super.onStop();
  }

  /**
   * Frees the remaining bitmaps and cancels the image loader's timer, setting it to null.
   */
  @Override
  public final void onDestroy() {
    g_2.l(TAG, "background onDestroy");
    fileAdapter.clearBitmaps(scrollFirstPosition, scrollOffset);
    ImageLoader imageLoader = fileAdapter.bitmapCache;
    Timer timer = imageLoader.timer;
    if (timer != null) {
      timer.cancel();
      imageLoader.timer = null;
    }
    super.onDestroy();
  }

  @Override
  public final void onResume() {
    FileLogger.logToFile(TAG, "进入了回放界面", "logBackPlayList.txt");
    FileLogger.logToFile(TAG, "进入了回放界面", "logUrl.txt");

    // In remote mode, backgroundCheck is set and a StopTask starts on a new thread, except for one
    // protocol; local mode clears backgroundCheck.
    if (!isLocalMode) {
      DashCamApp.backgroundCheck = true;
      if (!androidx.activity.ProtocolAndWifiStrings.isProtocol(Utility.cameraDevice, "BelbeFen")) {
        new Thread(new StopTask()).start();
      }
    } else {
      DashCamApp.backgroundCheck = false;
    }

    // Turns a permission granted through doOperate into save mode once the screen is back.
    if (permissionGranted) {
      showSaveMenu();
      permissionGranted = false;
    }

    // Starts the directory load thread once per activity instance and resets the mode the first
    // time the screen shows.
    if (!listLoaded) {
      g_2.l("FileListManager", "oneflytech_fun getImageDirectory()  ");
      new DirectoryLoadThread(fileListManager).start();
      listLoaded = true;
      undoOperate();
    }

    g_2.l(TAG, android.support.v4.media.LogMessages.startMessage("1236 isRefresh ").append(needRefresh).append(" isNotifyDataSetChanged ").append(notifyDataChanged).toString());
    // Local galleries reload on every resume, and remote lists only when flagged. Otherwise the
    // grid is just redrawn if a viewer or the download result asked for it.
    if (isLocalMode || needRefresh) {
      needRefresh = false;
      startThumbnailLoad(2);
    } else {
      if (notifyDataChanged) {
        g_2.l(TAG, "刷新");
        g_2.m("2475245 刷新1 ");
        fileAdapter.notifyDataSetChanged();
        notifyDataChanged = false;
      }
    }

    super.onResume();
  }

  public final void stopWifiListener() {
    g_2.l(TAG, "oneflytech_fun stopLislenWifi()");
    // Safe to call repeatedly: the receiver is released and unregistered only once, then nulled.
    if (wifiReceiver != null) {
      wifiReceiver.release();
      this.unregisterReceiver(wifiReceiver);
      wifiReceiver = null;
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    g_2.l(TAG, "onKeyDown");
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back first cancels an active selection mode; only a back press in browse mode leaves the
        // screen.
        if (operateMode != 0) {
          undoOperate();
          return true;
        }
        fileAdapter.cancelAllTasks();
        fileAdapter.clearBitmaps(scrollFirstPosition, scrollOffset);

        FileLogger.logEvent(TAG, "回放列表页面按了系统返回");
        exitActivity();
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Callable from worker threads, since the views are updated inside runOnUiThread.
   */
  public final void showProgressBar(final String text) {
    g_2.l(TAG, "显示加载 showProgressBar");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        emrRecordingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        emrRecordingText.setVisibility(View.VISIBLE);
        emrRecordingText.setText(text);
      }
    });
  }

  /**
   * Handles camera device state broadcasts carrying a "data" string. Storage changes reload remote
   * lists; emergency recording and motion state value "1" close the screen.
   */
  public final class SyncStateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      String data = intent.getStringExtra("data");
      int dataType = intent.getIntExtra("dataType", 1);
      // Only dataType 1 messages are parsed; any other type, and data that does not parse, are
      // ignored.
      if (dataType != 1) {
        return;
      }

      Message msg = ShareAndMessageHelper.parseCameraMessage(data);
      if (msg == null) {
        return;
      }
      SyncMessage syncStateMessage = (SyncMessage) msg.obj;
      androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("syncStateMessage.state is "), syncStateMessage.state, TAG);

      switch (syncStateMessage.state) {
        // 存储状态变化时重新拉取列表
        case "STORAGEMNG_MOUNTED":
        case "STORAGEMNG_DEV_UNPLUGED":
        case "STORAGEMNG_FS_CHECK_FAILED":
        case "STORAGEMNG_MOUNT_FAILED":
        case "STORAGEMNG_DEV_ERROR":
        case "STORAGEMNG_FS_EXCEPTION":
          // A remote list is reloaded with code 8. handleMessage then reads storageState, written
          // just after, to pick the toast or the retry.
          if (browseType == 2) {
            fileAdapter.clearBitmaps(scrollFirstPosition, scrollOffset);
            fileListManager.refreshList(8, currentDirectory, currentFileTypeTag, currentStorageTag);
          }
          storageState = syncStateMessage.state;
          return;

        // 紧急录像开始时取消下载
        case "STATEMNG_EMR_BEGIN":
          Intent stopEmrRecord = new Intent("action.cancel.download");
          sendBroadcast(stopEmrRecord);
          break;

        // Only a motion state value of "1" falls through to finish; other values are ignored.
        case "MD_MOTIONSTATE_CHANGE":
          if ("1".equals(syncStateMessage.value)) {
            break;
          }
          return;
        default:
          return;
      }

      // Reached only from the emergency-recording case, after the cancel-download broadcast, and
      // from motion state "1".
      AlbumActvity.this.finish();
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    FileLogger.logEvent(TAG, "离开了回放列表界面");
  }
}
