/*
 * Holds one GPS fix as plain mutable fields with a getter and a setter each. Nothing is checked or
 * converted on the way in or out.
 */
package com.prirolix.mapoper.Bean;

/**
 * One GPS fix reported by the camera: time, position, altitude, speed, G-sensor reading,
 * number of satellites and the position value shown on the map panel.
 */
public class DevGpsBean {
    /**
     * Fields never set stay 0, so a fix missing its time or speed reads as zero instead of
     * failing.
     */
    private long time;
    /**
     * Read as degrees: DashboardView.setTrack takes the cosine of this latitude in radians to
     * scale longitude to metres. It uses the first fix's latitude and longitude as the origin of
     * the ring's track.
     */
    private double latitude;
    private double longitude;
    private float altitude;
    private float speed;
    private float gsensorY;
    private int satellites;
    private float position;

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getGsensorY() {
        return gsensorY;
    }

    public int getSatellites() {
        return satellites;
    }

    public float getPosition() {
        return position;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setGsensorY(float gsensorY) {
        this.gsensorY = gsensorY;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public void setPosition(float position) {
        this.position = position;
    }
}
