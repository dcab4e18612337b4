/*
 * Plays a list of move segments one after another. Each segment goes to the subclass's startMove
 * on a new thread, and playback advances when that segment's callback reports it finished. The
 * index and flags are shared between the caller and those worker threads with no locks or
 * volatile. setMoves loads a list at index 0 with paused set. playNext starts nothing while paused
 * is set, and no code in this class clears it.
 */
package map;

import android.util.Log;

import com.prirolix.mapoper.Bean.MapLatLng;
import com.prirolix.mapoper.Bean.SmoothMoveBean;

import java.util.List;

import mapinterface.MoveCallback;

public abstract class SmoothMoveManager {
    public List<SmoothMoveBean> moves = null;
    /**
     * Index of the next segment to play; while a leg runs, it is one past that leg's index.
     */
    public int moveIndex = 0;
    public SmoothMoveBean currentMove;
    public boolean running = false;
    public boolean paused = false;
    private boolean legInFlight = false;

    /**
     * Finds the first segment whose second point (list index 1) has a time later than the given
     * one and moves the index just past it. For example, with those times at 100, 200 and 300, a
     * time of 150 matches i=1 and sets moveIndex to 2. If nothing matches, the index is left
     * unchanged.
     */
    public final void findIndexByTime(long time) {
        for (int i = 0; i < moves.size(); i++) {
            if (moves.get(i).getList().get(1).getTime() > time) {
                Log.d("SmoothMoveManager",
                        android.support.v4.media.LogMessages.startMessage("匹配到第").append(moveIndex).append("个点").toString());
                moveIndex = i + 1;
                break;
            }
        }
    }

    public final void setMoves(List<SmoothMoveBean> list) {
        Log.d("SmoothMoveManager", android.support.v4.media.LogMessages.startMessage("设置数据源 ").append(list.size()).toString());
        moves = list;
        paused = true;
        moveIndex = 0;
    }

    public abstract void startMove(String infoWindowContent, List<MapLatLng> points, int duration, int startIndex, MoveCallback callback);

    public final void stop() {
        paused = true;
        running = false;
    }

    public final void playNext() {
        if (moves == null) {
            Log.d("SmoothMoveManager", "mlist == null");
            return;
        }
        // With 3 segments, an index of 3 means every leg has been played.
        if (moveIndex > moves.size() - 1) {
            Log.d("SmoothMoveManager", "行程结束");
            return;
        }
        // stop clears running but not legInFlight, so a leg that is still running blocks a new one
        // until its callback arrives.
        if (running || legInFlight) {
            Log.d("SmoothMoveManager", "上一个行程正在执行");
            return;
        }
        if (paused) {
            Log.d("SmoothMoveManager", "暂停");
            return;
        }
        running = true;
        legInFlight = true;
        currentMove = moves.get(moveIndex);
        moveIndex++;
        final SmoothMoveBean move = currentMove;
        // Captured after the increment, so it is this leg's 1-based position, such as 1 for the
        // first segment.
        final int startIndex = moveIndex;
        // Each leg runs on its own thread; its callback starts the next leg
        new Thread(new Runnable() {
            @Override
            public final void run() {
                SmoothMoveManager.this.startMove(
                    move.getInfoWindowContent(),
                    move.getList(),
                    move.getDuration(),
                    startIndex,
                    new MoveCallback() {
                        @Override
                        public final void onMoveFinished() {
                            Log.d("SmoothMoveManager",
                                    android.support.v4.media.LogMessages.startMessage("单次行程结束 剩余 ")
                                    .append(moves.size() - moveIndex).toString());
                            // Both flags are cleared before the call to playNext; otherwise its
                            // guard would reject the next leg. That next leg then starts from the
                            // thread that delivered this callback.
                            legInFlight = false;
                            running = false;
                            playNext();
                        }
                    });
            }
        }).start();
    }

}
