package com.taldeza.dv.activitys.test;

import android.os.Message;

import androidx.activity.g_2;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.Utility;

/**
 * Maps eMMC storage prompt states to the _emmc strings and posts them as message 6, mirroring
 * PromptInfoThread.
 */
public final class EmmcPromptThread extends Thread {

    public final TestActivity activity;

    public EmmcPromptThread(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        // Unlike the SD query, this call takes no device IP.
        activity.emmcPromptInfo = Utility.mainLock.getStreamProtocol().getSerialNumber();
        g_2.c(android.support.v4.media.a_2.e("getEmmcPromptInfo() "), activity.emmcPromptInfo, "PreviewActivity");

        // A null reply or an unrecognised state yields -1, meaning no prompt.
        if (activity.emmcPromptInfo != null) {
            switch (activity.emmcPromptInfo) {
                case "SDPROMPT_AVAILABLE":
                    activity.promptResId = -1;
                    break;
                case "SDPROMPT_ERROR_PLUG":
                    activity.promptResId = R.string.sd_prompt_error_plug_emmc;
                    break;
                case "SDPROMPT_FORMAT_FAILED":
                    activity.promptResId = R.string.sd_prompt_format_failed_emmc;
                    break;
                case "SDPROMPT_SPEED_LOW":
                    activity.promptResId = R.string.sd_prompt_speed_low_emmc;
                    break;
                case "SDPROMPT_DAMAGED_CHANGE":
                    activity.promptResId = R.string.sd_prompt_damaged_change_emmc;
                    break;
                case "SDPROMPT_NEED_FORMAT":
                    activity.promptResId = R.string.sd_prompt_need_format_emmc;
                    break;
                case "SDPROMPT_PROTOCOL_ERROR":
                    activity.promptResId = R.string.sd_prompt_protocol_error;
                    break;
                case "SDPROMPT_BUTT":
                    activity.promptResId = R.string.sd_prompt_butt_emmc;
                    break;
                case "SDPROMPT_FORMAT_ING":
                    activity.promptResId = R.string.sd_prompt_format_ing_emmc;
                    break;
                case "SDPROMPT_PREPARING":
                    activity.promptResId = R.string.sd_prompt_preparing_emmc;
                    break;
                case "SDPROMPT_OUT":
                    activity.promptResId = R.string.sd_prompt_out_emmc;
                    break;
                default:
                    activity.promptResId = -1;
                    break;
            }
        } else {
            activity.promptResId = -1;
        }
        // This writes the same activity.promptResId field that PromptInfoThread writes. The value
        // reaches the handler through arg1.
        Message msg = activity.handler.obtainMessage();
        msg.what = 6;
        msg.arg1 = activity.promptResId;

        activity.handler.sendMessage(msg);
        g_2.c(new StringBuilder().append("onCreate mCamId = ").append(activity.camId).append(", camchnl = ")
                .append(activity.camChannel).append(", mRtspURL = "), activity.rtspUrl, "PreviewActivity");
    }
}
