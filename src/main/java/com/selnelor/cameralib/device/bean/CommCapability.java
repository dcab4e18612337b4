/*
 * Describes one settings row as plain mutable fields: the device key with its current value, the
 * option arrays the row can offer, boolean flags for the listeners and display choices of the row,
 * and the title and text of an optional dialog. Every setter simply stores what it is given, with
 * no checks and no link between fields. So the code that fills the object decides how value
 * relates to entryValues. toString prints the identifying subset for logging.
 */
package com.selnelor.cameralib.device.bean;

import java.util.Arrays;

/**
 * One camera setting as shown in the settings list: its device key, title, current value and
 * options, and how the row reacts (click action, change listener, confirm dialog).
 */
public class CommCapability {
    private String key;
    private String title;
    private int type;
    /**
     * Like every boolean field in this class, this starts false as a Java default and stays false
     * until its setter is called, so a row built without setting it keeps false.
     */
    private boolean setOnClickListener;
    private boolean setChangeListener;
    /**
     * The arrays are kept by reference. setEntries stores the caller's array and getEntries
     * returns that same array, so editing it in place after setting also changes this object.
     */
    private String[] entries;
    private String[] entryValues;
    private String value;
    private String noteValue;
    private String summary;
    private int actionType;
    private String dialogTitle;
    private String dialogContent;
    private boolean groupBottom;
    private boolean hideValue;
    private boolean showProgressDialog;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSetOnClickListener() {
        return setOnClickListener;
    }

    public void setSetOnClickListener(boolean setOnClickListener) {
        this.setOnClickListener = setOnClickListener;
    }

    public boolean isSetChangeListener() {
        return setChangeListener;
    }

    public void setSetChangeListener(boolean setChangeListener) {
        this.setChangeListener = setChangeListener;
    }

    public String[] getEntries() {
        return entries;
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
    }

    public String[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(String[] entryValues) {
        this.entryValues = entryValues;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNoteValue() {
        return noteValue;
    }

    public void setNoteValue(String noteValue) {
        this.noteValue = noteValue;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public void setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
    }

    public boolean isGroupBottom() {
        return groupBottom;
    }

    public void setGroupBottom(boolean groupBottom) {
        this.groupBottom = groupBottom;
    }

    public boolean isHideValue() {
        return hideValue;
    }

    public void setHideValue(boolean hideValue) {
        this.hideValue = hideValue;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    public String toString() {
        // Only key, title, type, value, noteValue, both arrays and actionType are printed.
        // Arrays.toString prints a null array as "null" and otherwise lists its items, e.g.
        // {"0","1"} prints as [0, 1].
        return "CommCapability{key=" + key + ", title=" + title + ", type=" + type
                + ", value=" + value + ", noteValue=" + noteValue
                + ", entries=" + Arrays.toString(entries) + ", entryValues=" + Arrays.toString(entryValues)
                + ", actionType=" + actionType + "}";
    }
}
