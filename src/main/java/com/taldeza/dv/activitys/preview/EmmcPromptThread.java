/*
 * Runs on its own thread to read the eMMC prompt key from the shared camera's stream protocol,
 * keep it in sdPromptState and map it to a string resource in the shared sdPromptRes field. The id
 * is posted to the activity's handler as message 6 with the id in arg1, and -1 means no prompt.
 * PromptInfoThread follows the same steps with the SD key, the plain SD strings and message 5.
 * Last, it logs camId, camChannel and rtspUrl.
 */
package com.taldeza.dv.activitys.preview;

import android.os.Message;

import app.camera.CameraDevice;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

public final class EmmcPromptThread extends Thread {
    public final PreviewActivity activity;

    public EmmcPromptThread(PreviewActivity previewActivity) {
        activity = previewActivity;
    }

    @Override
    public final void run() {
        super.run();
        CameraDevice camera = Utility.cameraDevice;
        activity.sdPromptState = camera.getStreamProtocol().getEmmcPromptKey();
        androidx.activity.LogLines.appendAndLog(android.support.v4.media.LogMessages.startMessage("getEmmcPromptInfo() "), activity.sdPromptState, "PreviewActivity");

        // A null key is handled like SDPROMPT_AVAILABLE: no prompt, sent as -1.
        if (activity.sdPromptState != null) {
            switch (activity.sdPromptState) {
                case "SDPROMPT_PREPARING":
                    activity.sdPromptRes = R.string.sd_prompt_preparing_emmc;
                    break;
                case "SDPROMPT_ERROR_PLUG":
                    activity.sdPromptRes = R.string.sd_prompt_error_plug_emmc;
                    break;
                case "SDPROMPT_OUT":
                    activity.sdPromptRes = R.string.sd_prompt_out_emmc;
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
                case "SDPROMPT_FORMAT_FAILED":
                    activity.sdPromptRes = R.string.sd_prompt_format_failed_emmc;
                    break;
                case "SDPROMPT_FORMAT_ING":
                    activity.sdPromptRes = R.string.sd_prompt_format_ing_emmc;
                    break;
                case "SDPROMPT_BUTT":
                    activity.sdPromptRes = R.string.sd_prompt_butt_emmc;
                    break;
                // This case uses the plain SD protocol-error string, not an _emmc resource.
                case "SDPROMPT_PROTOCOL_ERROR":
                    activity.sdPromptRes = R.string.sd_prompt_protocol_error;
                    break;
                case "SDPROMPT_AVAILABLE":
                // SDPROMPT_AVAILABLE and any unknown key give -1. Example: "SDPROMPT_OUT" gives
                // sd_prompt_out_emmc, while "SDPROMPT_X" gives -1.
                default:
                    activity.sdPromptRes = -1;
                    break;
            }
        } else {
            activity.sdPromptRes = -1;
        }
        // obtainMessage takes a pooled Message already aimed at this handler.
        Message message = activity.handler.obtainMessage();
        message.what = 6;
        message.arg1 = activity.sdPromptRes;
        activity.handler.sendMessage(message);
        androidx.activity.LogLines.appendAndLog(new StringBuilder().append("onCreate mCamId = ").append(activity.camId)
                .append(", camchnl = ").append(activity.camChannel).append(", mRtspURL = "), activity.rtspUrl, "PreviewActivity");
    }
}
