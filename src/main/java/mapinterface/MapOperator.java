package mapinterface;

import com.prirolix.mapoper.Bean.DevGpsBean;
import com.prirolix.mapoper.view.DashboardView;

import java.util.List;

/** What MapManager asks of a map: live position, a recorded track to replay, and the dashboard. */
public interface MapOperator {
    void bindDashboardView(DashboardView dashboardView);

    void setOnMapReadyCallback(MapReadyCallback callback);

    void clear();

    /** A live fix: moves the car marker there and extends the driven line. */
    void updateLocation(DevGpsBean bean);

    /** A recorded track: draws it and gets the marker ready to follow it with playback. */
    void addPolyline(List<DevGpsBean> list);

    void pause();

    void play();

    void release();

    /** Puts the track marker at the fix for this time (milliseconds, as DevGpsBean.getTime()). */
    void seekTo(long time);
}
