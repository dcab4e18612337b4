/*
 * A yes/no confirmation screen that sets its title, message and OK label from the "action" extra
 * and returns the user's answer to the caller. Each button builds the result through
 * finishWithResult and then finishes. The result always uses RESULT_OK; a "dlgType" code taken
 * from the action tells the caller which request is being answered, and the boolean "oprateType"
 * holds the answer.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.LogMessages;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.LogLines;

import com.taldeza.dv.aigz.R;

public class ConfirmForActivity extends Activity {
    public TextView titleView;
    public TextView messageView;
    public Button cancelButton;
    public Button okButton;
    /**
     * Read once in onCreate and read again by finishWithResult, so the dlgType in the result
     * always matches the action the screen was opened with; null when the extra is absent.
     */
    public String action = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        cancelButton = findViewById(R.id.btnDialogCancel);
        okButton = findViewById(R.id.btnDialogOK);
        titleView = findViewById(R.id.tvDialogTitle);
        messageView = findViewById(R.id.tvDialogMessage);
        // Only "save" and "copy" replace the texts; an empty action, "delete" or any other value
        // keeps whatever the layout defines.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "save":
                    titleView.setText(getString(R.string.save_to_sd_tip));
                    messageView.setText(getString(R.string.save_file_msg1));
                    okButton.setText(getString(R.string.action_save));
                    break;
                case "copy":
                    titleView.setText(getString(R.string.copy_to_sd_tip));
                    messageView.setText(getString(R.string.copy_file_msg1));
                    okButton.setText(getString(R.string.action_copy));
                    break;
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bumptech.glide.manager.g_2.l("TAG", "删除 文件操作 点击删除对话框 取消");
                // setResult has to run before finish() for the caller to receive this data, which
                // is why the helper comes first.
                finishWithResult(ConfirmForActivity.this, false);
                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bumptech.glide.manager.g_2.l("TAG", "删除 文件操作 点击删除对话框 OK");
                finishWithResult(ConfirmForActivity.this, true);
                finish();
            }
        });
    }

    /**
     * Maps the action to a dlgType: "save" gives 10, "copy" gives 8, and "delete" or an empty
     * action gives 3. An unknown action adds no dlgType, so the log line below prints its fallback
     * of 99. For example, tapping OK with action "copy" returns dlgType 8 and oprateType true.
     */
    public static void finishWithResult(ConfirmForActivity activity, boolean result) {
        Intent data = new Intent();
        LogLines.appendAndLog(LogMessages.startMessage("删除 文件操作 "), activity.action, "ConfirmForActivity");
        if (TextUtils.isEmpty(activity.action)) {
            com.bumptech.glide.manager.g_2.l("ConfirmForActivity", "删除 文件操作 1");
            data.putExtra("dlgType", 3);
        } else {
            com.bumptech.glide.manager.g_2.l("ConfirmForActivity", "删除 文件操作 2 (" + activity.action + ")");
            // 未知的操作不写入 dlgType
            switch (activity.action) {
                case "save":
                    data.putExtra("dlgType", 10);
                    break;
                case "copy":
                    data.putExtra("dlgType", 8);
                    break;
                case "delete":
                    com.bumptech.glide.manager.g_2.l("ConfirmForActivity", "删除 文件操作 2.5 ");
                    data.putExtra("dlgType", 3);
                    break;
                default:
                    break;
            }
            com.bumptech.glide.manager.g_2.l("ConfirmForActivity", "删除 文件操作 3");
        }
        com.bumptech.glide.manager.g_2.l("ConfirmForActivity", "删除 文件操作 4");
        com.bumptech.glide.manager.g_2.l("TAG", "删除 dlgType " + data.getIntExtra("dlgType", 99));
        data.putExtra("oprateType", result);
        // Both buttons report RESULT_OK, so callers have to read oprateType to tell OK from
        // cancel.
        activity.setResult(Activity.RESULT_OK, data);
    }

}
