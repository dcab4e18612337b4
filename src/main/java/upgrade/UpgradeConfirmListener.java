/*
 * Click handler that opens one ACTION_VIEW intent, choosing the link from the manager's useMarket
 * flag and whether a market was given; the market object only gates that choice, none of its
 * fields enter the link.
 */
package upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.bean.MarketBean;

/**
 * "Update now" in the app-upgrade dialog: opens the app's page in the chosen market, or else the
 * package's download address from the server.
 */
public final class UpgradeConfirmListener implements View.OnClickListener {
    public final AppUpgradeManager manager;
    public final MarketBean market;
    public final Activity activity;

    public UpgradeConfirmListener(AppUpgradeManager manager, MarketBean market, Activity activity) {
        this.manager = manager;
        this.market = market;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A market details URI for this app's package needs both useMarket and a non-null market;
        // otherwise the path from the last successful parse is used.
        Uri uri = manager.useMarket && market != null
                ? Uri.parse("market://details?id=" + activity.getPackageName())
                : Uri.parse(manager.versionInfo.path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Lets the viewer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the link, the click only logs and the user sees nothing.
            g_2.n("AppUpgradeManager", "no app for " + uri);
        }
    }
}
