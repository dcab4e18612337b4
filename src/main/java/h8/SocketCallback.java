package h8;

/** Receives what a SocketClient reads from the camera, on the client's thread. */
public interface SocketCallback {

    /** One message from the camera; tag names the client kind. */
    void onSocketMessage(String tag, String data);

    /** The connection failed or was lost; the client retries after a pause. */
    void onSocketAlert(String alert);
}
