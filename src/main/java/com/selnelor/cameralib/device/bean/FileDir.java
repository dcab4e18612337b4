/*
 * Plain holder for one album folder. dirName and dirNoteName have both getters and setters, while
 * downloadDirName, num and selected are only written through their setters and never read back
 * within this class.
 */
package com.selnelor.cameralib.device.bean;

/** A folder of the camera's album (a file-type tab, a storage or a camera channel). */
public class FileDir {
    private String dirName;
    private String dirNoteName;
    private String downloadDirName;
    private int num;
    private boolean selected;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDirNoteName() {
        return dirNoteName;
    }

    public void setDirNoteName(String dirNoteName) {
        this.dirNoteName = dirNoteName;
    }

    public void setDownloadDirName(String downloadDirName) {
        this.downloadDirName = downloadDirName;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
