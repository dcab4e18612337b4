package com.selnelor.cameralib.device.bean;

/** One live-preview stream the camera offers: its RTSP address and a label. */
public class PreviewToggleInfo {
    private String rtsp;
    private String desc;

    public String getRtsp() {
        return rtsp;
    }

    public void setRtsp(String rtsp) {
        this.rtsp = rtsp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
