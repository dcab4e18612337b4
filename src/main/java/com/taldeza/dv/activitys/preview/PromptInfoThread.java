/*
 * Runs on its own thread to ask the shared camera's stream protocol for the SD prompt key at the
 * device IP, keep it in sdPrompt and map it to a string resource in the shared sdPromptRes field.
 * The id reaches the UI as handler message 5 with arg1 set, and -1 means no prompt. In test mode
 * it then writes a default GSR_SENSITIVITY value chosen by protocol name. It ends by logging
 * camId, camChannel and rtspUrl. EmmcPromptThread does the same with the eMMC key and message 6.
 */
package com.taldeza.dv.activitys.preview;

import android.os.Message;
import android.text.TextUtils;

import app.camera.CameraDevice;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

import settings.AppSettings;

public final class PromptInfoThread extends Thread {
    public final PreviewActivity activity;

    public PromptInfoThread(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void run() {
        super.run();
        CameraDevice camera = Utility.cameraDevice;
        activity.sdPrompt = camera.getStreamProtocol().getSdPromptKey(camera.deviceIp);
        androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("getPromptInfo() "), activity.sdPrompt, "PreviewActivity");

        // A null key gets the same -1 as SDPROMPT_AVAILABLE.
        if (activity.sdPrompt != null) {
            switch (activity.sdPrompt) {
                case "SDPROMPT_PREPARING":
                    activity.sdPromptRes = R.string.sd_prompt_preparing;
                    break;
                case "SDPROMPT_ERROR_PLUG":
                    activity.sdPromptRes = R.string.sd_prompt_error_plug;
                    break;
                case "SDPROMPT_OUT":
                    activity.sdPromptRes = R.string.sd_prompt_out;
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
                case "SDPROMPT_FORMAT_FAILED":
                    activity.sdPromptRes = R.string.sd_prompt_format_failed;
                    break;
                case "SDPROMPT_FORMAT_ING":
                    activity.sdPromptRes = R.string.sd_prompt_format_ing;
                    break;
                case "SDPROMPT_PROTOCOL_ERROR":
                    activity.sdPromptRes = R.string.sd_prompt_protocol_error;
                    break;
                case "SDPROMPT_BUTT":
                    activity.sdPromptRes = R.string.sd_prompt_butt;
                    break;
                case "SDPROMPT_AVAILABLE":
                // Unknown keys also fall through to -1. Example: "SDPROMPT_NEED_FORMAT" gives
                // sd_prompt_need_format, while "SDPROMPT_AVAILABLE" or an unlisted key gives -1.
                default:
                    activity.sdPromptRes = -1;
                    break;
            }
        } else {
            activity.sdPromptRes = -1;
        }
        // The prompt message goes out before the test-mode setting write, so its delivery does not
        // wait on that extra device call.
        Message message = activity.handler.obtainMessage();
        message.what = 5;
        message.arg1 = activity.sdPromptRes;
        activity.handler.sendMessage(message);
        // The device family picks the sensitivity value: "high" for fvDvr, "HIGH" for BelbeFen,
        // "LEVEL2" for HimDvr, and null for any other.
        if (AppSettings.testMode) {
            String devicesVersion = camera.getStreamProtocol().getProtocolName();
            String defaultValue = null;
            switch (devicesVersion) {
                case "fvDvr":
                    defaultValue = "high";
                    break;
                case "BelbeFen":
                    defaultValue = "HIGH";
                    break;
                case "HimDvr":
                    defaultValue = "LEVEL2";
                    break;
                default:
                    break;
            }
            // Other protocols leave defaultValue null, so nothing is written for them. Example:
            // "HimDvr" writes LEVEL2, while an unlisted name writes nothing.
            if (!TextUtils.isEmpty(defaultValue)) {
                camera.getStreamProtocol().setSettingValue(camera.deviceIp, null, "GSR_SENSITIVITY", defaultValue);
            }
        }
        androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("onCreate mCamId = ").append(activity.camId)
                .append(", camchnl = ").append(activity.camChannel).append(", mRtspURL = "), activity.rtspUrl, "PreviewActivity");
    }
}
