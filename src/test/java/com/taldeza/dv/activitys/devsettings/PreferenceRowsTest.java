/*
 * Checks how the cameralib preference rows behave on the two settings screens: a HiListPreference
 * on the app settings screen storing a pick, the red dot on the about-device HiPreference, and a
 * list row's tips and summary as the list adapter renders them. Rows are tapped through
 * SettingsTestBase, which clicks the matching ListView item and then runs the main looper so
 * dialogs and handlers are in place before each assertion.
 */
package com.taldeza.dv.activitys.devsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelor.cameralib.ui.HiListPreference;
import com.selnelor.cameralib.ui.HiPreference;
import com.taldeza.dv.activitys.appsettings.AppPreferActivity;
import com.taldeza.dv.aigz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.PreferenceUtil;
import standin.DashcamState;

/** The preference row widgets as the two settings screens use them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRowsTest extends SettingsTestBase {

    @Test
    public void listRowPickWithoutARejectingListenerIsStored() {
        AppPreferActivity app = Robolectric.buildActivity(AppPreferActivity.class).setup().get();
        idle();
        // The app settings screen is built here without openSettings, so its PreferenceFragment is
        // found at android.R.id.content and passed to tapRow explicitly.
        PreferenceFragment prefs = (PreferenceFragment) app.getFragmentManager().findFragmentById(android.R.id.content);
        HiListPreference size = (HiListPreference) prefs.findPreference("download_video");
        tapRow(prefs, "download_video");
        // Second line of the dialog: entry value [1] must become the row's value and the
        // default-preferences string under its key, and entry [1] its summary.
        pick(1);

        String picked = size.getEntryValues()[1].toString();
        assertEquals(picked, size.getValue());
        assertEquals(size.getEntries()[1], size.getSummary());
        assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(app).getString("download_video", null));
    }

    @Test
    public void aboutRowShowsTheRedDotUntilTapped() {
        // Marks the upgrade prompt as shown before the screen opens, so the about row starts with
        // its dot.
        PreferenceUtil.setUpgradePrompted(org.robolectric.RuntimeEnvironment.getApplication(), true);
        openSettings(DashcamState.EEASYTECH);
        HiPreference about = (HiPreference) row("Camera.Menu.DevInfo.*");
        assertTrue(about.redDotVisible);

        tapRow("Camera.Menu.DevInfo.*");
        assertFalse(about.redDotVisible);
        // The default is TRUE, so reading false proves the tap wrote the flag.
        assertFalse((Boolean) PreferenceUtil.get(activity, "redbot_about_dev", Boolean.TRUE));
    }

    @Test
    public void listRowShowsItsTipsInTheRowLayout() {
        openSettings(DashcamState.MSTART);
        HiListPreference parking = (HiListPreference) row("Camera.Menu.ParkingMonitor");
        // Tips live in the rendered row, so the test finds the parking row's position in the
        // adapter and builds that view.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are the Preference objects themselves, so identity finds the row.
            if (list.getAdapter().getItem(i) == parking) {
                View view = list.getAdapter().getView(i, null, list);
                TextView tips = view.findViewById(R.id.tips);
                assertEquals(View.VISIBLE, tips.getVisibility());
                assertEquals(text(R.string.tips_fuse_box_power), tips.getText().toString());
                assertEquals("Off", ((TextView) view.findViewById(android.R.id.summary)).getText().toString());
                return;
            }
        }
        // Reached only when no adapter item is the parking row.
        throw new AssertionError("no parking row");
    }
}
