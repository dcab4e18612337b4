package common;

/**
 * Work status read from the camera (CameraDevice.fillWorkStatus): whether it records and whether
 * an emergency recording runs, as the device's "true"/"false" text.
 */
public class CommandResult2 {
    public String running;
    public String emrRecord;
}
