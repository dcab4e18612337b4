package com.prirolix.mapoper.Bean;

/** Signal of one satellite from the camera's GSV report, with the number of satellites in view. */
public class SatelliteSignalBean {
    private int number;
    private int rssi;
    private int totalSateCount;

    public void setNumber(int number) {
        this.number = number;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTotalSateCount(int totalSateCount) {
        this.totalSateCount = totalSateCount;
    }

    public int getNumber() {
        return number;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTotalSateCount() {
        return totalSateCount;
    }
}
