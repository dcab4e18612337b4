/*
 * Shows the file name and action buttons for one file in playback mode, and returns the chosen
 * action to the caller as an activity result. Intent extras decide which buttons are visible. Each
 * button calls setOperationResult with its own action code and then finishes. The save button
 * first checks the storage permissions, and it returns a result only when they are already
 * granted.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import permission.PermissionUtils;

import settings.AppSettings;

/**
 * 回放模式，每个文件对应的操作选择
 * 该对话框显示操作的文件名，以及对应的操作按钮
 * 按钮包括：编辑，下载，分享，删除，复制，保存，推送，文件信息，取消
 */
public class PopupWinforPreviewActivity extends Activity {
    public String logTag = "PopupWinforPreviewActivity";
    public String filePath = null;
    public LinearLayout editButtonLayout;
    public LinearLayout deleteLayout;
    public LinearLayout shareLayout;
    public LinearLayout downloadLayout;
    public LinearLayout fileInfoLayout;
    public LinearLayout pushLayout;
    public LinearLayout copyLayout, saveLayout;
    public Button cancelButton;
    /**
     * Visibility flags read from intent extras; all default to hidden except push, which defaults
     * to visible.
     */
    public boolean downloadVisible = false;
    public boolean shareVisible = false;
    public boolean pushVisible = false;
    public boolean copyVisible = false, saveVisible = false;
    /**
     * Both must be granted before save returns its result.
     */
    public String[] storagePermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.aigz_dialog_file_action);
        Intent Intent = this.getIntent();
        // The "OriFileName" extra must be present, since the title is cut from it below.
        filePath = Intent.getStringExtra("OriFileName");
        downloadVisible = Intent.getBooleanExtra("bDownloadVisiable", false);
        shareVisible = Intent.getBooleanExtra("bShareVisiable", false);
        pushVisible = Intent.getBooleanExtra("bPushVisiable", true);
        Intent.getBooleanExtra("bEditVisiable", false);
        copyVisible = Intent.getBooleanExtra("bCopyVisiable", false);
        saveVisible = Intent.getBooleanExtra("bSaveVisiable", false);

        editButtonLayout = findViewById(R.id.ibedit);
        downloadLayout = findViewById(R.id.ibdownload);
        shareLayout = findViewById(R.id.ibshare);
        deleteLayout = findViewById(R.id.ibdelete);
        copyLayout = findViewById(R.id.ibCopy);
        saveLayout = findViewById(R.id.ibSave);
        fileInfoLayout = findViewById(R.id.ibfileInfo);
        pushLayout = findViewById(R.id.ibPush);
        cancelButton = (Button) findViewById(R.id.btnDialogCancel);
        TextView textView = (TextView) findViewById(R.id.tvDialogTitle);
        // Keeps the text after the last "/"; with no slash, lastIndexOf gives -1, so the whole
        // string is shown.
        textView.setText(filePath.substring(filePath.lastIndexOf("/") + 1));

        if (!pushVisible) {
            pushLayout.setVisibility(View.GONE);
        }

        if (!downloadVisible) {
            downloadLayout.setVisibility(View.GONE);
        }
        if (!shareVisible) {
            shareLayout.setVisibility(View.GONE);
        }
        // The edit button is always hidden, whatever the extras say.
        editButtonLayout.setVisibility(View.GONE);
        if (!copyVisible) {
            copyLayout.setVisibility(View.GONE);
        }
        if (!saveVisible) {
            saveLayout.setVisibility(View.GONE);
        }

        // Action codes are 0 cancel, 1 delete, 2 share, 3 download, 4 file info, 5 push, 6 edit, 7
        // copy and 8 save; the result is set before finish so the caller receives it.
        editButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 6);
                finish();
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 3);
                finish();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 2);
                finish();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 1);
                finish();
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 7);
                finish();
            }
        });
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permissions are missing, they are requested and the dialog stays open
                // with a message, so the user must tap save again after granting them.
                boolean isHaveWritePerission = false;
                if (!PermissionUtils.hasPermissions(PopupWinforPreviewActivity.this, storagePermissions)) {
                    PermissionUtils.requestPermissions(PopupWinforPreviewActivity.this, getString(R.string.missing_permissions),
                            storagePermissions);
                }
                else {
                    for (String permission : storagePermissions) {
                        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            g_2.l(logTag, "isHaveWritePerission = true");
                        } else {
                            SettingItemsAndLog.logConcat("not WRITE_EXTERNAL_STORAGE ", permission, logTag);
                        }
                    }
                    isHaveWritePerission = true;
                }

                if (isHaveWritePerission == true) {
                    setOperationResult(PopupWinforPreviewActivity.this, 8);
                    finish();
                }else {
                    AppSettings.showMessageText(getApplicationContext(),
                            getString(R.string.missing_permissions));
                }
            }
        });
        fileInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 4);
                finish();
            }
        });
        pushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 5);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOperationResult(PopupWinforPreviewActivity.this, 0);
                finish();
            }
        });
    }

    /**
     * 对操作结果返回处理
     * 0：退出不做任何操作
     *
     * @param activity      当前对话框
     * @param opArrayIndex  操作条目标记
     */
    public static void setOperationResult(PopupWinforPreviewActivity activity, int opArrayIndex) {
        // Puts "dlgType" 1 and the action code under "oprateType", and sets RESULT_OK even for
        // cancel, so the caller must check code 0.
        Intent intent = new Intent();
        intent.putExtra("dlgType", 1);
        intent.putExtra("oprateType", opArrayIndex);
        activity.setResult(RESULT_OK, intent);
    }

    @Override
    public final void onResume() {
        Utility.cameraDevice.deviceIp.equals("192.168.0.1");
        // onResume runs after onCreate, so the push row ends up hidden whatever the
        // "bPushVisiable" extra said.
        pushLayout.setVisibility(View.GONE);

        super.onResume();
    }
}
