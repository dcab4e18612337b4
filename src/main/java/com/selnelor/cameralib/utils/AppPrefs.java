package com.selnelor.cameralib.utils;

import com.selnelor.cameralib.bean.MarketBean;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values kept for the process: the app markets known on this phone, which the app-upgrade
 * dialog matches against the brands named by the server.
 */
public final class AppPrefs {
    private static AppPrefs instance;

    public final List<MarketBean> marketInfos = new ArrayList<>();

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }
}
