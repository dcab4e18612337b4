package solver;

import android.content.Context;

/** Which kind of camera the app is built for: 0 sport camera, 1 driving recorder. */
public final class VideoSource {
    public static final int SPORT_CAMERA = 0;
    public static final int DRIVING_RECORDER = 1;

    /** This app (DashCamApp) is the driving-recorder build. */
    public static int getType(Context context) {
        return DRIVING_RECORDER;
    }
}
