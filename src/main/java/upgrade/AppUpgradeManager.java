/*
 * Lazily made singleton that sends this app's package name to the update API, parses the JSON
 * reply into one shared VersionInfo and compares its version code with the installed one to report
 * a new or latest version. listener.onStart fires on the caller's thread before the request; the
 * other callbacks come from the HTTP observer. Two lookups pick an app market, by the phone's
 * brand or by a brand list inside the version description, and UpgradeConfirmListener later reads
 * useMarket and versionInfo.path.
 */
package upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.bean.MarketBean;
import com.selnelor.cameralib.utils.AppPrefs;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;
import com.selnelor.cameralib.utils.okhttp.exception.ApiException;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObservable;
import com.selnelor.cameralib.utils.okhttp.observer.HttpRxObserver;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.ConfirmDialog;
import io.reactivex.disposables.Disposable;

/**
 * Checks the app API (check-update, package = this app's package name) for a newer version of the
 * app. The reply holds version_code, version, app_desc, path and optionally size (bytes) and
 * update_time (epoch milliseconds).
 */
public final class AppUpgradeManager {
    private static final String TAG = "AppUpgradeManager";
    private static AppUpgradeManager instance;

    /**
     * One object reused by every check and read by RedBotManager and UpgradeConfirmListener; its
     * fields are assigned one at a time.
     */
    public final VersionInfo versionInfo = new VersionInfo();
    public ConfirmDialog upgradeDialog;
    /**
     * When true and a market is passed, UpgradeConfirmListener opens the market page instead of
     * path; this class never sets it.
     */
    public boolean useMarket;

    public static final class VersionInfo {
        public int versionCode;
        public String versionName;
        public String description;
        public String path;
        public long packageSize;
        public long updateTime;
    }

    public static synchronized AppUpgradeManager getInstance() {
        if (instance == null) {
            instance = new AppUpgradeManager();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public static int getLocalVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void checkUpgrade(final Activity activity, final UpgradeListener listener) {
        final Context context = activity.getApplicationContext();
        HashMap<String, Object> params = new HashMap<>();
        params.put("package", context.getPackageName());
        // Called before subscribing, so it always precedes the result callbacks.
        listener.onStart();
        HttpRxObservable.getObservable(ApiUtils.getApi().updateApp(params)).subscribe(new HttpRxObserver() {
            @Override
            public void onStart(Disposable disposable) {
                g_2.l(TAG, "开始请求...");
            }

            @Override
            public void onSuccess(Object response) {
                g_2.l(TAG, "onSuccess response:" + response);
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // getInt and getString throw when version_code, version, app_desc or path is
                    // missing, which is reported as onError; size and update_time use optLong, so
                    // a missing one becomes 0.
                    versionInfo.versionCode = json.getInt("version_code");
                    versionInfo.versionName = json.getString("version");
                    versionInfo.description = json.getString("app_desc");
                    versionInfo.path = json.getString("path");
                    versionInfo.packageSize = json.optLong("size");
                    versionInfo.updateTime = json.optLong("update_time");
                } catch (JSONException e) {
                    g_2.n(TAG, "bad reply " + e);
                    listener.onError();
                    return;
                }
                // Only a strictly higher server code is new: installed 41 with server 42 gives
                // onNewVersion, while 42 with 42, or with 40, gives onLatestVersion.
                if (getLocalVersionCode(context) < versionInfo.versionCode) {
                    listener.onNewVersion();
                } else {
                    listener.onLatestVersion();
                }
            }

            @Override
            public void onError(ApiException e) {
                g_2.n(TAG, "ApiException " + e);
                // 1011: the server has nothing newer.
                if (e.getCode() == 1011) {
                    listener.onLatestVersion();
                } else {
                    // Every other API failure goes to the single onError callback.
                    listener.onError();
                }
            }
        });
    }

    /** The known market of this phone's own brand, or null. */
    public MarketBean getBuiltInMarket(Activity activity) {
        // Upper-cased with the default locale and compared exactly, so a brand "abc" matches only
        // a market named "ABC"; markets are scanned in list order and the first match wins.
        String brand = Build.BRAND.toUpperCase();
        for (MarketBean market : AppPrefs.getInstance().marketInfos) {
            if (brand.equals(market.getMarketName())) {
                return market;
            }
        }
        return null;
    }

    /** The first known market among the brands of "brand=...endbrand" in the description, or null. */
    public MarketBean getRemoteMarket(String description, Activity activity) {
        if (description == null || !description.contains("brand=") || !description.contains("endbrand")) {
            return null;
        }
        // Takes the text between the first "brand=" and the first "endbrand" and splits on commas,
        // e.g. "see brand=ABC,XYZendbrand" gives ABC and XYZ; names are not trimmed or
        // upper-cased, so " XYZ" would not match.
        String[] brands = description.substring(description.indexOf("brand=") + 6, description.indexOf("endbrand")).split(",");
        // Markets form the outer loop, so list order decides: with brands ABC,XYZ and markets
        // listed XYZ then ABC, the XYZ market is returned.
        for (MarketBean market : AppPrefs.getInstance().marketInfos) {
            for (String brand : brands) {
                if (brand.equals(market.getMarketName())) {
                    return market;
                }
            }
        }
        return null;
    }
}
