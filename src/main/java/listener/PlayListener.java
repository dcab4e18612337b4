package listener;

/** The playback screen a FloatingMediaController reports to (ActivityCallback). */
public interface PlayListener {
}
