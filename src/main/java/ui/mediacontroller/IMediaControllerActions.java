package ui.mediacontroller;

/** Showing and hiding a playback control panel. */
public interface IMediaControllerActions {
    void show();

    void hide();
}
