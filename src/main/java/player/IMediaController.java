package player;

/** A playback control panel an IjkVideoView can drive (FloatingMediaController). */
public interface IMediaController {
}
