package com.prirolix.mapoper.Bean;

/** A point of a track for smooth-move playback, with the time it was recorded. */
public class MapLatLng {
    private long time;

    public long getTime() {
        return time;
    }
}
