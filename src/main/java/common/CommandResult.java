package common;

/** Outcome of a command sent to the camera: 0 success, -1 failure. */
public class CommandResult {
    public int code = -1;
}
