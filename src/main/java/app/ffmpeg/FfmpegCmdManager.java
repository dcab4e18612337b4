/*
 * Runs FFmpeg command strings one at a time, in the order they were queued. enqueue adds a
 * FfmpegTask and calls runNext unless a task is running. runNext takes the head task, splits its
 * command on spaces and starts a new thread with a CommandRunnable. When FFmpeg ends, that
 * thread's CallbackListener calls onTaskFinished, which clears running and calls runNext again.
 * The running flag and currentTask are shared between the calling thread and these worker threads.
 */
package app.ffmpeg;

import android.content.Context;
import android.support.v4.media.LogMessages;
import android.util.Log;

import androidx.activity.LogLines;
import androidx.activity.ProtocolAndWifiStrings;

import com.taldeza.dv.aigz.R;

import java.io.File;
import java.util.LinkedList;

public final class FfmpegCmdManager {

    public static FfmpegCmdManager instance;

    public Context context;

    /**
     * Volatile because CallbackListener sets it from FFmpeg's thread while enqueue reads it. It
     * stays true from the moment a task starts until runNext finds the queue empty.
     */
    public volatile boolean running = false;

    public LinkedList<FfmpegTask> taskQueue;

    /**
     * The task most recently taken from the queue. runNext never clears it, so it still holds the
     * last task after the queue runs dry.
     */
    public FfmpegTask currentTask = null;

    public FfmpegCallback callback;

    /**
     * While a task is running, the new task only waits in the queue. Its turn comes when
     * onTaskFinished calls runNext.
     */
    public final synchronized void enqueue(FfmpegTask task) {
        StringBuilder modacs = LogMessages.startMessage("收到指令 ");
        LogLines.appendAndLog(modacs, task.cmd, "FFmpegCmdManager");
        this.taskQueue.add(task);
        String str = "指令队列大小 " + taskQueue.size();
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", str);
        if (running) {
            com.bumptech.glide.manager.g_2.n("FFmpegCmdManager", "正在执行");
            return;
        }
        runNext();
    }

    /**
     * With two queued tasks, the first starts here and the second starts when the first one's
     * onEnd calls onTaskFinished. The call after that finds the queue empty and clears running.
     */
    public final synchronized void runNext() {
        running = true;
        long nowTime = System.currentTimeMillis();
        boolean queueEmpty = taskQueue.size() < 1;
        if (!queueEmpty) {// has task to execute
            running = true;
            currentTask = taskQueue.removeFirst();
            StringBuilder osb = LogMessages.startMessage("取一条指令 ");
            osb.append(taskQueue.size());
            String str = osb.toString();
            com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", str);
            Log.d("FFmpegCmdManager", "ffmpeg cmd " + currentTask.cmd);
            String cmd = currentTask.cmd;
            // String.split drops trailing empty strings. So "" still gives one empty argument and
            // goes to FFmpeg, while a command made only of spaces, such as " ", gives zero
            // elements.
            String[] arr = cmd.split(" ");
            if (arr.length != 0) {
                CommandRunnable runnable = new CommandRunnable(this, arr);
                Thread tr = new Thread(runnable);
                tr.start();
                return;
            } else {
                // A command of only spaces is skipped: onTaskFinished moves straight on to the
                // following task. Each skipped task adds one more nested runNext call.
                osb = LogMessages.startMessage("指令错误 ");
                osb.append(currentTask.cmd);
                str = osb.toString();
                com.bumptech.glide.manager.g_2.n("FFmpegCmdManager", str);
                onTaskFinished();
                return;
            }
        } else {
            // With the queue empty, running goes back to false so the next enqueue starts work
            // immediately.
            com.bumptech.glide.manager.g_2.n("FFmpegCmdManager", "没有指令 结束");
            running = false;
            taskQueue.clear();
            return;
        }
    }

    /**
     * Stores the context, then builds a path under the app's files directory from the app-name
     * string, "videoEdit" and "HimDvr". It creates that directory with mkdirs if it is missing;
     * the mkdirs result is only logged.
     */
    public final void initWorkDir(Context context) {
        this.context = context;
        StringBuilder sb = new StringBuilder().append(this.context.getFilesDir().getAbsolutePath());
        String separator = File.separator;
        String root = ProtocolAndWifiStrings.appendTwoToString(sb.append(separator)
                .append(this.context.getString(R.string.aigz_app_name))
                .append(separator)
                .append("videoEdit"), separator, "HimDvr");
        File folder = new File(root);
        String str = LogMessages.startMessage("创建文件夹 ").append(folder.getAbsolutePath()).toString();
        Log.d("FFmpegCmdManager", str);
        boolean exists = folder.exists();
        if (!exists) {
            Log.d("FFmpegCmdManager", "创建 " + folder.mkdirs());
        } else {
            Log.d("FFmpegCmdManager", LogMessages.startMessage("已存在").append(folder.getAbsolutePath()).toString());
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static FfmpegCmdManager getInstance() {
        FfmpegCmdManager localFfmpegCmdManager = instance;
        if (localFfmpegCmdManager == null) {
            instance = new FfmpegCmdManager();
        }
        return instance;
    }

    /**
     * Called by CallbackListener when FFmpeg ends, and by runNext for a blank command. Clearing
     * running and then calling runNext either starts the next queued task or ends the run.
     */
    public final synchronized void onTaskFinished() {
        String t = "结束当前处理，继续下一个 总节点数";
        com.bumptech.glide.manager.g_2.l("FFmpegCmdManager", t);
        running = false;
        runNext();
    }

    public final FfmpegTask getCurrentTask() {
        if (currentTask != null)
            return currentTask;
        return null;
    }

    public interface FfmpegCallback {

        void success();

        void onProgress(float prog);

        void onFailure(String msg);
    }


    public FfmpegCmdManager() {
        this.running = false;
        this.taskQueue = new LinkedList<>();
        this.currentTask = null;
    }
}
