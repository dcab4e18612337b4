/*
 * Receives results from FileUtils.downloadFile for each device log started by downloadDeviceLog:
 * failure messages arrive through onItemChanged and completion messages through onPathChanged,
 * while scroll events are ignored.
 */
package app.belbefen;

import androidx.fragment.app.SettingItemsAndLog;

import app.cydatec.FileListCallback;

import com.bumptech.glide.manager.g_2;

public final class LogDownloadCallback implements FileListCallback
{
    @Override
    public final void onScroll(float v, float v1)
    {

    }

    @Override
    public final void onItemChanged(int i, String s)
    {
        g_2.n("BelbeFenProtocol", "设备日志下载失败 " + s);
    }

    @Override
    public final void onPathChanged(String message)
    {
        SettingItemsAndLog.logConcat("设备日志下载完成 ", message, "BelbeFenProtocol");
    }
}
