/*
 * Carries the connected camera's firmware and model identity as five independent fields set one at
 * a time. Nothing is validated or required: unset Strings stay null and versionCode stays 0 until
 * their setters run. toString joins all five for logging, printing any null field as "null".
 */
package com.selnelor.cameralib.device.bean;

/** Identity of the connected camera: firmware package, version and model. */
public class DeviceAttr {
    private String versionPackageName;
    private int versionCode;
    private String versionName;
    private String model;
    private String product;

    public String getVersionPackageName() {
        return versionPackageName;
    }

    public void setVersionPackageName(String versionPackageName) {
        this.versionPackageName = versionPackageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "DeviceAttr{versionPackageName=" + versionPackageName + ", versionCode=" + versionCode
                + ", versionName=" + versionName + ", model=" + model + ", product=" + product + "}";
    }
}
