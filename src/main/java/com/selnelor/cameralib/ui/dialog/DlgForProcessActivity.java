/*
 * A modal progress screen that runs one file job chosen by "progressType": delete, download, copy
 * or save to the phone. onCreate takes over the file list that Utility holds statically, sets up
 * the views for the chosen job, and starts a worker thread that is handed this activity. That
 * thread shares the public id lists, success flags, errorLog and cancelled flag. Progress reaches
 * the screen as messages to the handler, which updates the text, sets the result Intent (with its
 * dlgType) and finishes. Cancelling only raises the cancelled flag; the screen closes straight
 * away only for downloads or on the "action.cancel.download" broadcast.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.LogMessages;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.StringsAndStates;
import androidx.activity.StringsAndFiles;

import app.camera.CameraDevice;
import app.media.CopyThread;
import app.media.DeleteThread;
import app.media.DownloadThread;
import app.media.SaveToPhoneThread;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.FileItem;
import com.selnelor.cameralib.utils.Utility;

import device.HeartbeatManager;

import logging.FileLogger;
import util.DateUtil;
import settings.AppSettings;

import java.util.ArrayList;

public class DlgForProcessActivity extends Activity {
    public TextView titleView;
    public TextView messageView;
    public Button cancelButton;
    public ProgressBar progressBar;
    public ArrayList<Integer> taskIds;
    /**
     * The handler's progress cases call fileItems.size() and index into it with no null check. For
     * every job except download, the list must therefore be in Utility.fileItems before this
     * activity starts.
     */
    public ArrayList<FileItem> fileItems;
    // 1 删除 2 下载 3 复制 4 保存到手机
    public int progressType;

    /**
     * Only set for the download job, where a missing "option" extra gives 1.
     */
    public int downloadOption;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Each list is cleared when its job starts, then handed to Utility.fileIndexes when that job's
     * finishing message arrives. The final fields keep that reference stable.
     */
    public final ArrayList<Integer> deleteIds = new ArrayList<Integer>();
    public final ArrayList<Integer> copyIds = new ArrayList<Integer>();
    public final ArrayList<Integer> saveIds = new ArrayList<Integer>();
    public boolean deleteSuccess = false;
    public boolean copySuccess = false;
    public boolean saveSuccess = false;
    /**
     * Set by the cancel button, the back key, the home key and the cancel broadcast, and never
     * cleared here. The worker thread can read it because it holds this activity.
     */
    public boolean cancelled = false;
    /**
     * Starts null; handler case 2 calls toString() on it when a download fails, so it must be set
     * before that message is sent.
     */
    public StringBuffer errorLog = null;
    public DialogCloseReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while this screen is visible, so a long transfer is not interrupted
        // by the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dialog_progress);
        titleView = (TextView) findViewById(R.id.tvDialogTitle);
        messageView = (TextView) findViewById(R.id.tvDialogMessage);
        cancelButton = (Button) findViewById(R.id.btnDialogCancel);
        progressBar = (ProgressBar) findViewById(R.id.download_progressbar);

        Intent intent = getIntent();
        fileItems = Utility.fileItems;
        // Clearing the static field leaves this activity as the only holder of the list, so a
        // later launch cannot pick up the same list again.
        Utility.fileItems = null;
        intent.getStringExtra("SSID");
        // A missing extra falls back to 1, so the screen then runs a delete.
        progressType = intent.getIntExtra("progressType", 1);
        NumberLogLines.appendNumberAndLog(LogMessages.startMessage("mProgressType "), progressType, "112233");
        switch (progressType) {
            case 1:
                // Types 1, 3 and 4 read nTaskIDArray; the players send none, so taskIds may be
                // null (the threads skip it then).
                taskIds = intent.getIntegerArrayListExtra("nTaskIDArray");
                g_2.l("112233", "mListID " + (taskIds == null ? 0 : taskIds.size()));
                titleView.setText(getString(R.string.deletefile_tip));
                deleteIds.clear();
                deleteSuccess = false;
                progressBar.setVisibility(View.GONE);
                // Deleting shows only the pbDialogProgress view; the determinate bar stays hidden
                // because no case 5 ramp is scheduled for this job.
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                new DeleteThread(this).start();
                break;
            case 2:
                findViewById(R.id.pbDialogProgress).setVisibility(View.GONE);
                downloadOption = intent.getIntExtra("option", 1);
                progressBar.setVisibility(View.VISIBLE);
                titleView.setText(getString(R.string.download_title));
                // With no file list, no download thread starts and the screen just waits until the
                // user cancels, which finishes it for this job.
                if (fileItems != null) {
                    new DownloadThread(this).start();
                }
                break;
            case 3:
                taskIds = intent.getIntegerArrayListExtra("nTaskIDArray");
                g_2.l("112233", "mListID " + (taskIds == null ? 0 : taskIds.size()));
                titleView.setText(getString(R.string.copy_to_sd_tip));
                copyIds.clear();
                copySuccess = false;
                // Copy shows both bars; progressBar is moved by the case 5 messages scheduled in
                // case 10.
                progressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                new CopyThread(this).start();
                break;
            case 4:
                taskIds = intent.getIntegerArrayListExtra("nTaskIDArray");
                g_2.l("112233", "mListID " + (taskIds == null ? 0 : taskIds.size()));
                titleView.setText(getString(R.string.to_phone_tip));
                saveIds.clear();
                saveSuccess = false;
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.pbDialogProgress).setVisibility(View.VISIBLE);
                g_2.l("DlgForProcessActivity", "saveToPhone StartSaveToSdThread()");
                new SaveToPhoneThread(this).start();
                break;
            default:
                break;
        }

        // Touching outside the window does not close it, so only the buttons, the back key or the
        // cancel broadcast can end the screen early.
        setFinishOnTouchOutside(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;

                // For the other jobs the screen stays open after the flag is set, until the
                // handler gets that job's finishing message (1, 11 or 21).
                if (progressType == 2) {
                    finish();
                }

            }
        });

        receiver = new DialogCloseReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("action.cancel.download");
        registerReceiver(receiver, filter);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean needExit;
            cancelled = true;
            if (progressType == 2) {
                needExit = true;
            } else {
                needExit = false;
            }
            if (needExit) {
                finish();
            } else {
                // Returning false without calling super skips Activity's default back handling, so
                // during delete, copy or save the back key only raises the flag and the screen
                // stays.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void setDownloadResult(DlgForProcessActivity activity, boolean success) {
        Intent data = new Intent();
        data.putExtra("dlgType", 6);
        data.putExtra("bDownloadSuccess", success);
        // The download result uses the custom result code 54 instead of RESULT_OK, and dlgType 6.
        activity.setResult(54, data);
    }

    /**
     * Created on the main thread during construction, so the worker thread's messages run here and
     * may touch views. The what codes are: 0/1 delete progress/end, 10/11 copy progress/end, 20/21
     * save progress/end, 4/2 download progress/end, 3 download cancelled, and 5 a simulated bar
     * step.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String tipmsg;
            switch (msg.what) {
                case 0:
                    // arg1 is the number of the current item and the size of fileItems is the
                    // total, so with 10 files the text is filled with 3 and 10 for the third one.
                    tipmsg = String.format(getString(R.string.deletefile_msg2), msg.arg1,
                            fileItems.size());
                    messageView.setText(tipmsg);
                    break;
                case 1:
                    Intent data = new Intent();
                    data.putExtra("dlgType", 4);
                    data.putExtra("imgPathLen", msg.arg1);
                    g_2.l("112233", "mListDeleteID "+deleteIds.size());
                    // Utility.fileIndexes receives this same list object.
                    Utility.fileIndexes = deleteIds;
                    data.putExtra("bDeleteSuccess", deleteSuccess);
                    setResult(Activity.RESULT_OK, data);
                    // The delete is over, so the heartbeat is told no HTTP request is running and
                    // one heartbeat is sent right away; the copy and download ends do the same.
                    HeartbeatManager.getInstance().setHttpRequesting(false);
                    HeartbeatManager.getInstance().sendHeartbeat(null);

                    finish();
                    break;
                case 20:
                    tipmsg = String.format(getString(R.string.save_file_msg2), msg.arg1,
                            fileItems.size());
                    messageView.setText(tipmsg);
                    if(fileItems.size()<1){
                        g_2.n("DlgForProcessActivity", "保存到手机失败 mListStrPath.size() < 1");
                    }else {
                        // arg1 counts from 1, so the file is at arg1 - 1. The checks below only
                        // log a missing or empty local path; they do not change the result.
                        String fileName = fileItems.get(msg.arg1 - 1).getFileLocalPath();

                        if (TextUtils.isEmpty(fileName)){
                            g_2.n("DlgForProcessActivity", "保存到手机 本地路径为空");
                        }else if (!StringsAndFiles.fileExists(fileName)){
                            g_2.n("DlgForProcessActivity", StringsAndStates.concat("保存到手机 本地路径文件不存在 ", fileName));
                        }
                    }


                    break;
                case 21:
                    g_2.l("DlgForProcessActivity", "保存到手机 结束");
                    data = new Intent();
                    data.putExtra("dlgType", 9);
                    data.putExtra("imgPathLen", msg.arg1);
                    Utility.fileIndexes = saveIds;
                    data.putExtra("bSaveSuccess", saveSuccess);

                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                case 10:
                    tipmsg = String.format(getString(R.string.copy_file_msg2), msg.arg1,
                            fileItems.size());
                    messageView.setText(tipmsg);

                    CameraDevice cameraDevice = Utility.cameraDevice;
                    cameraDevice.deviceAttr.getVersionPackageName();
                    // When this returns true, the bar is moved by a timed ramp estimated from the
                    // file size, not by real transfer progress.
                    if (DateUtil.shouldSimulateProgress()) {
                        g_2.l("DlgForProcessActivity", "fileSize " + fileItems.get(msg.arg1 - 1));
                        String fileName = fileItems.get(msg.arg1 - 1).getFileHttpPath();
                        FileItem fileItem = cameraDevice.getStreamProtocol().getFileItem(fileName);
                        long timeEnough;
                        //  按 9MB/s 估算复制耗时
                        if (fileItem.getFileSize() == 0){
                            timeEnough = 20000L;
                        }else {
                            // The division is on whole numbers. A 90 MiB file gives 90 / 9 = 10,
                            // which becomes 10000 ms, so the steps come 100 ms apart. Any file
                            // under 9 MiB gives 0 ms, so all steps fire at once; only a reported
                            // size of 0 uses the 20000 ms default.
                            timeEnough = fileItem.getFileSize() / 1024 / 1024 / 9 * 1000;
                        }
                        // Drops the steps still pending from the previous file, so two ramps never
                        // mix on the same bar.
                        handler.removeMessages(5);
                        for (int i = 0; i < 100; i++) {
                            Message msgProgress = new Message();
                            msgProgress.what = 5;
                            msgProgress.arg1 = i;
                            // Step i is due after i hundredths of the estimate and carries i as
                            // its value, so the bar stops at 99, not 100.
                            handler.sendMessageDelayed(msgProgress, i  * (timeEnough/ 100));
                        }
                    }


                    break;
                case 5:
                    progressBar.setProgress(msg.arg1);
                    break;
                case 11:
                    data = new Intent();
                    data.putExtra("dlgType", 7);
                    data.putExtra("imgPathLen", msg.arg1);
                    g_2.l("112233", "mListDeleteID "+copyIds.size());
                    Utility.fileIndexes = copyIds;
                    data.putExtra("bCopySuccess", copySuccess);
                    setResult(Activity.RESULT_OK, data);
                    HeartbeatManager.getInstance().setHttpRequesting(false);
                    HeartbeatManager.getInstance().sendHeartbeat(null);
                    finish();
                    break;
                case 4:
                    // A single-file download shows a fixed message and skips the numbered count.
                    if (fileItems.size() == 1) {
                        tipmsg = getString(R.string.download_message);
                    } else {
                        tipmsg = String.format(getString(R.string.download_tip), msg.arg1,
                            fileItems.size());
                    }
                    messageView.setText(tipmsg);
                    break;
                case 2:
                    // When arg2 is 1, arg1 acts as a success flag (1 means success), and errorLog
                    // must be non-null on failure. Otherwise arg1 and arg2 fill the summary text,
                    // and success is always reported.
                    if (msg.arg2 == 1) {
                        if (msg.arg1 == 1) {
                            FileLogger.writeLog("DlgForProcessActivity","下载成功","logUrl.txt");
                            AppSettings.showMessage(DlgForProcessActivity.this,R.string.download_finish2);
                        } else {
                            FileLogger.writeLog("DlgForProcessActivity","下载失败 " + errorLog.toString(),"logUrl.txt");
                            AppSettings.showMessageText(DlgForProcessActivity.this,
                                getString(R.string.download_finish_failed) + " "
                                    + errorLog.toString());
                        }
                        setDownloadResult(DlgForProcessActivity.this, msg.arg1 == 1);
                    } else {
                        // In this branch arg1 and arg2 are only numbers for the summary text, and
                        // the download is reported as a success whatever they are.
                        setDownloadResult(DlgForProcessActivity.this, true);
                        AppSettings.showMessageText(DlgForProcessActivity.this,
                            String.format(getString(R.string.download_finish), msg.arg1, msg.arg2));
                    }

                    HeartbeatManager.getInstance().setHttpRequesting(false);
                    HeartbeatManager.getInstance().sendHeartbeat(null);
                    finish();

                    break;
                // No setResult is called here, so the caller gets the framework default
                // (RESULT_CANCELED with no data) unless the download code set a result earlier.
                case 3:
                    HeartbeatManager.getInstance().setHttpRequesting(false);
                    HeartbeatManager.getInstance().sendHeartbeat(null);
                    AppSettings.showMessage(DlgForProcessActivity.this,R.string.download_cancel);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes simulated bar steps still queued, so none of them reaches progressBar after the
        // screen is gone.
        handler.removeMessages(5);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public final class DialogCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate lets only these two actions through. The home key
            // only raises the flag, while the cancel broadcast also closes the screen for any job.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    g_2.l("DlgForProcessActivity", "home健");
                    cancelled = true;
                }
            } else if (intent.getAction().equals("action.cancel.download")) {
                cancelled = true;
                finish();
            }
        }
    }
}
