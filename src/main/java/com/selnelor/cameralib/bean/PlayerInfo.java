package com.selnelor.cameralib.bean;

/**
 * The players a protocol offers for playback: the default player and the allowed choices, once
 * for files on the phone (local) and once for files streamed from the camera (http).
 */
public class PlayerInfo {
    private int defultLocalPlayer;
    private int[] localRange;
    private int defultHttpPlayer;
    private int[] httpRange;

    public int getDefultLocalPlayer() {
        return defultLocalPlayer;
    }

    public void setDefultLocalPlayer(int defultLocalPlayer) {
        this.defultLocalPlayer = defultLocalPlayer;
    }

    public int[] getLocalRange() {
        return localRange;
    }

    public void setLocalRange(int[] localRange) {
        this.localRange = localRange;
    }

    public int getDefultHttpPlayer() {
        return defultHttpPlayer;
    }

    public void setDefultHttpPlayer(int defultHttpPlayer) {
        this.defultHttpPlayer = defultHttpPlayer;
    }

    public int[] getHttpRange() {
        return httpRange;
    }

    public void setHttpRange(int[] httpRange) {
        this.httpRange = httpRange;
    }
}
