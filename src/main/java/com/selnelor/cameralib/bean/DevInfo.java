package com.selnelor.cameralib.bean;

/**
 * A camera Wi-Fi the phone knows: SSID and password, and whether the password is shown in clear.
 * Stored as JSON by LocalDevicePwdManager, so the field names are the stored keys.
 */
public class DevInfo {
    private String name;
    private String pwd;
    private boolean pwdIsDisplay;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isPwdIsDisplay() {
        return pwdIsDisplay;
    }

    public void setPwdIsDisplay(boolean pwdIsDisplay) {
        this.pwdIsDisplay = pwdIsDisplay;
    }
}
