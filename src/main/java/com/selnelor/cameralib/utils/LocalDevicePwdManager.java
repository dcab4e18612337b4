/*
 * Keeps device name and password pairs as DevInfo objects in one static list, persisted as JSON
 * under "local_device_list_pwd" through CameraUtils. Each method reloads that list before
 * searching it, and savePassword and removeDevice write it back afterwards. Names match with
 * double quotes removed on both sides, though each name is stored as given. getInstance must run
 * first, since only it creates the Gson instance.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.google.gson.reflect.TypeToken;
import com.selnelor.cameralib.bean.DevInfo;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class LocalDevicePwdManager {

    public static LocalDevicePwdManager instance;
    public static List<DevInfo> devList;
    public static Gson gson;

    public static LocalDevicePwdManager getInstance() {
        if (instance == null) {
            instance = new LocalDevicePwdManager();
            gson = new GsonBuilder().create();
        }

        return instance;
    }

    public final void savePassword(String name, String pwd, Context context) {
        g_2.l("LocalDevicePwdManager", " 添加密码 " + name);
        if (name == null) {
            return;
        }
        DevInfo devInfo = new DevInfo();
        devInfo.setName(name);
        devInfo.setPwd(pwd);
        loadDevList(context);
        g_2.l("LocalDevicePwdManager", " devList.size " + devList.size());
        for (int i = 0; i < devList.size(); i++) {

            g_2.l("LocalDevicePwdManager", " devList.getName " + devList.get(i).getName());
            if (devInfo.getName().replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                //匹配上啦
                devList.get(i).setPwd(pwd);
                saveDevList(context);
                return;
            }
        }
        //没匹配上啊～
        devList.clear();
        devList.add(devInfo);
        saveDevList(context);

    }

    public final List<DevInfo> loadDevList(Context context) {
        String passwords = (String) CameraUtils.get(context, "local_device_list_pwd", "");
        // Only the length is logged, the stored list holds passwords
        g_2.l("LocalDevicePwdManager", " 取 " + (passwords == null ? 0 : passwords.length()));
        // With nothing stored, the list already in memory is kept; a parse result of null becomes
        // an empty list below.
        if (!TextUtils.isEmpty(passwords)) {
            // 取
            devList = gson.fromJson(passwords, new TypeToken<List<DevInfo>>() {
            }.getType());
        }
        if (devList == null) {
            devList = new ArrayList<>();
        }
        return devList;
    }

    public final void removeDevice(Context context, String ssid) {
        loadDevList(context);

        // Only the first match is removed, and the list is saved even when nothing matched.
        for (int i = 0; i < devList.size(); i++) {

            if (ssid.replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                //匹配上啦
                devList.remove(i);
                break;
            }
        }
        saveDevList(context);

    }

    public final String getPassword(Context context, String name) {
        loadDevList(context);

        for (int i = 0; i < devList.size(); i++) {

            // A name of "\"Cam1\"" finds an entry stored as "Cam1"; name must not be null.
            if (name.replace("\"", "").equals(devList.get(i).getName().replace("\"", ""))) {
                //匹配上啦
                return devList.get(i).getPwd();
            }
        }
        //没匹配上啊～

        return context.getString(R.string.defult_pwd);

    }

    public final void saveDevList(Context context) {
        String devsListJson = gson.toJson(devList, new TypeToken<List<DevInfo>>() {
        }.getType());
        // Only the entry count is logged, the JSON holds passwords
        g_2.l("LocalDevicePwdManager", " 存 " + devList.size());
        CameraUtils.put(context, "local_device_list_pwd", devsListJson);
    }

}
