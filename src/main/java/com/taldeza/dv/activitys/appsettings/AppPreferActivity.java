/*
 * Shows the app settings screen as a PreferenceFragment in the activity's content root. The
 * fragment loads its preference tree from XML, walks the whole tree to assign custom row layouts,
 * then copies the current decode and GPS settings from CameraUtils into the list and checkbox
 * controls. Change and click listeners are separate classes that keep the fragment and write back
 * through its public preference fields and its handler. Entries are removed depending on feedback
 * availability and map type.
 */
package com.taldeza.dv.activitys.appsettings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.activity.BaseActivity;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.ui.HiCheckBoxPreference;
import com.selnelor.cameralib.ui.HiListPreference;
import com.selnelor.cameralib.ui.HiPreference;
import com.selnelor.cameralib.ui.HiPreferenceSpace;
import com.selnelor.cameralib.utils.CameraUtils;
import guard.ActivityGuard;
import logging.FileLogger;
import prefs.PreferenceUtil;

public class AppPreferActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is FEATURE_NO_TITLE. Window features must be requested before content is
        // added, so this comes before the fragment transaction.
        requestWindowFeature(1);
        // No layout is set on the activity; the fragment supplies the whole view in
        // android.R.id.content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AppPreferFragment())
                .commit();
    }

    public void onResume() {
        super.onResume();
        // Appends an entry line to logUrl.txt on every resume, not just the first start.
        FileLogger.write("AppPreferActivity", "进入APP设置", "logUrl.txt");
    }

    public static class AppPreferFragment extends PreferenceFragment {

        public HiPreference aboutAppPref;
        public HiListPreference decodeModelPref;
        public HiPreference feedbackPref;
        public HiCheckBoxPreference gpsSwitchPref;
        public HiListPreference gpsModelListPref;
        public HiPreference connectedHelpPref;
        public HiPreference offlineMapGaudPref;
        public HiPreference offlineMapGooglePref;

        public AppPreferFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.aigz_phonepreferences);
            PreferenceGroup preferenceScreen = getPreferenceScreen();
            // Layouts are assigned here in onCreate, before onCreateView builds the list, so rows
            // are created with the custom layouts.
            applyLayoutRecursively(preferenceScreen);
            decodeModelPref = (HiListPreference) findPreference("decode_model");
            HiListPreference lpSaveVideo = (HiListPreference) findPreference("download_video");
            HiListPreference lpretouchModel = (HiListPreference) findPreference("preview_video");
            HiCheckBoxPreference lpSoundPrompt = (HiCheckBoxPreference) findPreference("sound_prompt");
            gpsModelListPref = (HiListPreference) findPreference("gps_model_list");
            gpsSwitchPref = (HiCheckBoxPreference) findPreference("gps_model_switch");

            // The list stores "1" for enabled and "2" for disabled. GpsModelChangeListener reads
            // "1" as enabled and any other value as disabled, so the two agree.
            if (gpsModelListPref != null) {
                int gpsModelIndex = CameraUtils.isGpsModelEnabled(getActivity()) ? 1 : 2;
                gpsModelListPref.setValue(gpsModelIndex + "");
            }

            int decodeModelIndex = CameraUtils.getDecodeModel(getActivity());
            // decode_model is dereferenced without a null check, so the XML must define it. The
            // stored integer becomes the string value, e.g. 3 becomes "3".
            decodeModelPref.setValue(decodeModelIndex + "");

            if (gpsSwitchPref != null) {
                gpsSwitchPref.setSummary(getString(R.string.gps_toggle_tips));
                // The switch and the list above both mirror the same CameraUtils flag.
                gpsSwitchPref.setChecked(CameraUtils.isGpsModelEnabled(getActivity()));
            }


            aboutAppPref = (HiPreference) findPreference("about_app");
            feedbackPref = (HiPreference) findPreference("user_feedback");
            offlineMapGaudPref = (HiPreference) findPreference("offline_map_gaud");
            offlineMapGooglePref = (HiPreference) findPreference("offline_map_google");
            connectedHelpPref = (HiPreference) findPreference("connected_help");
            HiPreference lpDebugModle = (HiPreference) findPreference("debug_model");
            // Each listener keeps this fragment and, after saving the value, updates the
            // preference through its public field.
            decodeModelPref.setOnPreferenceChangeListener(new DecodeModelChangeListener(this));


            if (gpsModelListPref != null)
                gpsModelListPref.setOnPreferenceChangeListener(new GpsModelChangeListener(this));

            if (gpsSwitchPref != null)
                gpsSwitchPref.setOnPreferenceChangeListener(new GpsSwitchChangeListener(this));


            // about_app must exist in the XML too, since it is used without a null check. Clicking
            // it clears the red dot.
            aboutAppPref.listener = new AppSettingsHost(this);
            aboutAppPref.setOnPreferenceClickListener(new ClearAboutClickListener(this));
            // Removes feedback when it is unavailable; the later block removes it again whenever
            // the key exists.
            if (!ActivityGuard.isFeedbackAvailable(getActivity())) {
                preferenceScreen.removePreference(feedbackPref);
            }

            // Map type 1 keeps offline_map_gaud and drops offline_map_google. Any other value,
            // e.g. 2, keeps offline_map_google and drops offline_map_gaud.
            if (CameraUtils.getMapType(getActivity()) == 1) {
                if (offlineMapGooglePref != null) {
                    preferenceScreen.removePreference(offlineMapGooglePref);
                }
            } else {
                if (offlineMapGaudPref != null) {
                    preferenceScreen.removePreference(offlineMapGaudPref);
                }
            }
            // The connected help entry is removed whenever the XML defines it, so it never shows.
            if (connectedHelpPref != null) {
                preferenceScreen.removePreference(connectedHelpPref);
            }
            if (feedbackPref != null) {
                preferenceScreen.removePreference(feedbackPref);
            }
        }

        /**
         * Walks the preference tree depth first. Screens and categories get their container layout
         * and recurse into each child. Leaf rows get a layout picked by type, falling back to
         * aigz_preference for plain preferences.
         */
        public void applyLayoutRecursively(Preference preference) {
            g_2.m("setLayoutResource1");
            if (preference instanceof PreferenceScreen) {
                g_2.m("setLayoutResource PreferenceScreen");
                PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
                preferenceScreen.setLayoutResource(R.layout.preference_screen);
                // getDialog stays null until a nested screen has been opened, so on the root
                // screen during onCreate this padding step is skipped.
                Dialog dialog = preferenceScreen.getDialog();
                if (dialog != null) {
                    View findViewById = dialog.findViewById(android.R.id.list);
                    if (findViewById != null) {
                        g_2.l(AppPreferActivity.TAG, "test ....n");
                        // Clears left and right list padding while keeping the existing top and
                        // bottom padding.
                        findViewById.setPadding(0, findViewById.getPaddingTop(), 0, findViewById.getPaddingBottom());
                    }
                }
                int preferenceCount = preferenceScreen.getPreferenceCount();
                g_2.l(AppPreferActivity.TAG, "preference_screen = " + Integer.toString(preferenceCount));
                for (int i = 0; i < preferenceCount; i++) {
                    applyLayoutRecursively(preferenceScreen.getPreference(i));
                }
            } else if (preference instanceof PreferenceCategory) {
                g_2.m("setLayoutResource PreferenceCategory");
                PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                preferenceCategory.setLayoutResource(R.layout.preference_category);
                int preferenceCount2 = preferenceCategory.getPreferenceCount();
                g_2.l(AppPreferActivity.TAG, "PreferenceCategory = " + Integer.toString(preferenceCount2));
                for (int i2 = 0; i2 < preferenceCount2; i2++) {
                    applyLayoutRecursively(preferenceCategory.getPreference(i2));
                }
            } else {
                int layoutResource = R.layout.aigz_preference;
                // The subclass checks come before the default, so a HiPreferenceSpace or
                // HiCheckBoxPreference never gets the plain row layout.
                if (preference instanceof HiPreferenceSpace) {
                    g_2.m("setLayoutResource HiPreferenceSpace");
                    layoutResource = R.layout.preference_space;
                } else if (preference instanceof HiCheckBoxPreference) {
                    g_2.m("setLayoutResource HiCheckBoxPreference");
                    layoutResource = R.layout.preference_check_box;

                } else {
                    g_2.m("setLayoutResource Preference");
                }
                preference.setLayoutResource(layoutResource);
            }
        }

        /**
         * PreferenceFragment looks for a ListView with id android.R.id.list in the returned view,
         * so this layout has to contain one besides the back button and the title.
         */
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View view = layoutInflater.inflate(R.layout.aigz_preference_list_fragment, viewGroup, false);
            View backLayout = view.findViewById(R.id.backLayout);
            TextView title = (TextView) view.findViewById(R.id.title_content);
            title.setText(R.string.setting);
            backLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Always reports RESULT_CANCELED. Settings are not passed back in a result,
                    // because the listeners save each change to CameraUtils as it happens.
                    AppPreferFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
                    AppPreferFragment.this.getActivity().finish();
                }
            });
            return view;
        }

        // Message 1000 refreshes the red dot on the "about" entry
        public final Handler aboutSummaryHandler = new Handler() {
            // Handler() binds to the looper of the thread that constructs the fragment.
            // ClearAboutClickListener sends 1000 after clearing the flag.
            public void handleMessage(Message msg) {
                if (msg.what == 1000 && aboutAppPref != null) {
                    // A missing redbot_about_client key reads as false, which hides the dot.
                    boolean isReadRedDot = (Boolean) PreferenceUtil.getValue(getActivity(), "redbot_about_client", false);
                    if (isReadRedDot) {
                        aboutAppPref.showRedDot();
                    } else {
                        aboutAppPref.hideRedDot();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    public static final int placeholderValue = 0;
    private static final String TAG = "AppPreferActivity";
}
