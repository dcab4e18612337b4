package com.prirolix.mapoper.Bean;

import java.util.List;

/** One leg of a smooth-move playback: its points, the info-window text and its duration. */
public class SmoothMoveBean {
    private List<MapLatLng> list;
    private String infoWindowContent;
    private int duration;

    public List<MapLatLng> getList() {
        return list;
    }

    public String getInfoWindowContent() {
        return infoWindowContent;
    }

    public int getDuration() {
        return duration;
    }
}
