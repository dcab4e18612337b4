/*
 * A dialog shown when files being downloaded already exist: it shows the count from
 * "SameFileCount" and lets the user choose to overwrite or rename, or to undo. Tapping a row
 * checks its radio button and stores the choice in option. Confirm or undo then returns dlgType 5
 * with "Option" through finishWithOption. option is saved with the instance state, so it survives
 * recreation.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldeza.dv.aigz.R;

public class DownloadExceptionActivity extends Activity {
    public TextView contentView;
    public LinearLayout renameLayout;
    public LinearLayout overwriteLayout;
    public RadioButton renameRadio;
    public RadioButton overwriteRadio;
    public TextView undoButton;
    public TextView confirmButton;
    // 1 覆盖 2 重命名 3 取消
    public int option = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before any content view is set, which the framework
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadfile_exception);
        contentView = findViewById(R.id.ibContent);
        renameLayout = findViewById(R.id.ibrename);
        overwriteLayout = findViewById(R.id.ibover_load);
        renameRadio = findViewById(R.id.rbrename);
        overwriteRadio = findViewById(R.id.rboverload);
        undoButton = findViewById(R.id.ibUndo);
        confirmButton = findViewById(R.id.ibConfirm);

        Intent intent = getIntent();
        // A missing extra shows a count of 0.
        int SameFileCount = intent.getIntExtra("SameFileCount", 0);
        String message = String.format(getString(R.string.exception_content), SameFileCount);
        contentView.setText(message);

        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                overwriteRadio.setChecked(false);
                renameRadio.setChecked(true);
                overwriteLayout.setClickable(true);
                // The selected row is made unclickable and the other one clickable, so tapping the
                // current choice again does nothing.
                renameLayout.setClickable(false);
                option = 2;
            }
        });
        overwriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                overwriteRadio.setChecked(true);
                renameRadio.setChecked(false);
                overwriteLayout.setClickable(false);
                renameLayout.setClickable(true);
                option = 1;
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Undo replaces any earlier choice with 3 but still sends RESULT_OK, so the caller
                // has to read "Option" to see the undo.
                option = 3;
                finishWithOption(DownloadExceptionActivity.this);
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finishWithOption(DownloadExceptionActivity.this);
                finish();
            }
        });
    }

    public static void finishWithOption(DownloadExceptionActivity activity) {
        Intent data = new Intent();
        data.putExtra("dlgType", 5);
        data.putExtra("Option", activity.option);
        activity.setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Puts back the choice written by onSaveInstanceState, so after recreation confirm returns
        // what the user had picked.
        option = savedInstanceState.getInt("mOption");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mOption", option);
        super.onSaveInstanceState(outState);
    }
}
