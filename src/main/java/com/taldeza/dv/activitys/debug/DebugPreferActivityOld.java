/*
 * Builds a debug settings screen that reads camera, playback and logging preferences through
 * CameraUtils, shows them in labels, and lets buttons or sliders write new values back and refresh
 * their labels. Most toggles re-read the stored value on every click, compute the next value and
 * store it, so the preferences rather than fields carry state between clicks. Log buttons share
 * one fixed log file or a zip of the whole log directory; some first call cleanOldLogFiles, which
 * keeps the seven most recently modified entries. Leaving through the back key or the title's back
 * area goes through exitActivity, whose target depends on the auto-test setting.
 */
package com.taldeza.dv.activitys.debug;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.fragment.app.SettingItemsAndLog;

import com.amap.api.col._3sl.ShareAndMessageHelper;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.activitys.feedback.FeedbackActivity;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import logging.FileLogger;

import guard.ActivityGuard;

import settings.AppSettings;

import app.cydatec.FileUtils;

import app.activity.ActivityStack;
import app.activity.BaseActivity;

public class DebugPreferActivityOld extends BaseActivity {
    /**
     * Passed as the tag to SettingItemsAndLog.logConcat when the test-log zip is built.
     */
    public String logTag2 = DebugPreferActivityOld.class.getSimpleName();
    public Button sendLogButton;
    public Button sendLogUtlButton;
    public Button sendLogConnectButton;
    public Button sendLogPreviewButton;
    public Button sendLogSpeechButton;
    public Button sendLogTestButton;
    public Button clearLogButton;
    public Button logToggleButton;
    public Button autoTestButton;
    public Button connectModelButton;
    public TextView logStateText;
    public TextView devModelText;
    public TextView connectModelText;
    public TextView autoTestText;
    public Button backPlayModelButton;
    public TextView backPlayModelText;
    public Button previewModelButton;
    public TextView previewModelText;
    public Button decodeButton;
    public TextView decodeText;
    /**
     * Reset to zero in onResume, so only clicks since the screen last came to the front count
     * toward revealing hideLayout.
     */
    public int logToggleClicks = 0;//点击debug按钮的次数
    public LinearLayout hideLayout;
    /**
     * Indexed by the stored pre_model value minus one, so stored values must stay within 1..3 for
     * the label lookups to work.
     */
    public String[] previewModelLabels = new String[]{"1", "2", "3"};
    /**
     * Its length sets where the playback-model toggle wraps: after 6 it returns to 1, and the
     * stored value minus one indexes this array.
     */
    public String[] backPlayModelLabels = new String[]{"1", "2", "3", "4", "5", "6"};
    public SeekBar liveSeekBar;
    public SeekBar fileSeekBar;
    public SeekBar networkSeekBar;
    public final static int UNUSED_ZERO = 0;
    public TextView liveValueText;
    public TextView fileValueText;
    public TextView networkValueText;
    public Button hudButton;
    public TextView hudText;
    public TextView translationText;

    /**
     * Keeps at most the seven newest entries of the log directory and returns 0 when the directory
     * held seven or more entries, -1 otherwise (empty path, unreadable directory or fewer than
     * seven entries). Entries are sorted newest first by FileModifiedComparator and every entry
     * after the seventh is deleted.
     */
    public static int cleanOldLogFiles(DebugPreferActivityOld activity) {
        int newK = -1;
        String newLogPath = FileLogger.getLogDir();
        // An empty path shows a toast and returns -1 without touching the file system.
        if (TextUtils.isEmpty(newLogPath)) {
            AppSettings.showToast(activity.getApplicationContext(), "log目录为空");
        } else {
            File file = new File(newLogPath);
            String[] filelist = file.list();
            // File.list returns null when the path is not a readable directory, so this branch
            // covers a missing or unreadable log directory.
            if (filelist == null) {
                g_2.l("log", "没有文件 ");
            } else if (filelist.length < 7) {
                g_2.l("log", "log文件数太少");
            } else {
                List<File> logs = new ArrayList<>();
                for (String aFilelist : filelist) {
                    logs.add(new File(newLogPath + "/" + aFilelist));
                    g_2.l("log", "添加文件 " + aFilelist);
                }

                //排序以后，前面是最新的
                Collections.sort(logs, new FileModifiedComparator());
                for (File log : logs) {
                    g_2.l("log", "排序以后 " + log.getName());
                }

                // Deletes indices 7 and up of the sorted list; with ten entries k runs 0, 1, 2 and
                // removes logs 7, 8 and 9, the three oldest.
                for (int k = 0; k + 7 < logs.size(); ++k) {
                    File f2 = logs.get(k + 7);
                    //文件存在
                    if (f2.exists()) {
                        //删除文件
                        if (FileUtils.deleteDir(f2.getAbsolutePath())) {
                            g_2.l("log", "删除文件 " + f2.getName() + "成功");
                        } else {
                            g_2.l("log", "删除文件 " + f2.getName() + "失败");
                            AppSettings.showToast(activity, f2.getAbsolutePath() + " delete failed");
                        }
                    } else {
                        g_2.l("log", "文件不存在 " + f2.getName());
                    }
                }
                newK = 0;
            }
        }
        return newK;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // Read before any views are bound; it is written back unchanged by setPreviewModel further
        // down.
        final int curPreviewModel = CameraUtils.getPreviewModel(this);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            // -1 is MATCH_PARENT for width and height, and 17 is Gravity.CENTER (CENTER_VERTICAL
            // 16 | CENTER_HORIZONTAL 1).
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1, 17);  // 标题居中
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.title_layout, null);
            actionBar.setCustomView(v, layoutParams);
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom title view is shown.
            actionBar.setDisplayOptions(16);
            actionBar.setDisplayShowCustomEnabled(true);
            // Tapping the custom title's back area leaves the same way as the hardware back key,
            // through exitActivity.
            v.findViewById(R.id.backLayout).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    DebugPreferActivityOld.this.exitActivity();
                }
            });
        }
        sendLogButton = (Button) findViewById(R.id.sendLog);
        sendLogUtlButton = (Button) findViewById(R.id.sendLogUtl);
        sendLogConnectButton = (Button) findViewById(R.id.sendLogConnect);
        sendLogSpeechButton = (Button) findViewById(R.id.sendLogSpeech);
        sendLogTestButton = (Button) findViewById(R.id.sendLogTest);

        liveSeekBar = (SeekBar) findViewById(R.id.SeekBarLive);
        fileSeekBar = (SeekBar) findViewById(R.id.SeekBarFile);
        networkSeekBar = (SeekBar) findViewById(R.id.SeekBarNetwork);

        liveValueText = (TextView) findViewById(R.id.live_value);
        fileValueText = (TextView) findViewById(R.id.file_value);
        networkValueText = (TextView) findViewById(R.id.network_value);

        // Progress is set before the listener is attached further down, so onProgressChanged does
        // not fire here; the labels are therefore filled in by hand, appending ":" and the stored
        // value to the layout's own text.
        liveSeekBar.setProgress(CameraUtils.getLiveCache(getApplicationContext()));
        liveValueText.setText(liveValueText.getText() + ":" + CameraUtils.getLiveCache(getApplicationContext()));
        fileSeekBar.setProgress(CameraUtils.getFileCache(getApplicationContext()));
        fileValueText.setText(fileValueText.getText() + ":" + CameraUtils.getFileCache(getApplicationContext()));
        networkSeekBar.setProgress(CameraUtils.getNetworkCache(getApplicationContext()));
        networkValueText.setText(networkValueText.getText() + ":" + CameraUtils.getNetworkCache(getApplicationContext()));

        // The test-log button is made visible only when the flag is set at creation time;
        // otherwise it keeps the visibility from the layout.
        if (FileLogger.testLogEnabled) {
            sendLogTestButton.setVisibility(View.VISIBLE);
        }
        sendLogPreviewButton = (Button) findViewById(R.id.sendLogPreview);
        clearLogButton = (Button) findViewById(R.id.clearLog);
        logToggleButton = (Button) findViewById(R.id.logToggle);
        connectModelButton = (Button) findViewById(R.id.btnConnectModelToggle);
        connectModelText = (TextView) findViewById(R.id.tvConnectModelToggle);
        // Must come after connectModelText is bound on the line above, because setPreviewModel
        // writes into that TextView.
        setPreviewModel(curPreviewModel, false);

        logStateText = (TextView) findViewById(R.id.logState);
        logStateText.setText(":" + (g_2.f ? getString(R.string.toggle_open) : getString(R.string.toggle_close)));
        devModelText = (TextView) findViewById(R.id.devModel);
        devModelText.setText(getString(R.string.build_model) + Build.MODEL
                + "\n" + getString(R.string.build_manufacturer) + Build.MANUFACTURER
                + "\n" + getString(R.string.build_version_sdk_int) + Build.VERSION.SDK_INT);
        // Device model, SSID, package name, firmware and app version go into the log file each
        // time the screen is created, so a shared log carries this context.
        FileLogger.writeLog(devModelText.getText().toString());
        FileLogger.writeLog("ssid:" + CameraUtils.getSsid(this));
        FileLogger.writeLog("设备包名:" + CameraUtils.getDevicePackageName(this));
        FileLogger.writeLog("固件版本:" + CameraUtils.getFirmwareVersion(this));
        FileLogger.writeLog("固件版本号:" + CameraUtils.getFirmwareVersionCode(this));
        FileLogger.writeLog("App版本:" + ActivityGuard.getAppVersion(this));

        autoTestButton = (Button) findViewById(R.id.btnAutoTestToggle);
        autoTestText = (TextView) findViewById(R.id.tvAutoTestToggle);
        // Any non-zero stored value counts as on.
        boolean autoTest = CameraUtils.getAutoTest(getApplicationContext()) != 0;
        autoTestText.setText(":" + (autoTest ? getString(R.string.toggle_open) : getString(R.string.toggle_close)));

        backPlayModelButton = (Button) findViewById(R.id.btnPlackBackModelToggle);
        backPlayModelText = (TextView) findViewById(R.id.tvPlackBackModelToggle);
        int backPlayModel = CameraUtils.getBackPlayModel(getApplicationContext(), 3);
        // The stored value is used as a one-based index, so values outside 1..6 would fall outside
        // backPlayModelLabels.
        backPlayModelText.setText(getString(R.string.back_play_model) + backPlayModelLabels[backPlayModel - 1]);

        previewModelButton = (Button) findViewById(R.id.btnPreviewModelToggle);
        previewModelText = (TextView) findViewById(R.id.tvPreviewModelToggle);
        int previewModelMode = CameraUtils.getPreModel(getApplicationContext());
        previewModelText.setText(getString(R.string.rtsp_model) + previewModelLabels[previewModelMode - 1]);

        decodeButton = (Button) findViewById(R.id.btnDecodeToggle);
        decodeText = (TextView) findViewById(R.id.tvDecodeToggle);
        int decodeModel = CameraUtils.getCodecModel(getApplicationContext());
        // A codec value of 0 shows the hard-decode label; any other value shows the soft-decode
        // label.
        decodeText.setText(getString(R.string.current_codec_model) + getString(decodeModel == 0 ? R.string.decode_model_hard : R.string.decode_model_soft));
        hideLayout = findViewById(R.id.hide_layout);

        LinearLayout hudLayout = (LinearLayout) findViewById(R.id.layoutHud);
        hudButton = (Button) findViewById(R.id.btnHudToggle);
        hudText = (TextView) findViewById(R.id.tvHudToggle);
        boolean b = CameraUtils.isShowHud(this);
        hudText.setText(getString(b ? R.string.show : R.string.hide));
        hudButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored value again rather than the local b, so repeated clicks keep
                // alternating between show and hide.
                boolean old = CameraUtils.isShowHud(getApplicationContext());
                boolean cur = !old;
                hudText.setText(getString(cur ? R.string.show : R.string.hide));
                CameraUtils.putPreference(getApplicationContext(), "is_show_hud", cur);

            }
        });

        Button speechBtn = (Button) findViewById(R.id.btnSpeechActivate);
        speechBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugPreferActivityOld.this, ActivateSpeechActivity.class);
                startActivity(intent);
            }
        });
        decodeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int curCodecModel = CameraUtils.getCodecModel(getApplicationContext());
                // Toggles 0 to 1 and any other value to 0; the label is updated first, then the
                // new value is stored.
                int tarCodecModel = (curCodecModel == 0) ? 1 : 0;
                decodeText.setText(getString(R.string.current_codec_model) + getString(tarCodecModel == 0 ? R.string.decode_model_hard : R.string.decode_model_soft));
                CameraUtils.setCodecModel(getApplicationContext(), tarCodecModel);
            }
        });

        sendLogPreviewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mlist = new ArrayList<String>();
                // Shares a single fixed file under the log directory; the file's existence is not
                // checked before sharing.
                mlist.add(FileLogger.getLogDir() + "/logPreview" + ".txt");
                ShareAndMessageHelper.shareFiles(DebugPreferActivityOld.this, mlist);
            }
        });
        sendLogTestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String logDir = FileLogger.getLogDir();
                if (TextUtils.isEmpty(logDir)) {
                    AppSettings.showToast(getApplicationContext(), "log目录为空");
                } else {
                    // Trims the directory before zipping, so the archive holds at most seven
                    // entries when every deletion succeeded.
                    cleanOldLogFiles(DebugPreferActivityOld.this);
                    //压缩日志文件
                    String path = logDir.substring(0, logDir.lastIndexOf("/")) + File.separator + CameraUtils.getSsid(getApplicationContext()) + "_";
                    String newZipName = com.selnelor.cameralib.utils.FileUtils.zipFiles(logDir, path);
                    SettingItemsAndLog.logConcat("压缩文件 ", newZipName, logTag2);
                    // A null zip name means nothing is shared; the result is still logged above.
                    if (newZipName != null) {
                        ArrayList<String> mlist = new ArrayList<String>();
                        mlist.add(newZipName);
                        ShareAndMessageHelper.shareFiles(DebugPreferActivityOld.this, mlist);
                    }
                }
            }
        });

        backPlayModelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int backPlayModel = CameraUtils.getBackPlayModel(getApplicationContext(), 3);
                backPlayModel++;
                // Cycles 1..6: a stored 6 becomes 7, which is past the six labels and wraps to 1;
                // a stored 3 becomes 4.
                backPlayModel = backPlayModel > backPlayModelLabels.length ? 1 : backPlayModel;
                CameraUtils.setBackPlayModel(getApplicationContext(), backPlayModel);
                backPlayModelText.setText(getString(R.string.back_play_model) + backPlayModelLabels[backPlayModel - 1]);
            }
        });
        previewModelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int previewModel = CameraUtils.getPreModel(getApplicationContext());
                previewModel++;
                // Cycles only between 1 and 2: 1 becomes 2, and 2 becomes 3, which wraps back to
                // 1.
                previewModel = previewModel > 2 ? 1 : previewModel;
                CameraUtils.putPreference(getApplicationContext(), "pre_model", previewModel);
                previewModelText.setText(getString(R.string.rtsp_model) + previewModelLabels[previewModel - 1]);
            }
        });

        sendLogConnectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mlist = new ArrayList<>();
                mlist.add(FileLogger.getLogDir() + "/logConnect" + ".txt");
                ShareAndMessageHelper.shareFiles(DebugPreferActivityOld.this, mlist);
            }
        });

        sendLogSpeechButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mlist = new ArrayList<>();
                mlist.add(FileLogger.getLogDir() + "/logSpeech" + ".txt");
                ShareAndMessageHelper.shareFiles(DebugPreferActivityOld.this, mlist);
            }
        });

        connectModelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int curPreviewModel = CameraUtils.getPreviewModel(getApplicationContext());
                // Passes true so setPreviewModel flips the stored preview model rather than
                // rewriting it.
                setPreviewModel(curPreviewModel, true);
            }
        });
        sendLogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims old log files first, then shares only the main log file.
                cleanOldLogFiles(DebugPreferActivityOld.this);
                ArrayList<String> mlist = new ArrayList<String>();
                mlist.add(FileLogger.getLogDir() + "/log" + ".txt");
                ShareAndMessageHelper.shareFiles(DebugPreferActivityOld.this, mlist);
            }
        });
        sendLogUtlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mlist = new ArrayList<String>();
                mlist.add(FileLogger.getLogDir() + "/logUrl" + ".txt");
                ShareAndMessageHelper.shareFiles(DebugPreferActivityOld.this, mlist);
            }
        });
        clearLogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only trims the directory down to its seven newest entries; it does not empty the
                // remaining logs.
                cleanOldLogFiles(DebugPreferActivityOld.this);
            }
        });

        logToggleButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The eleventh click since the last onResume, and each one after it, makes the
                // hidden layout visible.
                logToggleClicks++;
                if (logToggleClicks > 10) {
                    hideLayout.setVisibility(View.VISIBLE);
                }

                // Each click flips g_2.f and copies the new value into the three FileLogger
                // switches, so they all stay equal after any click.
                g_2.f = !g_2.f;
                FileLogger.writeLogEnabled = g_2.f;
                FileLogger.testLogEnabled = g_2.f;
                FileLogger.printLogEnabled = g_2.f;
                logStateText.setText(":" + (g_2.f ? getString(R.string.toggle_open) : getString(R.string.toggle_close)));
            }
        });
        autoTestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean autoTest = CameraUtils.getAutoTest(getApplicationContext()) != 0;
                // Each click flips the stored state (2 = on, which opens the self-test screen; 0 =
                // off); the in-memory flag and the label take the new value.
                AppSettings.testMode = !autoTest;
                CameraUtils.setAutoTest(getApplicationContext(), autoTest ? 0 : 2);
                autoTestText.setText(":" + ((!autoTest) ? getString(R.string.toggle_open) : getString(R.string.toggle_close)));
            }
        });

        // One listener serves all three sliders and tells them apart by view id.
        OnSeekBarChangeListener listener = new OnSeekBarChangeListener() {
            /**
             * 滑动条停止拖动的时候调用的方法
             */
            @Override
            @SuppressLint("NonConstantResourceId")
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Values are stored only when the user lets go of the slider, so intermediate
                // positions during a drag are not saved.
                if (seekBar.getId() == R.id.SeekBarLive) {
                    CameraUtils.putPreference(getApplicationContext(), "live_cache", seekBar.getProgress());
                } else if (seekBar.getId() == R.id.SeekBarFile) {
                    CameraUtils.putPreference(getApplicationContext(), "file_cache", seekBar.getProgress());
                } else if (seekBar.getId() == R.id.SeekBarNetwork) {
                    CameraUtils.putPreference(getApplicationContext(), "network_cache", seekBar.getProgress());
                }
            }

            /**
             * 滑动条开始拖动的时候调用的方法
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /**
             * 滑动条进度改变的时候调用的方法
             */
            @Override
            @SuppressLint("NonConstantResourceId")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Replaces the whole label with a fixed English prefix, dropping the layout text
                // that onCreate prefixed to the initial value.
                if (seekBar.getId() == R.id.SeekBarFile) {
                    fileValueText.setText("file-caching:" + progress);
                } else if (seekBar.getId() == R.id.SeekBarLive) {
                    liveValueText.setText("live-caching:" + progress);
                } else if (seekBar.getId() == R.id.SeekBarNetwork) {
                    networkValueText.setText("network-caching:" + progress);
                }
            }
        };
        liveSeekBar.setOnSeekBarChangeListener(listener);
        fileSeekBar.setOnSeekBarChangeListener(listener);
        networkSeekBar.setOnSeekBarChangeListener(listener);
        // With pre model 1 the live and file sliders and their labels are hidden; the network
        // slider stays visible.
        int preModel = CameraUtils.getPreModel(getApplicationContext());
        if (preModel == 1) {
            liveSeekBar.setVisibility(View.GONE);
            liveValueText.setVisibility(View.GONE);
            fileSeekBar.setVisibility(View.GONE);
            fileValueText.setVisibility(View.GONE);
        }

        Button feedbackBtn = (Button) findViewById(R.id.btnUserFeedBack);
        feedbackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugPreferActivityOld.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        translationText = (TextView) findViewById(R.id.tvSetItemTranslation);
        updateTranslationText();
        Button translationBtn = (Button) findViewById(R.id.btnSetItemTranslation);
        translationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles between 0 and 1: 0 becomes 1, and 1 becomes 2, which wraps to 0; any
                // larger stored value also resets to 0.
                int i = CameraUtils.getSetItemTranslation(getApplicationContext());
                i++;
                if (i > 1) {
                    i = 0;
                }
                CameraUtils.putPreference(getApplicationContext(), "set_item_translation", i);
                // Re-reads the stored value in updateTranslationText rather than using i, so the
                // label reflects what was saved.
                updateTranslationText();
            }
        });
    }

    /**
     * Called from both the title's back area and the back key, so both exits share this logic.
     */
    public final void exitActivity() {
        // With auto-test on, every activity on the stack is finished and the device scan screen is
        // started fresh before this one closes.
        if (CameraUtils.getAutoTest(getApplicationContext()) != 0) {
            ActivityStack.getInstance().finishAll();
            Intent intent = new Intent(DebugPreferActivityOld.this, DeviceScanActivity.class);
            startActivity(intent);
            DebugPreferActivityOld.this.finish();
        } else {
            // Result 0 is RESULT_CANCELED, reported to a caller that started this screen for a
            // result.
            setResult(0);
            DebugPreferActivityOld.this.finish();
        }
    }

    /**
     * With isUpdate false the given model is stored and shown unchanged; with true it is flipped,
     * 1 becoming 0 and any other value becoming 1, before being stored and shown.
     */
    public final void setPreviewModel(int preModel, boolean isUpdate) {
        int newPreModel = preModel;
        if (isUpdate) {
            newPreModel = (preModel == 1) ? 0 : 1;
        }

        // 0 shows the fluent label, 1 the low-latency label, and any other value also falls back
        // to the fluent label.
        String connectModelContent = getString((newPreModel == 0) ? R.string.preview_model_fluent : ((newPreModel == 1) ? R.string.preview_model_low_latency : R.string.preview_model_fluent));
        CameraUtils.putPreference(getApplicationContext(), "preview_model", newPreModel);
        connectModelText.setText(getString(R.string.preview_model) + connectModelContent);
    }

    /**
     * Orders files newest first: compare(a, b) returns Long.compare(b.lastModified(),
     * a.lastModified()), so a file modified at 200 against one at 100 yields -1 and comes first.
     */
    public static final class FileModifiedComparator implements Comparator<File> {
        @Override
        public int compare(File file, File newFile) {
            return Long.compare(newFile.lastModified(), file.lastModified());
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key gets extra handling; every key event, back included, is then passed on
        // to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitActivity();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resetting here means the click count toward revealing hideLayout starts over each time
        // the screen resumes.
        logToggleClicks = 0;
    }

    /**
     * A stored value of 1 shows the device label; 0 or any other value shows the app label.
     */
    public final void updateTranslationText() {
        int i = CameraUtils.getSetItemTranslation(getApplicationContext());
        String s = (i != 1) ? getString(R.string.set_item_translation_app) : getString(R.string.set_item_translation_dev);
        translationText.setText(":" + s);
    }
}
