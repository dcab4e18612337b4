/*
 * Runs one FFmpeg command, already split into arguments, on whatever thread runs it. A
 * CallbackListener is attached so the end of the command is reported back to the given manager.
 */
package app.ffmpeg;

import com.frank.ffmpeg.FFmpegCmd;

public final class CommandRunnable implements Runnable {
    public final FfmpegCmdManager manager;
    public final String[] args;

    @Override
    public final void run() {
        FfmpegCmdManager manager = this.manager;
        String[] args = this.args;
        FFmpegCmd.execute(args, new CallbackListener(manager));
    }

    public CommandRunnable(FfmpegCmdManager manager, String[] args) {
        this.manager = manager;
        this.args = args;
    }
}
