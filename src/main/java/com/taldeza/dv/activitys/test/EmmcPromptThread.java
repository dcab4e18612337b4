/*
 * Asks the shared camera's stream protocol for its eMMC prompt key on this thread and stores the
 * key on the TestActivity. It maps the key to a string resource id in activity.sdPromptRes, with
 * -1 meaning there is no prompt to show. It then posts message 6 carrying that id to the
 * activity's messageHandler and logs the camera id, channel and RTSP URL.
 */
package com.taldeza.dv.activitys.test;

import android.os.Message;

import androidx.activity.LogLines;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

public final class EmmcPromptThread extends Thread {

    public final TestActivity activity;

    public EmmcPromptThread(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        activity.sdPromptState = Utility.cameraDevice.getStreamProtocol().getEmmcPromptKey();
        LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("getEmmcPromptInfo() "), activity.sdPromptState, "PreviewActivity");

        // A String switch throws NullPointerException on null, so a missing key is handled here
        // and, like an unknown key, ends as -1.
        if (activity.sdPromptState != null) {
            switch (activity.sdPromptState) {
                // An available store needs no prompt, so it shares -1 with the unknown and null
                // cases.
                case "SDPROMPT_AVAILABLE":
                    activity.sdPromptRes = -1;
                    break;
                case "SDPROMPT_ERROR_PLUG":
                    activity.sdPromptRes = R.string.sd_prompt_error_plug_emmc;
                    break;
                case "SDPROMPT_FORMAT_FAILED":
                    activity.sdPromptRes = R.string.sd_prompt_format_failed_emmc;
                    break;
                case "SDPROMPT_SPEED_LOW":
                    activity.sdPromptRes = R.string.sd_prompt_speed_low_emmc;
                    break;
                case "SDPROMPT_DAMAGED_CHANGE":
                    activity.sdPromptRes = R.string.sd_prompt_damaged_change_emmc;
                    break;
                case "SDPROMPT_NEED_FORMAT":
                    activity.sdPromptRes = R.string.sd_prompt_need_format_emmc;
                    break;
                case "SDPROMPT_PROTOCOL_ERROR":
                    // This is the only case that uses the same text as PromptInfoThread rather
                    // than an _emmc variant.
                    activity.sdPromptRes = R.string.sd_prompt_protocol_error;
                    break;
                case "SDPROMPT_BUTT":
                    activity.sdPromptRes = R.string.sd_prompt_butt_emmc;
                    break;
                case "SDPROMPT_FORMAT_ING":
                    activity.sdPromptRes = R.string.sd_prompt_format_ing_emmc;
                    break;
                case "SDPROMPT_PREPARING":
                    activity.sdPromptRes = R.string.sd_prompt_preparing_emmc;
                    break;
                case "SDPROMPT_OUT":
                    activity.sdPromptRes = R.string.sd_prompt_out_emmc;
                    break;
                default:
                    activity.sdPromptRes = -1;
                    break;
            }
        } else {
            activity.sdPromptRes = -1;
        }
        // This writes the same activity.sdPromptRes field that PromptInfoThread writes. The value
        // reaches the handler through arg1.
        Message msg = activity.messageHandler.obtainMessage();
        // Message 6 marks an eMMC result; PromptInfoThread sends its card result as message 5.
        msg.what = 6;
        msg.arg1 = activity.sdPromptRes;

        activity.messageHandler.sendMessage(msg);
        LogLines.appendAndLog(new StringBuilder().append("onCreate mCamId = ").append(activity.camId).append(", camchnl = ")
                .append(activity.camChannel).append(", mRtspURL = "), activity.rtspUrl, "PreviewActivity");
    }
}
