/*
 * Checks the two saved-camera stores, LocalDevicePwdManager for per-camera passwords and
 * LocalDeviceFilterManager for filtered names. Both are expected to treat a quoted SSID and its
 * bare form as one entry. Each test clears the static lists before reading back, so the assertions
 * see what was stored.
 */
package com.selnelor.cameralib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taldeza.dv.aigz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-camera stores the home and scan screens keep their Wi-Fi passwords and filters in. */
@RunWith(RobolectricTestRunner.class)
public class SavedDeviceStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both stores keep their lists in static fields that outlive a test, so they are nulled to
        // keep one test's entries out of the next.
        LocalDevicePwdManager.devList = null;
        LocalDeviceFilterManager.filterList = null;
    }

    @Test
    public void passwordIsKeptPerCameraAndSurvivesReload() {
        LocalDevicePwdManager store = LocalDevicePwdManager.getInstance();
        // The quoted and bare forms of one SSID are saved in turn; the later password must replace
        // the earlier one, leaving a single entry.
        store.savePassword("\"CarDV_A1\"", "12345678", context);
        store.savePassword("CarDV_A1", "87654321", context);

        LocalDevicePwdManager.devList = null;
        assertEquals("87654321", store.getPassword(context, "CarDV_A1"));
        assertEquals(1, store.loadDevList(context).size());
    }

    @Test
    public void unknownOrRemovedCameraGetsTheDefaultPassword() {
        LocalDevicePwdManager store = LocalDevicePwdManager.getInstance();
        store.savePassword("CarDV_B2", "abcdefgh", context);
        // Removal is given the quoted form of a name saved bare, so this also checks that removal
        // ignores the quotes.
        store.removeDevice(context, "\"CarDV_B2\"");

        String fallback = context.getString(R.string.defult_pwd);
        assertEquals(fallback, store.getPassword(context, "CarDV_B2"));
        assertEquals(fallback, store.getPassword(context, "Other"));
    }

    @Test
    public void filteredNamesMatchWithOrWithoutQuotes() {
        LocalDeviceFilterManager filters = LocalDeviceFilterManager.getInstance();
        filters.addFilterDevice("\"CarDV_C3\"", context);
        filters.addFilterDevice("CarDV_C3", context);

        LocalDeviceFilterManager.filterList = null;
        assertTrue(filters.isFiltered("CarDV_C3", context));
        assertFalse(filters.isFiltered("CarDV_D4", context));
        assertEquals(1, filters.loadFilterList(context).size());
    }
}
