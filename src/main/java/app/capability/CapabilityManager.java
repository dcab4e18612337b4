/*
 * Turns a device-reported JSON settings description into an ordered list of CommCapability entries
 * and lets callers look entries up by key. xmlToList reads the "info" array of the first array
 * element and builds one entry per setting, with display labels and string index values. It then
 * appends four fixed action entries. Each entry passes through configureCapability, which adds an
 * action type, dialog text, summary or grouping flag by key. Labels and titles are localized only
 * when CameraUtils.getLanguageMode returns 0, and getCapability returns null until xmlToList has
 * run once with non-null input.
 */
package app.capability;

import android.content.Context;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;

import device.Styleables;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its list in xmlToList and serves lookups from it in getCapability; configureCapability is
 * public and can also be applied to an entry built elsewhere.
 */
public final class CapabilityManager {
    /**
     * Null until the first xmlToList call with non-null input; after that the same ArrayList
     * instance is cleared and refilled in place, so any caller holding it sees its contents
     * replaced.
     */
    public ArrayList<CommCapability> capabilities;
    public Context context;
    /**
     * Holds the last array passed to xmlToList, stored before the null check, so a null call sets
     * it to null while the existing list stays as it was.
     */
    public JSONArray itemXml = null;

    /**
     * The context is kept for string resources, CameraUtils.getLanguageMode and the key-specific
     * texts in configureCapability; no list is built here.
     */
    public CapabilityManager(Context context) {
        this.context = context;
    }

    /**
     * Scans in list order and returns the first entry whose key equals str. If the device reports
     * a key that a fixed entry also uses, such as "reset_to_default", the device entry is found
     * because it was added earlier. Returns null when no list has been built or no key matches.
     */
    public final CommCapability getCapability(String str) {
        if (this.capabilities == null) {
            return null;
        }
        for (CommCapability commCapability : this.capabilities) {
            if (commCapability.getKey().equals(str)) {
                return commCapability;
            }
        }
        return null;
    }

    /**
     * Expects itemXml[0] to hold an "info" array whose objects each have "name", "items" and
     * "index". For example, {name: "mic", items: ["on","off"], index: [1,0]} yields key "mic",
     * entries "on","off" (or their localized labels in mode 0) and entry values "1","0".
     */
    public final void xmlToList(JSONArray itemXml) {
        this.itemXml = itemXml;
        // A null array returns early without clearing, so any previous list stays in place.
        if (this.itemXml == null) {
            g_2.n("EeasytechCapabilityManager", "xmlToList setItemXml == null");
            return;
        }
        if (this.capabilities == null) {
            this.capabilities = new ArrayList<>();
        }
        // Because the list is cleared first, a parse that fails part way leaves only the entries
        // added before the failure.
        this.capabilities.clear();
        try {
            // The itemXml[0].info path is re-read on each pass; an empty outer array or a missing
            // "info" key throws JSONException, which the catch below handles, leaving the list
            // empty.
            for (int i = 0; i < itemXml.getJSONObject(0).getJSONArray("info").length(); i++) {
                JSONObject info = itemXml.getJSONObject(0).getJSONArray("info").getJSONObject(i);
                String id = info.getString("name");
                // Empty names, "switchcam" and "rec" get no entry; any other name serves as both
                // the key and the default title.
                if (!id.equals("") && !id.equals("switchcam") && !id.equals("rec")) {
                    String title = info.getString("name");
                    JSONArray items = info.getJSONArray("items");
                    JSONArray index = info.getJSONArray("index");
                    // Both arrays are filled inside the loop over items, so index needs at least
                    // as many elements as items. If it has fewer, index.getInt throws
                    // JSONException and parsing stops; if it has more, the extra slots of strArr2
                    // stay null.
                    String[] strArr = new String[items.length()];
                    String[] strArr2 = new String[index.length()];
                    for (int i2 = 0; i2 < items.length(); i2++) {
                        // In mode 0 the raw item values are replaced by localized labels
                        if (CameraUtils.getLanguageMode(context).intValue() == 0) {
                            String str = (String) items.getString(i2);
                            // Matching is case-sensitive, and strings without a case are kept as
                            // the device sent them; for example "5MIN" is localized but "5min" is
                            // not.
                            switch (str) {
                                case "back":
                                    str = context.getString(R.string.set_item_back);
                                    break;
                                case "front":
                                    str = context.getString(R.string.front);
                                    break;
                                case "normrec":
                                    str = context.getString(R.string.normrec);
                                    break;
                                case "timelapse":
                                    str = context.getString(R.string.timelapse);
                                    break;
                                case "1MIN":
                                    str = context.getString(R.string.mstart_entrie_1min);
                                    break;
                                case "2MIN":
                                    str = context.getString(R.string.mstart_entrie_2min);
                                    break;
                                case "3MIN":
                                    str = context.getString(R.string.mstart_entrie_3min);
                                    break;
                                case "5MIN":
                                    str = context.getString(R.string.mstart_entrie_5min);
                                    break;
                                case "15min":
                                    str = context.getString(R.string.hi_entrie_15min);
                                    break;
                                case "1hour":
                                    str = context.getString(R.string.set_item_1hour);
                                    break;
                                case "2hour":
                                    str = context.getString(R.string.entrie_2h);
                                    break;
                                case "3hour":
                                    str = context.getString(R.string.entrie_3h);
                                    break;
                                case "4hour":
                                    str = context.getString(R.string.entrie_4h);
                                    break;
                                case "5hour":
                                    str = context.getString(R.string.entrie_5h);
                                    break;
                                case "6hour":
                                    str = context.getString(R.string.set_item_6hour);
                                    break;
                                case "7hour":
                                    str = context.getString(R.string.entrie_7h);
                                    break;
                                case "8hour":
                                    str = context.getString(R.string.entrie_8h);
                                    break;
                                case "9hour":
                                    str = context.getString(R.string.entrie_9h);
                                    break;
                                case "10hour":
                                    str = context.getString(R.string.entrie_10h);
                                    break;
                                case "11hour":
                                    str = context.getString(R.string.entrie_11h);
                                    break;
                                case "12hour":
                                    str = context.getString(R.string.mstart_entrie_12h);
                                    break;
                                case "24hour":
                                    str = context.getString(R.string.mstart_entrie_24h);
                                    break;
                                case "48hour":
                                    str = context.getString(R.string.mstart_entrie_48h);
                                    break;
                                case "off":
                                    str = context.getString(R.string.mstart_entrie_off);
                                    break;
                                case "very high":
                                    str = context.getString(R.string.very_high);
                                    break;
                                case "high":
                                    str = context.getString(R.string.hi_entrie_high);
                                    break;
                                case "middle":
                                    str = context.getString(R.string.hi_entrie_middle);
                                    break;
                                case "low":
                                    str = context.getString(R.string.hi_entrie_low);
                                    break;
                                case "on":
                                    str = context.getString(R.string.mstart_entrie_on);
                                    break;
                            }
                            strArr[i2] = str;

                        } else {
                            strArr[i2] = items.getString(i2);
                        }
                        // Entry values are the index integers as decimal strings, so index 2
                        // becomes "2"; a value that is not a number throws JSONException.
                        strArr2[i2] = index.getInt(i2) + "";
                    }
                    // The builder only feeds the log call below and does not affect the entry.
                    StringBuilder sb = new StringBuilder();
                    sb.append("778899 id ").append(id).append(" title ").append(title).append("\n");
                    CommCapability commCapability = new CommCapability();
                    commCapability.setEntries(strArr);
                    commCapability.setEntryValues(strArr2);
                    // Type 0 marks device-reported entries; the fixed entries added after the loop
                    // use type 3.
                    commCapability.setType(0);
                    commCapability.setKey(id);
                    // Outside mode 0, and for any key without a case, the raw name stays as the
                    // title.
                    if (CameraUtils.getLanguageMode(context).intValue() == 0) {
                        switch (id) {
                            case "rec":
                                title = context.getString(R.string.rec);
                                break;
                            case "rec_split_duration":
                                title = context.getString(R.string.split_time);
                                break;
                            case "rec_resolution":
                                title = context.getString(R.string.video_resolution);
                                break;
                            case "audio_change":
                                title = context.getString(R.string.audio_change);
                                break;
                            case "speaker":
                                title = context.getString(R.string.video_volume);
                                break;
                            case "video_flip":
                                title = context.getString(R.string.mirror_and_flip);
                                break;
                            case "osd":
                            case "logo_osd":
                                title = context.getString(R.string.video_osd);
                                break;
                            case "timelapse_rate":
                                title = context.getString(R.string.low_fps_rec_fps);
                                break;
                            case "encodec":
                                title = context.getString(R.string.video_codec);
                                break;
                            case "mic":
                                title = context.getString(R.string.audio_codec);
                                break;
                            case "gps":
                                title = context.getString(R.string.gps);
                                break;
                            case "parking_mode":
                                title = context.getString(R.string.parking_model);
                                break;
                            case "parking_monitor":
                            case "park_gsr_sensitivity":
                                // Picks between two resource strings based on
                                // Styleables.isParkingSupported for the current device attributes,
                                // so Utility.cameraDevice must be set whenever these keys arrive
                                // in mode 0; park_record_time below follows the same pattern.
                                title = Styleables.isParkingSupported(Utility.cameraDevice.deviceAttr) ? context.getString(R.string.parking_monitor_toggle) : context.getString(R.string.screen_stop_car);
                                break;
                            case "switchcam":
                                title = context.getString(R.string.switchcam);
                                break;
                            case "gsr_sensitivity":
                                title = context.getString(R.string.gsr_sensitivity);
                                break;
                            case "ev":
                                title = context.getString(R.string.ev);
                                break;
                            case "low_power_protect":
                                title = context.getString(R.string.low_voltage_protection_parameters);
                                break;
                            case "park_record_time":
                                title = Styleables.isParkingSupported(Utility.cameraDevice.deviceAttr) ? context.getString(R.string.park_record_time) : context.getString(R.string.low_fps_rec);
                                break;
                            case "Net.WIFI_AP.SSID":
                            case "Net.WIFI_AP":
                                title = context.getString(R.string.modify_wifi_info);
                                break;
                            case "Camera.Menu.DevInfo.*":
                                title = context.getString(R.string.about_camera);
                                break;
                            case "screen_standby":
                                title = context.getString(R.string.screen_standby);
                                break;
                            case "reset_to_default":
                                title = context.getString(R.string.restore_settings);
                                break;
                            case "light_fre":
                                title = context.getString(R.string.anti_flicker);
                                break;
                        }
                    }
                    commCapability.setTitle(title);

                    commCapability.setSetChangeListener(true);
                    g_2.l("EeasytechCapabilityManager", sb.toString());
                    // Key-specific flags are applied before the entry joins the list; the
                    // group-bottom mark set after the loop can add to them.
                    configureCapability(commCapability);
                    this.capabilities.add(commCapability);
                    g_2.l("EeasytechCapabilityManager", "添加设置项 " + commCapability.toString());
                }
            }

            // Marks the last device-reported entry as the end of its group, before the fixed
            // entries follow. It is skipped when no info object passed the filter above.
            if (!this.capabilities.isEmpty()) {
                this.capabilities.get(this.capabilities.size() - 1).setGroupBottom(true);
            }

            // Four fixed entries follow in this order: SD card format, Wi-Fi info, restore
            // settings and device info. They are appended even when the device list is empty, and
            // they use a click listener instead of the change listener.
            CommCapability commCapability2 = new CommCapability();
            commCapability2.setKey("SD0");
            commCapability2.setTitle(context.getString(R.string.format_sd_card));
            commCapability2.setType(3);
            commCapability2.setSetOnClickListener(true);
            configureCapability(commCapability2);
            capabilities.add(commCapability2);


            CommCapability commCapability3 = new CommCapability();
            commCapability3.setKey("Net.WIFI_AP.SSID");
            commCapability3.setTitle(context.getString(R.string.modify_wifi_info));
            commCapability3.setType(3);
            commCapability3.setSetOnClickListener(true);
            configureCapability(commCapability3);
            capabilities.add(commCapability3);


            CommCapability commCapability5 = new CommCapability();
            commCapability5.setKey("reset_to_default");
            commCapability5.setTitle(context.getString(R.string.restore_settings));
            commCapability5.setType(3);
            commCapability5.setSetOnClickListener(true);
            configureCapability(commCapability5);
            capabilities.add(commCapability5);

            CommCapability commCapability4 = new CommCapability();
            commCapability4.setKey("Camera.Menu.DevInfo.*");
            commCapability4.setTitle(context.getString(R.string.about_camera));
            commCapability4.setType(3);
            commCapability4.setSetOnClickListener(true);
            configureCapability(commCapability4);
            capabilities.add(commCapability4);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Runs after the catch as well, so a partial list is logged with its partial size;
        // capabilities is non-null here because the null case returned earlier.
        g_2.l("EeasytechCapabilityManager", "capabilityList 大小 " + this.capabilities.size());
    }




    /**
     * Adds key-specific settings to an entry that already carries its key; each case sets only its
     * own fields and returns, and keys without a case are left unchanged. The key must be
     * non-null, since a switch on a null String throws NullPointerException; both callers in
     * xmlToList pass either a name read with getString or a fixed literal.
     */
    public final void configureCapability(CommCapability commCapability) {
        String key = commCapability.getKey();
        switch (key) {
            // Each action type value here belongs to one key: 1 Wi-Fi info, 2 SD0, 3
            // reset_to_default, 4 device info, 5 encodec, 6 light_fre. Other keys get no action
            // type from this method.
            case "encodec":
                commCapability.setActionType(5);
                return;
            // "format" is not one of the fixed keys, so these flags apply only when the device
            // reports that name.
            case "format":
                commCapability.setHideValue(true);
                commCapability.setShowProgressDialog(true);
                commCapability.setGroupBottom(true);
                return;
            // The three parking keys share one summary text; low_power_protect uses the same text
            // and also ends a group.
            case "parking_monitor":
            case "park_gsr_sensitivity":
            case "park_record_time":
                commCapability.setSummary(this.context.getString(R.string.tips_fuse_box_power));
                return;
            // SD0 and reset_to_default each get a warning dialog title and body; for reset, the
            // body reuses the restore_settings string, which xmlToList also uses as its title.
            case "SD0":
                commCapability.setActionType(2);
                commCapability.setDialogTitle(this.context.getString(R.string.warning));
                commCapability.setDialogContent(this.context.getString(R.string.format_the_sd_card_tip));
                return;
            case "Net.WIFI_AP.SSID":
                commCapability.setActionType(1);
                return;
            case "reset_to_default":
                commCapability.setActionType(3);
                commCapability.setDialogTitle(this.context.getString(R.string.warning));
                commCapability.setDialogContent(this.context.getString(R.string.restore_settings));
                return;
            case "light_fre":
                commCapability.setActionType(6);
                commCapability.setShowProgressDialog(true);
                return;
            case "low_power_protect":
                commCapability.setSummary(this.context.getString(R.string.tips_fuse_box_power));
                commCapability.setGroupBottom(true);
                return;
            case "Camera.Menu.DevInfo.*":
                commCapability.setActionType(4);
                return;
            // This key ends a group, like format and low_power_protect, on top of the last-entry
            // mark set in xmlToList.
            case "rec_split_duration":
                commCapability.setGroupBottom(true);
                return;
            default:
                return;
        }
    }
}
