package player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taldeza.dv.aigz.R;

/** The video view's player settings, kept in the app's default preferences. */
public class AppPrefs {
    public final Context context;
    public final SharedPreferences sharedPreferences;

    public AppPrefs(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /** The player the playback screen chose (1 Android, 2 ijk, 3 ijk-exo, 4 RTSP, 6 ijk live); 0 if none. */
    public int getPlayerType() {
        return sharedPreferences.getInt(context.getString(R.string.pref_key_player), 0);
    }
}
