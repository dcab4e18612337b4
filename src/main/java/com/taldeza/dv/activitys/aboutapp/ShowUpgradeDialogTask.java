/*
 * Runs on the UI thread when an upgrade check reports a new version, and shows AppUpgradeManager's
 * confirm dialog. The dialog is built only on the first run and cached on the manager, so later
 * runs show the cached one without rebuilding its text or market choice. Building it parses the
 * server description for a desc section and a comma-separated brand list. It then picks an app
 * market, sets the manager's useMarket flag, and attaches an UpgradeConfirmListener carrying that
 * market.
 */
package com.taldeza.dv.activitys.aboutapp;

import android.os.Build;

import androidx.activity.ProtocolAndWifiStrings;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.bean.MarketBean;
import com.selnelor.cameralib.utils.AppPrefs;

import java.util.List;

import dialog.ConfirmDialog;
import upgrade.AppUpgradeManager;
import upgrade.UpgradeConfirmListener;
import time.TimeUtil;

public final class ShowUpgradeDialogTask implements Runnable {
    public final AboutAppActivity.UpgradeClickListener.UpgradeStateListener listener;

    public ShowUpgradeDialogTask(AboutAppActivity.UpgradeClickListener.UpgradeStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AppUpgradeManager upgradeManager = AppUpgradeManager.getInstance();
        AboutAppActivity activity = listener.getActivity();
        if (upgradeManager.upgradeDialog == null) {
            String title = activity.getString(R.string.new_version_found);
            //1：根据服务器的更新描述信息截取字段
            String mark = upgradeManager.versionInfo.description;
            String desc = mark;
            // The description may embed "desc=...enddesc" and "brand=...endbrand". For example,
            // "desc=Fixes enddesc brand=A,Bendbrand" gives a desc of "Fixes " and a brand list of
            // "A,B". Without both "desc=" and "enddesc", the whole description is used.
            if (mark.contains("desc=") && mark.contains("enddesc")) {
                desc = mark.substring(mark.indexOf("desc=") + 5, mark.indexOf("enddesc"));
            }
            String remoteMarket = null;

            if (mark.contains("brand=") && mark.contains("endbrand")) {
                remoteMarket = mark.substring(mark.indexOf("brand=") + 6, mark.indexOf("endbrand"));
            }
            //2：比较手机的品牌名称是否与执行的品牌相同
            boolean isSameBrand = false;
            if (remoteMarket != null) {
                // Build.BRAND is upper-cased and matched as a substring of the raw brand text,
                // e.g. a brand "abc" matches "ABC,XYZ" and also "XABC"; the remote text is not
                // case-folded. Without a brand section isSameBrand stays false.
                if (remoteMarket.contains(Build.BRAND.toUpperCase())) {
                    isSameBrand = true;
                } else {
                    isSameBrand = false;
                }
            }

            //3：获取服务器返回的第三方应用市场的名字
            String tmpBrad = null;
            MarketBean marketBean = null;
            if (mark.contains("brand=") && mark.contains("endbrand")) {
                tmpBrad = mark.substring(mark.indexOf("brand=") + 6, mark.indexOf("endbrand"));
            }
            if (tmpBrad != null) {
                // Entries are not trimmed, so "A, B" yields " B", which cannot equal a market
                // named "B".
                String[] strList = tmpBrad.split(",");
                g_2.l("AppUpgradeManager", "准备遍历第三方应用市场 brand " + tmpBrad);
                List<MarketBean> marketBeanList = AppPrefs.getInstance().marketInfos;
                boolean isExisted = false;
                //4：遍历服务器上获取的第三方名称和本地获取的市场名称是否相同，若相同则记录该 marketBean实例。
                for (MarketBean tmpMarketBean : marketBeanList) {
                    for (String tmpBrand : strList) {
                        if (tmpMarketBean.getMarketName().equals(tmpBrand)) {
                            isExisted = true;
                            marketBean = tmpMarketBean;
                            break;
                        }
                    }
                    if (isExisted) {
                        break;
                    }
                }
            }
            //5:服务器上是否有第三方应用市场
            boolean hasOtherMarket = false;
            if (marketBean != null) {
                hasOtherMarket = true;
            }
            boolean hasRemoteMarket = upgradeManager.getRemoteMarket(mark, activity) != null;
            boolean hasBuildInMarket = upgradeManager.getBuiltInMarket(activity) != null;

            // The built-in market comes first when the phone's brand is listed. Otherwise the
            // remote market is used when a listed brand matched a stored market and
            // getRemoteMarket finds one. Failing both, no market is used and useMarket is false.
            // The market handed to the listener is fetched again from the manager, not taken from
            // the loop's match.
            if (isSameBrand && hasBuildInMarket) {
                g_2.l("AppUpgradeManager", "官方应用市场上线并安装了");
                upgradeManager.useMarket = true;
                marketBean = upgradeManager.getBuiltInMarket(activity);
            } else if (hasOtherMarket && hasRemoteMarket) {
                g_2.l("AppUpgradeManager", "第三方应用市场上线并安装了");
                upgradeManager.useMarket = true;
                marketBean = upgradeManager.getRemoteMarket(mark, activity);
            } else {
                g_2.l("AppUpgradeManager", "应用市场未找到");
                upgradeManager.useMarket = false;
                marketBean = null;
            }
            // Package size is divided by 1024 twice with integer division, so 5,767,168 becomes 5
            // and anything under 1,048,576 shows as 0M.
            String message = ProtocolAndWifiStrings.appendTwoToString(android.support.v4.media.LogMessages.startMessage("\n").append(activity.getString(R.string.version)).append(upgradeManager.versionInfo.versionName)
                    .append("\n")
                    .append(activity.getString(R.string.package_size))
                    .append(upgradeManager.versionInfo.packageSize / 1024 / 1024)
                    .append("M\n")
                    .append(activity.getString(R.string.update_time))
                    .append(TimeUtil.formatTime(upgradeManager.versionInfo.updateTime, null))
                    .append("\n\n")
                    .append(activity.getString(R.string.update_desc))
                    .append("\n"), desc, "\n\n");
            upgradeManager.upgradeDialog = ConfirmDialog.newInstance(title, message, activity.getString(R.string.cancel),
                    activity.getString(R.string.update_immediately));
            final MarketBean finalMarketBean = marketBean;
            // finalMarketBean is null here when the else branch above chose no market.
            upgradeManager.upgradeDialog.confirmListener = new UpgradeConfirmListener(upgradeManager, finalMarketBean, activity);
        }
        // Shown on every run, whether the dialog was just built or cached from an earlier one.
        upgradeManager.upgradeDialog.show(activity.getFragmentManager(), null);
    }

}
