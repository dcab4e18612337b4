package sync;

/**
 * A state event pushed by the camera over the message socket, e.g.
 * {"eventid":"STATEMNG_START","mode":"NORM_REC","arg1":"","result":"SUCCESS","payload":""}.
 * Missing keys are "". Screens read the event id as eventId, event or state, and arg1 as arg,
 * value or data; those fields hold the same text.
 */
public class SyncMessage {
    public String mode;
    public String arg1;
    public String arg;
    public String value;
    public String data;
    public String result;
    public String eventId;
    public String event;
    public String state;
    public String payload;
}
