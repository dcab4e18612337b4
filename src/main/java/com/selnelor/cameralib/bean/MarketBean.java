package com.selnelor.cameralib.bean;

/** An app market the upgrade dialog can send the user to, matched by its name. */
public class MarketBean {
    private String marketName;

    public String getMarketName() {
        return marketName;
    }
}
