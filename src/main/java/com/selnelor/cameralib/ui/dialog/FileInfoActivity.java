/*
 * A title-less dialog that shows the file name, size, modify time and storage path, each taken
 * unchanged from a string extra of the same name, with one button wired to FinishClickListener.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taldeza.dv.aigz.R;

import app.media.FinishClickListener;

public class FileInfoActivity extends Activity {

    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView adds content, which is why
        // it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aigz_dialog_file_info);
        Intent intent = getIntent();
        cancelButton = findViewById(R.id.btnDialogCancel);
        TextView fileNameView = findViewById(R.id.ibfilename);
        // The values are shown as they arrive, already formatted by the caller; nothing here
        // parses or checks them.
        fileNameView.setText(intent.getStringExtra("Filename"));
        TextView fileSizeView = findViewById(R.id.ibfilesize);
        fileSizeView.setText(intent.getStringExtra("FileSize"));
        TextView modifyTimeView = findViewById(R.id.ibmodifyTime);
        modifyTimeView.setText(intent.getStringExtra("ModifyTime"));
        TextView storagePathView = findViewById(R.id.ibstoragepath);
        storagePathView.setText(intent.getStringExtra("StoragePath"));

        cancelButton.setOnClickListener(new FinishClickListener(this));

    }


}
