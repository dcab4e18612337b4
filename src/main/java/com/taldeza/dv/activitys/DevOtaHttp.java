/*
 * Prepares a connected camera for a firmware update over HTTP and lets the user upload a firmware
 * file to it. On creation it stops recording on a background thread, then broadcasts communication
 * settings chosen from the camera's stream protocol. The upload button acts only while the phone
 * is on a device Wi-Fi network. The upload runs on its own thread: it reads a fixed file from
 * external storage and logs the response and the elapsed time.
 */
package com.taldeza.dv.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.Utility;

import app.activity.BaseActivity;
import http.HttpClient;
import logging.FileLogger;

import java.io.File;
import java.io.IOException;

public class DevOtaHttp extends BaseActivity {
    public String logTag = "DevOtaHttp";
    public WifiManager wifiManager;
    /**
     * Set at the start of each upload and read after it to log elapsed milliseconds; -1 until the
     * first upload.
     */
    public long uploadStartTime = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_upgrade_http);

        wifiManager = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));

        // Runs StopCommunicationTask off the UI thread without waiting for it, so the broadcast
        // below may go out before the stop command finishes.
        new Thread(new StopCommunicationTask()).start();

        // 发送广播初始化通信参数
        Intent intent = new Intent("action.communication.init");
        // Both stay -1 for any protocol name the switch does not list, and then no broadcast is
        // sent.
        int communicationType = -1;
        int port = -1;
        switch (Utility.cameraDevice.getStreamProtocol().getProtocolName()) {
            case "HimDvr":
                port = 49142;
                communicationType = 2;
                break;
            case "BelbeFen":
                port = 9002;
                communicationType = 1;
                break;
            case "eeasytechDvr":
                communicationType = 3;
                port = 5000;
                break;
        }
        if (communicationType != -1) {
            FileLogger.log(logTag, "发送广播 ACTION_COMMUNICATION_INIT 初始化");
            intent.putExtra("extra_communication_port", port);
            intent.putExtra("extra_communication_type", communicationType);
            sendBroadcast(intent);
        }

        Button uploadButton = findViewById(R.id.upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiInfo info = wifiManager.getConnectionInfo();
                String ssid = info.getSSID();
                // Taps made while the phone is not on a device network are ignored without
                // feedback.
                if (!SsidUtils.isDeviceSsid(SsidUtils.normalize(ssid))) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        g_2.l(logTag, "开始上传 ");
                        uploadStartTime = System.currentTimeMillis();
                        // The file name is fixed, so the firmware must sit at the external storage
                        // root under this name before the tap.
                        String firmwarePath = Environment.getExternalStorageDirectory() + "/otafirmware.bin";
                        g_2.l(logTag, firmwarePath);
                        File firmwareFile = new File(firmwarePath);
                        if (!firmwareFile.exists()) {
                            g_2.n(logTag, "文件不存在 " + firmwarePath);
                            return;
                        }
                        try {
                            String url = "http://192.168.169.1/upload/mnt/sdcard/";
                            // This is a blocking call, which is why it runs on this worker thread;
                            // an IOException lands in the catch and is only logged.
                            String respStr = HttpClient.uploadFile(url, firmwareFile);
                            g_2.l(logTag, "上传成功 " + respStr + " 用时:" + (System.currentTimeMillis() - uploadStartTime));
                        } catch (IOException e) {
                            g_2.n(logTag, "上传失败 " + e);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

}
