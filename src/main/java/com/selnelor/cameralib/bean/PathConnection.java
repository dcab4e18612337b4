package com.selnelor.cameralib.bean;

import com.selnelor.cameralib.device.bean.FileItem;

/**
 * One row of the album list: a file (view type 0), a day title (1) or an empty placeholder (2),
 * with its path id, the time used for grouping and the selection state.
 */
public class PathConnection {
    private FileItem fileItem;
    private int nPathID;
    private int viewType;
    private long nameTime;
    private boolean bSelect;

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public int getnPathID() {
        return nPathID;
    }

    public void setnPathID(int nPathID) {
        this.nPathID = nPathID;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getNameTime() {
        return nameTime;
    }

    public void setNameTime(long nameTime) {
        this.nameTime = nameTime;
    }

    public boolean isbSelect() {
        return bSelect;
    }

    public void setbSelect(boolean bSelect) {
        this.bSelect = bSelect;
    }
}
