package com.selnelor.cameralib.device.bean;

/**
 * SD card (or eMMC) state of the camera. sdState: 0 ok, 1 full, 2 absent, 3 error / needs format,
 * 6 formatting. Space values are in MB; -1 means unknown.
 */
public class SdInfo {
    private int sdState;
    private int sdtotalspace;
    private int sdfreespace;
    private int partitionnum;

    public int getSdState() {
        return sdState;
    }

    public void setSdState(int sdState) {
        this.sdState = sdState;
    }

    public int getSdtotalspace() {
        return sdtotalspace;
    }

    public void setSdtotalspace(int sdtotalspace) {
        this.sdtotalspace = sdtotalspace;
    }

    public int getSdfreespace() {
        return sdfreespace;
    }

    public void setSdfreespace(int sdfreespace) {
        this.sdfreespace = sdfreespace;
    }

    public void setPartitionnum(int partitionnum) {
        this.partitionnum = partitionnum;
    }

    public void clear() {
        sdState = 0;
        sdtotalspace = 0;
        sdfreespace = 0;
        partitionnum = 0;
    }

    /** Copies this state into {@code target}. */
    public void copy(SdInfo target) {
        target.sdState = sdState;
        target.sdtotalspace = sdtotalspace;
        target.sdfreespace = sdfreespace;
        target.partitionnum = partitionnum;
    }

    @Override
    public String toString() {
        return "SdInfo{sdState=" + sdState + ", sdtotalspace=" + sdtotalspace
                + ", sdfreespace=" + sdfreespace + ", partitionnum=" + partitionnum + "}";
    }
}
