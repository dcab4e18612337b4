/*
 * Produces the list of camera settings items shown to the user, either parsed from a
 * device-supplied JSON menu description or, when nothing was parsed, built from a fixed set of
 * nineteen defaults. parseItemXml fills the shared capabilities list and records the device
 * attributes. buildCapabilities then returns that list unchanged if it holds anything; otherwise
 * it rebuilds the defaults and drops entries based on the device's version package name and
 * version code. Both paths pass each item through applyActions to attach its action type, dialog
 * text, summary or group-bottom flag. The Context given to the constructor supplies the localized
 * strings and the language and device-name lookups.
 */
package app.belbefen;

import android.content.Context;

import androidx.fragment.app.SettingsListAndStrings;
import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.CameraUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.FileLogger;
import settings.AppSettings;

/** 解析通用设置信息
 */
public final class CommCapabilityManager {

    /**
     * Device attributes that decide which defaults buildCapabilities removes. It starts out null,
     * and parseItemXml overwrites it on every call, even with null.
     */
    public DeviceAttr deviceAttr;

    /**
     * Shared result list. buildCapabilities returns this same instance and parseItemXml clears and
     * refills it, so a caller holding the returned list sees later rebuilds. A null or empty list
     * makes buildCapabilities fall back to defaults.
     */
    public ArrayList<CommCapability> capabilities;
    /**
     * Last menu array passed to parseItemXml. It is stored even when null, in which case parsing
     * is skipped.
     */
    public JSONArray itemXml = null;
    /**
     * Source of string resources and of the language and device-name lookups. buildCapabilities
     * returns null without it, and applyActions calls getString on it for several keys.
     */
    public Context context;

    /**
     * 返回已解析的设置列表，若列表为空则创建默认设置列表
     */
    public ArrayList<CommCapability> buildCapabilities() {
        // A list that is already filled, for example by parseItemXml, wins. It is logged item by
        // item and returned without device-based pruning or another applyActions pass.
        if (capabilities != null && capabilities.size() >= 1) {
            FileLogger.logToFile("CommCapabilityManager",  "获取设置列表", "logSettings.txt");
            for (CommCapability commCapability : capabilities) {
                FileLogger.logToFile("CommCapabilityManager", commCapability.toString(), "logSettings.txt");
            }
            return capabilities;
        }
        FileLogger.logToFile("CommCapabilityManager",  "获取默认设置列表", "logSettings.txt");
        // The list is reused rather than replaced, so a reference handed out earlier stays valid
        // and is emptied here.
        if (capabilities == null) {
            capabilities = new ArrayList<>();
        }
        capabilities.clear();

        // Without a Context no titles can be resolved, so null is returned and the field keeps an
        // empty list. A later call with a context set rebuilds from scratch.
        if (context == null) return null;
        /*从android res创建默认的CommCapability对象，以确保展示一个可用界面*/
        /*+++1+++视频质量*/
        CommCapability commCapability = new CommCapability();
        commCapability.setKey("MEDIAMODE");
        SettingItemsAndLog.setTitleAndListener(context, R.string.video_resolution, commCapability, true);
        /*---1---视频质量*/
        /*+++2+++视频编码*/
        // 将上一项加入列表并创建指定key的新项
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "ENC_PAYLOAD_TYPE");
        SettingItemsAndLog.setTitleAndListener(context, R.string.video_codec, commCapability, true);
        /*---2---视频编码*/
        /*+++3+++格式化SD卡*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "format");
        // Action rows such as this one get type 3 and a click listener instead of the
        // title-and-listener helper. This matches how parseItemXml marks menus that have no item
        // tag.
        commCapability.setTitle(context.getString(R.string.format_sd_card));
        commCapability.setType(3);
        commCapability.setSetOnClickListener(true);
        /*---3---格式化SD卡*/
        /*+++4+++音频*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "AUDIO");
        SettingItemsAndLog.setTitleAndListener(context, R.string.audio_codec, commCapability, true);
        /*---4---音频*/
        /*+++5+++分时录像*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "Rec_Split_Time");
        SettingItemsAndLog.setTitleAndListener(context, R.string.split_time, commCapability, true);
        /*---5---分时录像*/
        /*+++6+++GSR灵敏度*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "GSR_SENSITIVITY");
        SettingItemsAndLog.setTitleAndListener(context, R.string.gsr_sensitivity, commCapability, true);
        /*---6---GSR灵敏度*/
        /*+++7+++停车监控*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "GSR_PARKING");
        SettingItemsAndLog.setTitleAndListener(context, R.string.screen_stop_car, commCapability, true);
        /*---7---停车监控*/
        /*+++8+++MD灵敏度*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "MD_SENSITIVITY");
        SettingItemsAndLog.setTitleAndListener(context, R.string.md_sensitivity, commCapability, true);
        /*---8---MD灵敏度*/
        /*+++9+++屏幕休眠*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "SCREEN_DORMANT");
        SettingItemsAndLog.setTitleAndListener(context, R.string.screen_dormant, commCapability, true);
        /*---9---屏幕休眠*/
        /*+++10+++低帧率录像*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "LOW_FPS_REC");
        SettingItemsAndLog.setTitleAndListener(context, R.string.low_fps_rec, commCapability, true);
        /*---10---低帧率录像*/
        /*+++11+++低帧率时间调整*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "LOW_FPS_REC_TIME");
        SettingItemsAndLog.setTitleAndListener(context, R.string.low_fps_rec_time, commCapability, true);
        /*---11---低帧率时间调整*/
        /*+++12+++低电保护电压*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "LOW_POWER_PROTECT");
        SettingItemsAndLog.setTitleAndListener(context, R.string.low_voltage_protection_parameters, commCapability, true);
        /*---12---低电保护电压*/
        /*+++13+++音量*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "VOLUME");
        SettingItemsAndLog.setTitleAndListener(context, R.string.video_volume, commCapability, true);
        /*---13---音量*/
        /*+++14+++防闪烁*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "ANTIFLICKER");
        SettingItemsAndLog.setTitleAndListener(context, R.string.anti_flicker, commCapability, true);
        /*---14---防闪烁*/
        /*+++15+++翻转状态*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "FLIP");
        SettingItemsAndLog.setTitleAndListener(context, R.string.flip_state, commCapability, true);
        /*---15---翻转状态*/
        /*+++16+++镜像开关*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "MIRROR");
        SettingItemsAndLog.setTitleAndListener(context, R.string.mirror, commCapability, true);
        /*---16---镜像开关*/
        /*+++17+++WiFi设置*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "getwifi.cgi?");
        commCapability.setTitle(context.getString(R.string.modify_wifi_info));
        commCapability.setType(3);
        commCapability.setSetOnClickListener(true);
        /*---17---WiFi设置*/
        /*+++18+++恢复出厂设置*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "reset.cgi?");
        commCapability.setTitle(context.getString(R.string.restore_settings));
        commCapability.setType(3);
        commCapability.setSetOnClickListener(true);
        /*---18---恢复出厂设置*/
        /*+++19+++关于摄像头*/
        commCapability = SettingsListAndStrings.addAndStartNext(capabilities, commCapability, "getdeviceattr.cgi?");
        commCapability.setTitle(context.getString(R.string.about_camera));
        commCapability.setType(3);
        commCapability.setSetOnClickListener(true);
        // No later addAndStartNext call follows to append this last item, so it is added directly.
        // The list now holds 19 entries.
        capabilities.add(commCapability);
        /*---19---关于摄像头*/

        if (deviceAttr != null && deviceAttr.getVersionPackageName() != null) {
            if (AppSettings.isReducedFeatureDevice(deviceAttr)) {
                capabilities.remove(findByKey("LOW_FPS_REC"));
                capabilities.remove(findByKey("MD_SENSITIVITY"));
                capabilities.remove(findByKey("SCREEN_DORMANT"));
            } else if (deviceAttr.getVersionPackageName().contains(".h8")) {
                capabilities.remove(findByKey("LOW_FPS_REC"));
                capabilities.remove(findByKey("MD_SENSITIVITY"));
                capabilities.remove(findByKey("SCREEN_DORMANT"));
                capabilities.remove(findByKey("LOW_POWER_PROTECT"));
            } else if (deviceAttr.getVersionPackageName().contains("D370") ||
                       deviceAttr.getVersionPackageName().contains("M113")) {
                capabilities.remove(findByKey("MD_SENSITIVITY"));
                capabilities.remove(findByKey("SCREEN_DORMANT"));
            } else if (deviceAttr.getVersionPackageName().contains("HY921") ||
                       deviceAttr.getVersionPackageName().contains("M98")) {
                capabilities.remove(findByKey("MD_SENSITIVITY"));
            } else {
                // Every branch of the chain removes MD_SENSITIVITY, so when device attributes are
                // present that item never survives.
                capabilities.remove(findByKey("MD_SENSITIVITY"));
                capabilities.remove(findByKey("SCREEN_DORMANT"));
            }
            // This check runs after the chain whatever branch was taken. Removing an already
            // removed key does nothing, because findByKey returns null and ArrayList.remove(null)
            // finds no null element. Example: a name containing "D370" with version code 1030
            // drops MD_SENSITIVITY, SCREEN_DORMANT and LOW_POWER_PROTECT, leaving 16 entries.
            if (deviceAttr.getVersionCode() < 1033)
                capabilities.remove(findByKey("LOW_POWER_PROTECT"));
        } else {
            // Without attributes nothing is pruned and all 19 defaults stay.
            g_2.n("CommCapabilityManager", "没有获取到设备属性");
        }

        // Actions are attached only after pruning, so removed items are never touched.
        for (CommCapability mCapability : capabilities) {
            applyActions(mCapability);
        }

        return capabilities;
    }

    /**
     * Converts a device menu description into settings items, replacing the list's contents.
     * Expected shape: element 0 is an object with a "menu" array. Each menu has "id", "title" and
     * an optional "item", which is either an array or a single object of {"id","content"} pairs.
     * Any JSONException outside the item lookup aborts the whole loop, keeping only the menus
     * added before it.
     */
    public void parseItemXml(JSONArray xml, DeviceAttr mDeviceAttr) {
        itemXml = xml;
        deviceAttr = mDeviceAttr;
        // A null array returns early and leaves the previous list untouched, so buildCapabilities
        // may still return it.
        if (null == itemXml) {
            g_2.n("CommCapabilityManager","xmlToList setItemXml == null");
            return;
        }
        if (capabilities == null) {
            capabilities = new ArrayList<>();
        }
        capabilities.clear();

        try {
            // Only the first element of the outer array is read; any further elements are ignored.
            JSONArray menuArray = itemXml.getJSONObject(0).getJSONArray("menu");
            for (int groupIndex=0; groupIndex < menuArray.length(); groupIndex++) {
                JSONObject menu = menuArray.getJSONObject(groupIndex);
                // getString throws when id or title is missing, which ends parsing for this menu
                // and all remaining ones.
                String id = menu.getString("id");
                String title = menu.getString("title");
                // The builder gathers one diagnostic text per menu, which is logged once after the
                // item handling.
                StringBuilder builder = new StringBuilder();
                CommCapability commCapability = new CommCapability();
                builder.append("778899 id " + id + " title " + title + "\n");

                JSONArray itemArray = null;
                // "item" may be a JSON array or a single object; the array form is tried first.
                try {
                    itemArray = menu.getJSONArray("item");
                } catch (JSONException e) {
                    builder.append("item不是数组\n");
                }
                if (null == itemArray) {
                    try {
                        itemArray = new JSONArray();
                        // A single object is wrapped in a new one-element array so both forms go
                        // through the same loop below.
                        itemArray.put(menu.getJSONObject("item"));
                    } catch (JSONException e) {
                        builder.append("不存在item标签\n");
                        // A menu with no item at all becomes an action row: type 3 here and,
                        // further down, a click listener instead of a choice list.
                        commCapability.setType(3);
                        // The reset is needed because the empty array was assigned before
                        // getJSONObject threw. Leaving it in place would take the choice-list path
                        // with zero entries.
                        itemArray = null;
                    }
                }
                JSONArray contentArray = itemArray;
                commCapability.setKey(id);
                // When the language type is 0, known ids take app string resources as titles. Any
                // other id, or any other language type, keeps the title from the JSON.
                if (CameraUtils.getLanguageType(context) == 0) {
                    switch (id) {
                        case "MEDIAMODE":
                            title = context.getString(R.string.video_resolution);
                            break;
                        case "ENC_PAYLOAD_TYPE":
                            title = context.getString(R.string.video_codec);
                            break;
                        case "format":
                            title = context.getString(R.string.format_sd_card);
                            break;
                        case "AUDIO":
                            title = context.getString(R.string.audio_codec);
                            break;
                        case "Rec_Split_Time":
                            title = context.getString(R.string.split_time);
                            break;
                        case "GSR_SENSITIVITY":
                            title = context.getString(R.string.gsr_sensitivity);
                            break;
                        case "GSR_PARKING":
                            title = context.getString(R.string.screen_stop_car);
                            break;
                        case "MD_SENSITIVITY":
                            title = context.getString(R.string.md_sensitivity);
                            break;
                        case "SCREEN_DORMANT":
                            title = context.getString(R.string.screen_dormant);
                            break;
                        case "LOW_FPS_REC":
                            title = context.getString(R.string.low_fps_rec);
                            break;
                        case "LOW_FPS_REC_TIME":
                            title = context.getString(R.string.low_fps_rec_time);
                            break;
                        case "LOW_POWER_PROTECT":
                            title = context.getString(R.string.low_voltage_protection_parameters);
                            break;
                        case "VOLUME":
                            title = context.getString(R.string.video_volume);
                            break;
                        case "ANTIFLICKER":
                            title = context.getString(R.string.anti_flicker);
                            break;
                        case "FLIP":
                            title = context.getString(R.string.flip_state);
                            break;
                        case "MIRROR":
                            title = context.getString(R.string.mirror);
                            break;
                        case "reset.cgi?":
                            title = context.getString(R.string.restore_settings);
                            break;
                        case "getdeviceattr.cgi?":
                            title = context.getString(R.string.about_camera);
                            break;
                        // Both Wi-Fi ids share one title; as the last case it needs no break.
                        case "getwifi.cgi?":
                        case "getwifissid.cgi?":
                            title = context.getString(R.string.modify_wifi_info);
                    }
                }
                commCapability.setTitle(title);

                // Null here means no item tag was found, so the row only reacts to clicks.
                if (null == contentArray) {
                    commCapability.setSetOnClickListener(true);
                } else {
                    builder.append("添加item ");
                    builder.append(contentArray);
                    // items holds the display texts and subItems the matching raw ids, aligned by
                    // index. For example, the element {"id":"1","content":"On"} under language
                    // type 0 gives items[i] = the hi_entrie_on string and subItems[i] = "1".
                    String[] items = new String[contentArray.length()];
                    String[] subItems = new String[contentArray.length()];
                    for (int subIndex = 0; subIndex < contentArray.length(); subIndex++) {
                        String value = contentArray.getJSONObject(subIndex).getString("id");
                        // A missing id or content throws and exits through the outer catch. This
                        // drops the current menu along with all later ones.
                        String content = contentArray.getJSONObject(subIndex).getString("content");
                        if (null == value) {
                            commCapability.setEntries(items);
                            commCapability.setEntryValues(subItems);
                            commCapability.setSetChangeListener(true);
                            break;
                        }

                        // Only the ids listed below are relabelled; others keep the device's
                        // content text. Several spellings map to the same off and on labels.
                        if (CameraUtils.getLanguageType(context) == 0) {
                            switch (value) {
                                case "0":
                                case "OFF":
                                case "off":
                                case "close":
                                case "CLOSE":
                                    content = context.getString(R.string.hi_entrie_off);
                                    break;
                                case "1":
                                case "ON":
                                case "on":
                                case "open":
                                case "OPEN":
                                    content = context.getString(R.string.hi_entrie_on);
                                    break;
                                case "LOW":
                                    content = context.getString(R.string.hi_entrie_low);
                                    break;
                                case "MIDDLE":
                                    content = context.getString(R.string.hi_entrie_middle);
                                    break;
                                case "HIGH":
                                    content = context.getString(R.string.hi_entrie_high);
                                    break;
                                case "12H":
                                    content = context.getString(R.string.hi_entrie_12h);
                                    break;
                                case "24H":
                                    content = context.getString(R.string.hi_entrie_24h);
                                    break;
                                case "48H":
                                    content = context.getString(R.string.hi_entrie_48h);
                                    break;
                                case "1MIN":
                                    content = context.getString(R.string.hi_entrie_1min);
                                    break;
                                case "3MIN":
                                    content = context.getString(R.string.hi_entrie_3min);
                                    break;
                                case "5MIN":
                                    content = context.getString(R.string.hi_entrie_5min);
                                    break;
                                case "15MIN":
                                    content = context.getString(R.string.hi_entrie_15min);
                                    break;
                                case "11.8V":
                                    content = context.getString(R.string.hi_entrie_11_8);
                                    break;
                                case "12.0V":
                                    content = context.getString(R.string.hi_entrie_12);
                                    break;
                                case "12.2V":
                                    content = context.getString(R.string.hi_entrie_12_2);
                                    break;
                                case "MUTE":
                                    content = context.getString(R.string.mstart_speaker_volume_off);
                                    break;
                                case "NONE":
                                    content = context.getString(R.string.mute);
                            }
                        }
                        items[subIndex] = content;
                        subItems[subIndex] = value;
                    }
                    // Entries and values are set together and a change listener is enabled, which
                    // marks the row as a selectable list.
                    commCapability.setEntries(items);
                    commCapability.setEntryValues(subItems);
                    commCapability.setSetChangeListener(true);
                }

                g_2.l("CommCapabilityManager", builder.toString());
                // Actions are applied before adding, so each stored item already carries its
                // action type and dialog text.
                applyActions(commCapability);
                capabilities.add(commCapability);
                g_2.l("CommCapabilityManager", "添加设置项 " + commCapability.toString());
            }
        } catch (JSONException e) {
            // Parsing errors are only printed; items added up to that point remain in the list.
            e.printStackTrace();
        }
    }

    /**
     * Linear search that returns the first item whose key equals the argument. It returns null
     * when nothing matches or the list is unset, and buildCapabilities passes the result straight
     * to remove.
     */
    public CommCapability findByKey(String key) {
        if (capabilities == null) return null;
        for (CommCapability capability : capabilities) {
            if (capability.getKey().equals(key)) {
                return capability;
            }
        }
        return null;
    }

    /**
     * Sets behaviour flags from the key. The key must be non-null, because switching on a null
     * String throws NullPointerException. Cases that return leave the group-bottom flag unset;
     * only the three that break reach the final statement.
     */
    public void applyActions(CommCapability capability) {
        switch (capability.getKey()) {
            case "getwifi.cgi?":
                capability.setActionType(1);
                return;
            case "getdeviceattr.cgi?":
                capability.setActionType(4);
                return;
            case "devlog":
                capability.setActionType(9);
                return;
            case "getwifissid.cgi?":
                capability.setActionType(8);
                return;
            case "reset.cgi?":
                capability.setActionType(3);
                // Reset and format get a warning dialog built from string resources, so these keys
                // need a Context.
                capability.setDialogTitle(context.getString(R.string.warning));
                capability.setDialogContent(context.getString(R.string.restore_settings));
                return;
            case "format":
                capability.setActionType(2);
                capability.setDialogTitle(context.getString(R.string.warning));
                capability.setDialogContent(context.getString(R.string.format_the_sd_card_tip));
                break;
            case "MIRROR":
                break;
            case "LOW_FPS_REC":
                // The fuse-box power tip is shown unless the connected device name starts with
                // "DX-DVR". LOW_FPS_REC then breaks to become a group bottom, while GSR_PARKING
                // and LOW_POWER_PROTECT return without that flag.
                if (!CameraUtils.getDeviceName(context).startsWith("DX-DVR")) {
                    capability.setSummary(context.getString(R.string.tips_fuse_box_power));
                }
                break;
            case "GSR_PARKING":
            case "LOW_POWER_PROTECT":
                if (!CameraUtils.getDeviceName(context).startsWith("DX-DVR")) {
                    capability.setSummary(context.getString(R.string.tips_fuse_box_power));
                }
                return;
            case "ANTIFLICKER":
                capability.setActionType(6);
                return;
            case "ENC_PAYLOAD_TYPE":
                capability.setActionType(5);
                return;
            // Any other key gets no action type, dialog or summary.
            default:
                return;
        }
        // format、MIRROR、LOW_FPS_REC 作为分组的最后一项
        capability.setGroupBottom(true);
    }

    /**
     * Only the context is set here. deviceAttr, capabilities and itemXml stay null until
     * parseItemXml or direct assignment fills them.
     */
    public CommCapabilityManager(Context context) {
        this.context = context;
    }

}
