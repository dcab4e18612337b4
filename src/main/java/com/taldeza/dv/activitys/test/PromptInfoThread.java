/*
 * Reads the SD card prompt key for the shared camera's IP on this thread and stores it in
 * activity.promptInfo. It maps the key to a string resource id in activity.sdPromptRes, where -1
 * means nothing to show, and posts message 5 with that id to messageHandler. In test mode it then
 * sets GSR_SENSITIVITY to a level chosen for three known protocols. Finally it logs the camera id,
 * channel and RTSP URL.
 */
package com.taldeza.dv.activitys.test;

import android.os.Message;
import android.text.TextUtils;

import androidx.activity.LogLines;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import app.camera.CameraDevice;

import settings.AppSettings;

public final class PromptInfoThread extends Thread {

    public final TestActivity activity;

    public PromptInfoThread(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        CameraDevice cameraDevice = Utility.cameraDevice;
        activity.promptInfo = cameraDevice.getStreamProtocol().getSdPromptKey(cameraDevice.deviceIp);
        LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("getPromptInfo() "), activity.promptInfo, "PreviewActivity");
        // Guards the String switch, which would throw NullPointerException on null; a null key
        // ends as -1, like an unknown one.
        if (activity.promptInfo != null) {
            switch (activity.promptInfo) {
                case "SDPROMPT_AVAILABLE":
                    activity.sdPromptRes = -1;
                    break;
                case "SDPROMPT_ERROR_PLUG":
                    activity.sdPromptRes = R.string.sd_prompt_error_plug;
                    break;
                case "SDPROMPT_FORMAT_FAILED":
                    activity.sdPromptRes = R.string.sd_prompt_format_failed;
                    break;
                case "SDPROMPT_SPEED_LOW":
                    activity.sdPromptRes = R.string.sd_prompt_speed_low;
                    break;
                case "SDPROMPT_DAMAGED_CHANGE":
                    activity.sdPromptRes = R.string.sd_prompt_damaged_change;
                    break;
                case "SDPROMPT_NEED_FORMAT":
                    activity.sdPromptRes = R.string.sd_prompt_need_format;
                    break;
                case "SDPROMPT_PROTOCOL_ERROR":
                    activity.sdPromptRes = R.string.sd_prompt_protocol_error;
                    break;
                case "SDPROMPT_BUTT":
                    activity.sdPromptRes = R.string.sd_prompt_butt;
                    break;
                case "SDPROMPT_FORMAT_ING":
                    activity.sdPromptRes = R.string.sd_prompt_format_ing;
                    break;
                case "SDPROMPT_PREPARING":
                    activity.sdPromptRes = R.string.sd_prompt_preparing;
                    break;
                case "SDPROMPT_OUT":
                    activity.sdPromptRes = R.string.sd_prompt_out;
                    break;
                default:
                    activity.sdPromptRes = -1;
                    break;
            }
        } else {
            activity.sdPromptRes = -1;
        }
        // EmmcPromptThread also writes sdPromptRes, so arg1 carries this thread's value even if
        // the field is overwritten before the handler runs.
        Message msg = activity.messageHandler.obtainMessage();
        msg.what = 5;
        msg.arg1 = activity.sdPromptRes;
        activity.messageHandler.sendMessage(msg);

        // The sensitivity change comes after the prompt message is sent, so it does not delay the
        // prompt.
        if (AppSettings.testMode) {
            String config;
            // Example: a HimDvr device gets "LEVEL2" and an fvDvr device the lowercase "high"; any
            // other protocol gets null and no setting is sent.
            switch (cameraDevice.getStreamProtocol().getProtocolName()) {
                case "HimDvr":
                    config = "LEVEL2";
                    break;
                case "BelbeFen":
                    config = "HIGH";
                    break;
                case "fvDvr":
                    config = "high";
                    break;
                default:
                    config = null;
                    break;
            }
            // isEmpty is true for null, so the default case skips the call.
            if (!TextUtils.isEmpty(config)) {
                String ip = cameraDevice.deviceIp;
                cameraDevice.getStreamProtocol().setSettingValue(ip, null, "GSR_SENSITIVITY", config);
            }
        }
        LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("onCreate mCamId = ").append(activity.camId).append(", camchnl = ")
                .append(activity.camChannel).append(", mRtspURL = "), activity.rtspUrl, "PreviewActivity");

    }
}
