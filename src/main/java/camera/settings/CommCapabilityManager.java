/*
 * Builds and keeps the list of CommCapability setting entries that a camera settings screen shows.
 * The list is either parsed from a menu JSON array sent by the device or, when no list exists yet,
 * filled with a fixed default set. parseMenuXml stores the menu and device attributes, rebuilds
 * the shared capability list from the JSON and ensures an about-camera entry. getCapabilities
 * returns that list, building defaults only while it is null or empty, and otherwise drops a
 * Net.WIFI_AP.CryptoKey entry and logs each item. Both paths pass every added entry through
 * configureCapability, which sets action types, dialogs, summaries and group flags by key, and
 * findCapability looks an entry up by key; parseMenuXml must run before getCapabilities for the
 * device's menu rather than the defaults to appear.
 */
package camera.settings;

import android.content.Context;

import androidx.fragment.app.SettingItemsAndLog;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.device.bean.CommCapability;
import com.selnelor.cameralib.device.bean.DeviceAttr;
import com.selnelor.cameralib.utils.CameraUtils;


import logging.FileLogger;
import util.ParseUtils;






import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings list for a camera menu. (Its upload role, a PUT with authorization required, stands
 * in ObjectUploadClient.)
 */
public final class CommCapabilityManager {

    // The settings list keeps its log tag, menu json, context, device attributes and capability list here.
    public Object tag;
    /**
     * Holds the menu JSONArray last given to parseMenuXml, even when that is null; only
     * parseMenuXml reads it back, casting it to JSONArray.
     */
    public Object menu;
    /**
     * Holds the DeviceAttr last given to parseMenuXml. getCapabilities only checks whether it or
     * its version package name is null and logs if so, building the default list either way.
     */
    public Object deviceAttr;
    /**
     * The shared ArrayList of CommCapability that getCapabilities and parseMenuXml both fill and
     * that findCapability searches. It stays null until one of them creates it, and every use
     * casts it back to ArrayList.
     */
    public Object capabilityList;
    /**
     * Must hold an Android Context, since every string resource lookup and the
     * CameraUtils.getCameraType check cast it to Context.
     */
    public Object ctx;

    /**
     * Only the context and tag are set here; capabilityList and deviceAttr stay null, so a
     * getCapabilities call before any parseMenuXml builds the default list.
     */
    public CommCapabilityManager(Context context) {
        this.tag = "CommCapabilityManager";
        this.menu = null;
        this.ctx = context;
    }

    /**
     * Returns the shared list, building a default set only when the list is null or empty; a list
     * left by parseMenuXml is returned as it is, apart from the password entry removal. The same
     * list object is returned each time, so callers see later rebuilds by parseMenuXml.
     */
    public final ArrayList getCapabilities() {
        // An empty list counts as missing. For example, a parseMenuXml run whose first JSON access
        // fails leaves the list cleared at size 0, and the next call here fills it with defaults.
        if(this.capabilityList == null || ((ArrayList)this.capabilityList).size() < 1){
            FileLogger.writeLog((String)this.tag, "获取默认设置列表", "logSettings.txt");
            // An existing list object is reused rather than replaced, so any reference to it held
            // elsewhere sees the defaults too.
            if (this.capabilityList == null) {
                this.capabilityList = new ArrayList<>();
            }
            ((ArrayList)this.capabilityList).clear();
            // capabilities aliases capabilityList, so each add below goes straight into the shared
            // list.
            ArrayList<CommCapability> capabilities = (ArrayList)this.capabilityList;
            Context context = (Context) this.ctx;
            CommCapability commCapability=new CommCapability();
            commCapability.setKey("Camera.Menu.VideoRes");
            // Entries passed to SettingItemsAndLog.setTitleAndListener carry parallel entries and
            // entryValues arrays of equal length: the label at each index pairs with the value at
            // the same index.
            SettingItemsAndLog.setTitleAndListener(context, R.string.video_resolution,commCapability, true);
            commCapability.setEntries(new String[]{"1080P"});
            commCapability.setEntryValues(new String[]{"1080P"});
            capabilities.add(commCapability);

            CommCapability commCapability3=new CommCapability();
            commCapability3.setKey("Camera.Menu.EncodeType");
            SettingItemsAndLog.setTitleAndListener(context, R.string.video_codec,commCapability3, true);
            // Labels and values are the same literal codec names, so the shown text and the kept
            // value match.
            commCapability3.setEntries(new String[]{"H264","H265"});
            commCapability3.setEntryValues(new String[]{"H264","H265"});
            capabilities.add(commCapability3);

            // SD0 is a type 3 entry with a title and a click listener but no choice arrays, like
            // Net.WIFI_AP, reset_to_default and Camera.Menu.DevInfo.* below. configureCapability
            // later gives it action type 2 and a warning dialog.
            CommCapability commCapability5=new CommCapability();
            commCapability5.setKey("SD0");
            commCapability5.setTitle(context.getString(R.string.format_sd_card));
            commCapability5.setType(3);
            commCapability5.setSetOnClickListener(true);
            capabilities.add(commCapability5);

            CommCapability commCapability7=new CommCapability();
            commCapability7.setKey("Camera.Menu.RecordWithAudio");
            SettingItemsAndLog.setTitleAndListener(context, R.string.audio_codec,commCapability7, true);
            // These labels are fixed literals rather than resources, while the values are OFF and
            // ON; index 0 pairs the first label with OFF.
            commCapability7.setEntries(new String[]{"关","开"});
            commCapability7.setEntryValues(new String[]{"OFF","ON"});
            capabilities.add(commCapability7);

            CommCapability commCapability9=new CommCapability();
            commCapability9.setKey("Camera.Menu.VideoClipTime");
            SettingItemsAndLog.setTitleAndListener(context, R.string.split_time,commCapability9, true);
            // Labels come from resources and values are codes, so selecting the second label
            // yields the value 3MIN.
            commCapability9.setEntries(new String[]{context.getString(R.string.mstart_video_duration_1min),context.getString(R.string.mstart_video_duration_3min),context.getString(R.string.mstart_video_duration_5min)});
            commCapability9.setEntryValues(new String[]{"1MIN","3MIN","5MIN"});
            capabilities.add(commCapability9);

            CommCapability commCapability11=new CommCapability();
            commCapability11.setKey("Camera.Menu.GSensor");
            SettingItemsAndLog.setTitleAndListener(context, R.string.gsr_sensitivity,commCapability11, true);
            commCapability11.setEntries(new String[]{context.getString(R.string.mstart_gensor_emr_video_close),context.getString(R.string.mstart_gensor_emr_video_low),context.getString(R.string.mstart_gensor_emr_video_middle),context.getString(R.string.mstart_gensor_emr_video_high)});
            // Index 0 maps to OFF and indices 1 to 3 map to LEVEL0 to LEVEL2, so the four labels
            // must stay in the same order as the four values.
            commCapability11.setEntryValues(new String[]{"OFF","LEVEL0","LEVEL1","LEVEL2"});
            capabilities.add(commCapability11);

            CommCapability commCapability13=new CommCapability();
            commCapability13.setKey("Camera.Menu.ParkingMonitor");
            SettingItemsAndLog.setTitleAndListener(context, R.string.screen_stop_car,commCapability13, true);
            commCapability13.setEntries(new String[]{context.getString(R.string.mstart_gensor_park_close),context.getString(R.string.mstart_gensor_park_low),context.getString(R.string.mstart_gensor_park_middle),context.getString(R.string.mstart_gensor_park_high)});
            commCapability13.setEntryValues(new String[]{"OFF","LEVEL0","LEVEL1","LEVEL2"});
            capabilities.add(commCapability13);

            CommCapability commCapability15=new CommCapability();
            commCapability15.setKey("Camera.Menu.Timelapse");
            SettingItemsAndLog.setTitleAndListener(context, R.string.low_fps_rec_time,commCapability15, true);
            commCapability15.setEntries(new String[]{context.getString(R.string.mstart_low_fps_duration_close),context.getString(R.string.mstart_low_fps_duration_10min),context.getString(R.string.mstart_low_fps_duration_12h),context.getString(R.string.mstart_low_fps_duration_24h),context.getString(R.string.mstart_low_fps_duration_48h)});
            // Five labels pair with five values; the first value, OFF, goes with the close label.
            commCapability15.setEntryValues(new String[]{"OFF","10MIN","12H","24H","48H"});
            capabilities.add(commCapability15);

            CommCapability commCapability17=new CommCapability();
            commCapability17.setKey("Camera.Menu.BatProtect");
            SettingItemsAndLog.setTitleAndListener(context, R.string.low_voltage_protection_parameters,commCapability17, true);
            commCapability17.setEntries(new String[]{context.getString(R.string.mstart_low_voltage_protection_11_8v),context.getString(R.string.mstart_low_voltage_protection_12v),context.getString(R.string.mstart_low_voltage_protection_12_2v)});
            // This entry has no OFF choice: its three values run from LEVEL0 to LEVEL2.
            commCapability17.setEntryValues(new String[]{"LEVEL0","LEVEL1","LEVEL2"});
            capabilities.add(commCapability17);

            CommCapability commCapability19=new CommCapability();
            commCapability19.setKey("Camera.Menu.VoiceSwitch");
            SettingItemsAndLog.setTitleAndListener(context, R.string.video_volume,commCapability19, true);
            commCapability19.setEntries(new String[]{context.getString(R.string.mstart_speaker_volume_off),context.getString(R.string.mstart_speaker_volume_level0),context.getString(R.string.mstart_speaker_volume_level1),context.getString(R.string.mstart_speaker_volume_level2)});
            commCapability19.setEntryValues(new String[]{"OFF","LEVEL0","LEVEL1","LEVEL2"});
            capabilities.add(commCapability19);

            CommCapability commCapability21=new CommCapability();
            commCapability21.setKey("Camera.Menu.Flicker");
            SettingItemsAndLog.setTitleAndListener(context, R.string.anti_flicker,commCapability21, true);
            commCapability21.setEntries(new String[]{context.getString(R.string.mstart_antiflicker_50hz),context.getString(R.string.mstart_antiflicker_60hz)});
            commCapability21.setEntryValues(new String[]{"50HZ","60HZ"});
            capabilities.add(commCapability21);

            CommCapability commCapability23=new CommCapability();
            commCapability23.setKey("Camera.Menu.UpsideDown");
            SettingItemsAndLog.setTitleAndListener(context, R.string.mirror_and_flip,commCapability23, true);
            commCapability23.setEntries(new String[]{context.getString(R.string.mstart_upsidedown_on),context.getString(R.string.mstart_upsidedown_off)});
            // The order here is ON then OFF, the reverse of the audio entry, so index 0 means ON.
            commCapability23.setEntryValues(new String[]{"ON","OFF"});
            capabilities.add(commCapability23);

            CommCapability commCapability25=new CommCapability();
            commCapability25.setKey("Net.WIFI_AP");
            commCapability25.setTitle(context.getString(R.string.modify_wifi_info));
            commCapability25.setType(3);
            commCapability25.setSetOnClickListener(true);
            capabilities.add(commCapability25);

            CommCapability commCapability27=new CommCapability();
            commCapability27.setKey("reset_to_default");
            commCapability27.setTitle(context.getString(R.string.restore_settings));
            commCapability27.setType(3);
            commCapability27.setSetOnClickListener(true);
            capabilities.add(commCapability27);

            // Camera.Menu.DevInfo.* ends the default list, giving 15 entries in all before
            // configuration.
            CommCapability commCapability29=new CommCapability();
            commCapability29.setKey("Camera.Menu.DevInfo.*");
            commCapability29.setTitle(context.getString(R.string.about_camera));
            commCapability29.setType(3);
            commCapability29.setSetOnClickListener(true);
            capabilities.add(commCapability29);

            // The attribute check only logs; the defaults are configured and returned whether or
            // not device attributes were received.
            DeviceAttr attr = (DeviceAttr) this.deviceAttr;
            if(attr == null || attr.getVersionPackageName() == null){
                g_2.n((String) this.tag, "没有获取到设备属性");
            }
            ArrayList<CommCapability> commCapabilityArrayList = (ArrayList)this.capabilityList;

            // Each default passes through configureCapability. For example, Camera.Menu.Flicker
            // gets action type 6 and a progress dialog, while Camera.Menu.VideoRes matches no case
            // and is left unchanged.
            Iterator iterator = commCapabilityArrayList.iterator();

            while(iterator.hasNext()){
                CommCapability capability = (CommCapability)iterator.next();
                this.configureCapability(capability);
            }

            return (ArrayList)this.capabilityList;
        } else {
            // The Wi-Fi password is kept out of the list and the log
            for(CommCapability commCapability1 : (ArrayList<CommCapability>) this.capabilityList){
                // The break right after remove ends the for-each loop before the iterator advances
                // over the changed list, so only the first entry with this key is removed.
                if(commCapability1.getKey().equals("Net.WIFI_AP.CryptoKey")){
                    ((ArrayList)this.capabilityList).remove(commCapability1);
                    break;
                }
            }
            FileLogger.writeLog((String)this.tag, "获取设置列表", "logSettings.txt");

            // Each entry's toString is written to logSettings.txt, one write per entry, after the
            // header write.
            for(CommCapability commCapability2 : (ArrayList<CommCapability>) this.capabilityList){
                FileLogger.writeLog((String)this.tag, commCapability2.toString(), "logSettings.txt");
            }
            return (ArrayList)this.capabilityList;
        }
    }

    /**
     * Rebuilds the shared list from device menu JSON: an array whose first object holds a "menu"
     * array. Each menu entry has an "id", a "title" and an "item" that is either an array or a
     * single object of "id" and "content" pairs. menu and deviceAttr are stored even when menuJson
     * is null.
     */
    public final void parseMenuXml(JSONArray menuJson, DeviceAttr attr) {
        this.menu = menuJson;
        this.deviceAttr = attr;
        // With a null menu only a message is logged, and the existing list is kept unchanged, so
        // getCapabilities keeps returning whatever was already there.
        if (menuJson == null) {
            g_2.n((String)this.tag, "xmlToList setItemXml == null");
        } else {
            // Clearing before parsing means the list holds only this menu's entries. If parsing
            // throws partway, the entries added so far remain and no about-camera entry is
            // appended.
            if(this.capabilityList == null){
                this.capabilityList = new ArrayList();
            }

            ((ArrayList)this.capabilityList).clear();

            try {
                // Only the first object of the outer array is read; any further elements are
                // ignored.
                JSONArray menuItems = ((JSONArray)this.menu).getJSONObject(0).getJSONArray("menu");

                for(int i = 0; i < menuItems.length(); ++i) {
                    JSONObject entry = menuItems.getJSONObject(i);
                    String id = entry.getString("id");
                    String title = entry.getString("title");
                    StringBuilder builder = new StringBuilder();
                    CommCapability capability = new CommCapability();
                    // builder gathers a per-entry trace (id, title, how item was found, the
                    // items), which is logged once the entry is finished.
                    builder.append("778899 id " + id + " title " + title + "\n");
                    JSONArray items;

                    try {
                        // getJSONArray throws when "item" is missing or is not an array, so both
                        // cases reach the object fallback below.
                        items = entry.getJSONArray("item");
                    } catch (JSONException e) {
                        builder.append("item不是数组\n");
                        items = null;
                    }

                    // A single item may come as an object instead of an array
                    if (items == null) {
                        try {
                            items = new JSONArray();
                            // A single object is wrapped into a one-element array so that the item
                            // loop below handles both shapes. For example, an entry with
                            // "item":{"id":"OFF","content":"Off"} ends up with one item.
                            items.put(entry.getJSONObject("item"));
                        } catch (JSONException e) {
                            builder.append("不存在item标签\n");
                            // With no item at all, the entry becomes type 3; because items stays
                            // null, it gets a click listener instead of choice arrays.
                            capability.setType(3);
                            items = null;
                        }
                    }

                    // SyncTime is dropped after its items are read, so it never reaches the list
                    // or configureCapability.
                    if (id.equals("SyncTime")) {
                        continue;
                    }

                    capability.setKey(id);
                    Context context = (Context) this.ctx;
                    // Localised titles replace the device's title only for camera type 0. For
                    // other types, and for ids without a case here, the title from the JSON is
                    // kept. For example, the id LoopingVideo on type 0 gets the split_time string.
                    if (CameraUtils.getCameraType(context).intValue() == 0) {
                        switch(id) {
                            case "Camera.Menu.EV":
                            case "EV":
                                title = context.getString(R.string.ev);
                                break;

                            case "Videores":
                            case "Camera.Menu.VideoRes":
                                title = context.getString(R.string.video_resolution);
                                break;

                            case "Camera.Menu.EncodeType":
                                title = context.getString(R.string.video_codec);
                                break;

                            case "LoopingVideo":
                            case "Camera.Menu.VideoClipTime":
                                title = context.getString(R.string.split_time);
                                break;

                            case "Camera.Menu.RecordWithAudio":
                                title = context.getString(R.string.audio_codec);
                                break;

                            case "SoundRecord":
                                title = context.getString(R.string.audio_codec);
                                break;

                            case "Camera.Menu.UpsideDown":
                                title = context.getString(R.string.mirror_and_flip);
                                break;

                            case "Camera.Menu.TimeStampLogoTXT":
                                title = context.getString(R.string.video_osd);
                                break;

                            case "PowerOffDelay":
                                title = context.getString(R.string.mstar_set_power_off_delay);
                                break;

                            case "PowerSaving":
                                title = context.getString(R.string.mstar_set_auto_power_off);
                                break;

                            case "Gsensor":
                                title = context.getString(R.string.mstar_set_gsensor_sensitivity);
                                break;

                            case "Camera.Menu.GSensor":
                                title = context.getString(R.string.gsr_sensitivity);
                                break;

                            case "Camera.Menu.VoiceSwitch":
                                title = context.getString(R.string.video_volume);
                                break;

                            case "Camera.Menu.Flicker":
                            case "Flicker":
                                title = context.getString(R.string.anti_flicker);
                                break;

                            case "SoundIndicator":
                                title = context.getString(R.string.sound_indicator);
                                break;

                            case "Camera.Menu.RecStamp":
                                title = context.getString(R.string.video_osd);
                                break;

                            case "Camera.Menu.Timelapse":
                                title = context.getString(R.string.low_fps_rec);
                                break;

                            case "Camera.Menu.Timelapsefps":
                                title = context.getString(R.string.low_fps_rec_fps);
                                break;

                            case "Camera.Menu.ParkingMonitor":
                                title = context.getString(R.string.screen_stop_car);
                                break;

                            case "Camera.Menu.BatProtect":
                                title = context.getString(R.string.low_voltage_protection_parameters);
                                break;

                            case "Camera.Menu.RecordWithSD":
                                title = context.getString(R.string.record_with_sd);
                                break;

                            case "Camera.Menu.RecMode":
                                title = context.getString(R.string.park);
                                break;

                            case "Net.WIFI_AP":
                            case "Net.WIFI_AP.SSID":
                                title = context.getString(R.string.modify_wifi_info);
                                break;

                            case "AWB":
                                title = context.getString(R.string.awb);
                                break;

                            case "Parking":
                                title = context.getString(R.string.mstar_set_parking);
                                break;

                            case "LDWS":
                                title = context.getString(R.string.mstar_set_ldws);
                                break;

                            case "FCWS":
                                title = context.getString(R.string.mstar_set_fcws);
                                break;

                            case "SD0":
                            case "format":
                                title = context.getString(R.string.format_sd_card);
                                break;

                            case "FactoryReset":
                            case "reset_to_default":
                                title = context.getString(R.string.restore_settings);
                                break;

                            case "Camera.Menu.MoveRec":
                                title = context.getString(R.string.md_sensitivity);
                                break;

                            case "Camera.Menu.InUpsideDown":
                                title = context.getString(R.string.inside_mirror_image);
                                break;

                            case "Camera.Menu.DevInfo.*":
                                title = context.getString(R.string.about_camera);
                                break;

                            default:
                                break;
                        }
                    }

                    // The title is set after the switch, so it holds either the resource string or
                    // the JSON title.
                    capability.setTitle(title);
                    if (items != null) {
                        // Switches that only report one state get the "on" entry added
                        JSONObject onItem;
                        // The one-item check leaves a two-item switch alone. For example,
                        // SoundRecord sent with only OFF gains a second item with id ON and the
                        // resource on-label, giving values OFF and ON.
                        if ((id.equals("SoundRecord") || id.equals("SoundIndicator")) && items.length() == 1) {
                            onItem = new JSONObject();
                            onItem.put("content", ((Context) this.ctx).getString(R.string.mstart_entrie_on));
                            onItem.put("id", "ON");
                            items.put(onItem);
                        } else if ((id.equals("FCWS") || id.equals("LDWS")) && items.length() == 1) {
                            onItem = new JSONObject();
                            onItem.put("content", ((Context) this.ctx).getString(R.string.mstart_entrie_on));
                            onItem.put("id", "On");
                            items.put(onItem);
                        }

                        builder.append("添加item ").append(items);
                        // Both arrays are sized after any added item, so they match the length of
                        // items.
                        String[] entries = new String[items.length()];
                        String[] entryValues = new String[items.length()];

                        for(int j = 0; j < items.length(); ++j) {
                            // getString throws JSONException when an item lacks id or content.
                            // That ends the whole parse in the outer catch and leaves only the
                            // entries added before it.
                            String itemId = items.getJSONObject(j).getString("id");
                            String content = items.getJSONObject(j).getString("content");
                            if (itemId == null) {
                                break;
                            }

                            // For camera type 0, each label goes through
                            // ParseUtils.resolveNoteValue with the menu id and item id.
                            // Other types show the device text as sent.
                            if(CameraUtils.getCameraType((Context) this.ctx).intValue()==0){
                                entries[j] = ParseUtils.resolveNoteValue(id, itemId, (Context) this.ctx, content);
                            }else{
                                entries[j] = content;
                            }

                            // entryValues keeps the device's raw item id at the same index as its
                            // label, so a chosen index maps back to the value the device sent.
                            entryValues[j] = itemId;
                        }

                        // Entries with choices get a change listener; entries without items get a
                        // click listener instead.
                        capability.setEntries(entries);
                        capability.setEntryValues(entryValues);
                        capability.setSetChangeListener(true);
                    } else {
                        capability.setSetOnClickListener(true);
                    }

                    g_2.l((String) this.tag, builder.toString());
                    // Each parsed entry is configured before it is added, so keys such as SD0 or
                    // Net.WIFI_AP get their action types on this path as well.
                    this.configureCapability(capability);
                    ((ArrayList)this.capabilityList).add(capability);
                    g_2.l((String) this.tag, "添加设置项 " + capability.toString());
                }

                // The "about camera" entry is always present
                boolean hasDevInfo = false;
                // The search stops at the first match. When the device menu has no such key, a
                // click-only type 3 entry is built, configured the same way as its default
                // counterpart and appended last.
                Iterator iterator = ((ArrayList)this.capabilityList).iterator();
                while (iterator.hasNext()) {
                    if (((CommCapability)iterator.next()).getKey().equals("Camera.Menu.DevInfo.*")) {
                        hasDevInfo = true;
                        break;
                    }
                }

                if (!hasDevInfo) {
                    CommCapability devInfo = new CommCapability();
                    devInfo.setKey("Camera.Menu.DevInfo.*");
                    devInfo.setTitle(((Context) this.ctx).getString(R.string.about_camera));
                    devInfo.setType(3);
                    devInfo.setSetOnClickListener(true);
                    this.configureCapability(devInfo);
                    ((ArrayList)this.capabilityList).add(devInfo);
                }

            } catch (JSONException e) {
                // A JSON failure only prints the stack trace; the caller is not told, and the list
                // holds whatever was added before the failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets behaviour fields on one entry according to its key. Cases that end in return make only
     * their own changes. format, Camera.Menu.BatProtect, Camera.Menu.VideoClipTime and SD0 end in
     * break and so also reach setGroupBottom(true). Keys with no case return untouched.
     */
    public final void configureCapability(CommCapability capability) {
        String key = capability.getKey();
        // The key must not be null, because a switch on a null String throws NullPointerException.
        switch(key) {
            case "FactoryReset":
            case "reset_to_default":
                // Factory reset entries get action type 3 and a warning dialog whose content is
                // the restore-settings string.
                capability.setActionType(3);
                capability.setDialogTitle(((Context) this.ctx).getString(R.string.warning));
                capability.setDialogContent(((Context) this.ctx).getString(R.string.restore_settings));
                return;
            case "Camera.Menu.EncodeType":
                capability.setActionType(5);
                return;
            case "format":
                // format hides its value and shows a progress dialog, and it is also marked group
                // bottom.
                capability.setHideValue(true);
                capability.setShowProgressDialog(true);
                break;
            case "Camera.Menu.ParkingMonitor":
            case "Camera.Menu.Timelapse":
                // Parking monitor and time-lapse use the fuse-box power tip as summary and are not
                // marked group bottom, unlike BatProtect, which gets the same tip plus the flag.
                capability.setSummary(((Context) this.ctx).getString(R.string.tips_fuse_box_power));
                return;
            case "Camera.Menu.Flicker":
                capability.setActionType(6);
                capability.setShowProgressDialog(true);
                return;
            case "Camera.Menu.BatProtect":
                capability.setSummary(((Context) this.ctx).getString(R.string.tips_fuse_box_power));
                break;
            // VideoClipTime changes nothing except the group-bottom flag.
            case "Camera.Menu.VideoClipTime":
                break;
            case "SD0":
                // SD0 gets action type 2 and a warning dialog with the format tip, then is marked
                // group bottom.
                capability.setActionType(2);
                capability.setDialogTitle(((Context) this.ctx).getString(R.string.warning));
                capability.setDialogContent(((Context) this.ctx).getString(R.string.format_the_sd_card_tip));
                break;
            case "Net.WIFI_AP":
            case "Net.WIFI_AP.SSID":
                // Both Wi-Fi keys share action type 1.
                capability.setActionType(1);
                return;
            case "Camera.Menu.DevInfo.*":
                // Action type 4 is set only for the about-camera key.
                capability.setActionType(4);
                return;
            default:
                return;
        }

        capability.setGroupBottom(true);
    }

    /**
     * Returns the first entry whose key equals key, or null when the list was never created or
     * holds no match.
     */
    public final CommCapability findCapability(String key) {
        if ((ArrayList)this.capabilityList == null) {
            return null;
        } else {
            Iterator iterator = ((ArrayList)this.capabilityList).iterator();

            CommCapability capability;
            // The do-while returns null as soon as the iterator is exhausted, so an empty list
            // yields null on the first pass.
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                capability = (CommCapability)iterator.next();
            } while(!capability.getKey().equals(key));

            // This is reached only on a match. equals is called on each entry's key, so every
            // stored entry needs a non-null key; a null argument simply never matches.
            return capability;
        }
    }

}
