/*
 * Keeps a persisted list of device names to filter, held in one static list shared by every
 * caller. Each method reloads the list from the JSON string that CameraUtils stores under
 * "local_device_list_filter", then adds or looks up a name, and adding writes the list back. Names
 * are compared with double quotes removed, so "\"Cam1\"" and "Cam1" are the same entry.
 * getInstance must run first, since only it creates the Gson instance.
 */
package com.selnelor.cameralib.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class LocalDeviceFilterManager {

    public static LocalDeviceFilterManager instance;
    public static List<String> filterList;
    public static Gson gson;

    public static LocalDeviceFilterManager getInstance() {
        if (instance == null) {
            instance = new LocalDeviceFilterManager();
            gson = new GsonBuilder().create();
        }

        return instance;
    }

    public final void addFilterDevice(String name, Context context) {
        SettingItemsAndLog.logConcat(" 添加过滤设备 ", name, "LocalDevicePwdManager");
        if (name == null) {
            return;
        }
        loadFilterList(context);
        g_2.l("LocalDevicePwdManager", " devList.size " + filterList.size());
        for (int i = 0; i < filterList.size(); i++) {

            g_2.l("LocalDevicePwdManager", " devList.getName " + filterList.get(i));
            // A match means the name is already listed, so the list is saved back unchanged.
            if (name.replace("\"", "").equals(filterList.get(i).replace("\"", ""))) {
                //匹配上啦
                saveFilterList(context);
                return;
            }
        }
        //没匹配上啊～
        filterList.add(name.replace("\"", ""));
        saveFilterList(context);

    }

    public final List<String> loadFilterList(Context context) {
        String filters = (String) CameraUtils.get(context, "local_device_list_filter", "");
        g_2.l("LocalDevicePwdManager", " 取 " + filters);
        // With nothing stored, the list already in memory is kept, not reset.
        if (!TextUtils.isEmpty(filters)) {
            // 取
            filterList = gson.fromJson(filters, new TypeToken<List<String>>() {
            }.getType());
        }
        // Covers the first load with nothing stored, and JSON that parses to null.
        if (filterList == null) {
            filterList = new ArrayList<>();
        }
        return filterList;
    }

    public final boolean isFiltered(String ssid, Context context) {
        loadFilterList(context);
        for (int i = 0; i < filterList.size(); i++) {
            g_2.l("LocalDevicePwdManager",
                    "比较 filterList.get(i) " + filterList.get(i) + " ssid " + ssid);
            // ssid must not be null, as replace is called on it directly.
            if (ssid.replace("\"", "").equals(filterList.get(i).replace("\"", ""))) {
                //匹配上啦
                return true;
            }
        }
        //没匹配上啊～
        return false;

    }

    public final void saveFilterList(Context context) {
        String filterJson = gson.toJson(filterList, new TypeToken<List<String>>() {
        }.getType());
        g_2.l("LocalDevicePwdManager", " 存 " + filterJson);
        CameraUtils.put(context, "local_device_list_filter", filterJson);
    }

}
