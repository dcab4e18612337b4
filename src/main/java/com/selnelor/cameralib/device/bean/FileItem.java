/*
 * Holds one camera media file with paths on both sides. exists() checks only the two phone-side
 * paths, fileLocalPath and transcodePath, against the disk each time it is called. copy()
 * duplicates all fifteen fields into another instance, so one item can refresh another in place.
 * toString prints most fields for logging. No field is validated, and setters store exactly what
 * they receive.
 */
package com.selnelor.cameralib.device.bean;

import java.io.File;

/**
 * One media file on the camera: its device URL, local copy, thumbnail, GPS track and times.
 */
public class FileItem {
    private String fileName;
    private String fileHttpPath;
    private String fileLocalPath;
    private String thmPath;
    private String startTime;
    /**
     * No getter exposes this timestamp. It is written by its setter and carried along only by
     * copy(), unlike endTimeStamp, which has both accessors.
     */
    private long startTimeStamp;
    private String endTime;
    private long endTimeStamp;
    private int duration;
    private int fileSize;
    /**
     * This flag and transcodePath are independent fields. exists() tests transcodePath whenever it
     * is non-null, whatever needTranscoding holds.
     */
    private boolean needTranscoding;
    private String transcodePath;
    private String videoGpsFileName;
    private String videoGpsHttpPath;
    private String videoGpsLocalPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileHttpPath() {
        return fileHttpPath;
    }

    public void setFileHttpPath(String fileHttpPath) {
        this.fileHttpPath = fileHttpPath;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getThmPath() {
        return thmPath;
    }

    public void setThmPath(String thmPath) {
        this.thmPath = thmPath;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isNeedTranscoding() {
        return needTranscoding;
    }

    public void setNeedTranscoding(boolean needTranscoding) {
        this.needTranscoding = needTranscoding;
    }

    public String getTranscodePath() {
        return transcodePath;
    }

    public void setTranscodePath(String transcodePath) {
        this.transcodePath = transcodePath;
    }

    public String getVideoGpsFileName() {
        return videoGpsFileName;
    }

    public void setVideoGpsFileName(String videoGpsFileName) {
        this.videoGpsFileName = videoGpsFileName;
    }

    public String getVideoGpsHttpPath() {
        return videoGpsHttpPath;
    }

    public void setVideoGpsHttpPath(String videoGpsHttpPath) {
        this.videoGpsHttpPath = videoGpsHttpPath;
    }

    public String getVideoGpsLocalPath() {
        return videoGpsLocalPath;
    }

    public void setVideoGpsLocalPath(String videoGpsLocalPath) {
        this.videoGpsLocalPath = videoGpsLocalPath;
    }

    /** True when the file is already on the phone, as downloaded or as transcoded copy. */
    public boolean exists() {
        // Either copy on disk counts: a missing downloaded file with a present transcoded file
        // still gives true. Each null path is skipped before new File is built, because the File
        // constructor throws NullPointerException on null. With both paths null, the result is
        // false. Each call touches the file system, so the result can change between calls.
        return (fileLocalPath != null && new File(fileLocalPath).exists())
                || (transcodePath != null && new File(transcodePath).exists());
    }

    /** Copies every field of this item into {@code target}. */
    public void copy(FileItem target) {
        // Assigns references field by field, so target ends up sharing the same String objects.
        // target must not be null, or the first assignment throws NullPointerException. A field
        // added to the class keeps its old value in target unless a line is added here too.
        target.fileName = fileName;
        target.fileHttpPath = fileHttpPath;
        target.fileLocalPath = fileLocalPath;
        target.thmPath = thmPath;
        target.startTime = startTime;
        target.startTimeStamp = startTimeStamp;
        target.endTime = endTime;
        target.endTimeStamp = endTimeStamp;
        target.duration = duration;
        target.fileSize = fileSize;
        target.needTranscoding = needTranscoding;
        target.transcodePath = transcodePath;
        target.videoGpsFileName = videoGpsFileName;
        target.videoGpsHttpPath = videoGpsHttpPath;
        target.videoGpsLocalPath = videoGpsLocalPath;
    }

    @Override
    public String toString() {
        // Leaves out startTimeStamp, endTimeStamp and videoGpsFileName. Null fields print as
        // "null" through string concatenation.
        return "FileItem{fileName=" + fileName + ", fileHttpPath=" + fileHttpPath
                + ", fileLocalPath=" + fileLocalPath + ", thmPath=" + thmPath
                + ", startTime=" + startTime + ", endTime=" + endTime
                + ", duration=" + duration + ", fileSize=" + fileSize
                + ", needTranscoding=" + needTranscoding + ", transcodePath=" + transcodePath
                + ", videoGpsHttpPath=" + videoGpsHttpPath + ", videoGpsLocalPath=" + videoGpsLocalPath + "}";
    }
}
