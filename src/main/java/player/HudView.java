/*
 * Builds five label/value rows in the table once, then redraws their values from a Runnable that
 * reposts itself on the main thread. setMediaPlayer starts, restarts or stops that loop. loadCost
 * and seekCost are never set in this class; the loop shows whatever callers last wrote.
 */
package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The debug overlay of the video view: a table with the player, video size, position and the
 * load and seek costs, refreshed every 500 ms while a player is set. lastRefreshTime tells the
 * view when the player last answered.
 */
public class HudView {
    private static final long REFRESH_MS = 500;

    public long loadCost;
    public long seekCost;
    public long lastRefreshTime;

    private final Context context;
    private final TableLayout table;
    /**
     * Bound to the main looper so each refresh touches the TextViews on the UI thread, whatever
     * thread calls setMediaPlayer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediaPlayer mediaPlayer;
    private TextView playerValue;
    private TextView sizeValue;
    private TextView positionValue;
    private TextView loadValue;
    private TextView seekValue;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Read once into a local so the null check and the queries below use the same player;
            // returning here without reposting is what stops the loop.
            IMediaPlayer player = mediaPlayer;
            if (player == null) {
                return;
            }
            // With no table the value views stay null, so only the timestamp advances.
            if (table != null) {
                playerValue.setText(player.getClass().getSimpleName());
                sizeValue.setText(String.format(Locale.US, "%d x %d", player.getVideoWidth(), player.getVideoHeight()));
                positionValue.setText(String.format(Locale.US, "%d / %d ms", player.getCurrentPosition(), player.getDuration()));
                loadValue.setText(String.format(Locale.US, "%d ms", loadCost));
                seekValue.setText(String.format(Locale.US, "%d ms", seekCost));
            }
            // Set after the player queries have returned, so an old value means the loop stopped
            // or a query blocked.
            lastRefreshTime = System.currentTimeMillis();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    public HudView(Context context, TableLayout table) {
        this.context = context;
        this.table = table;
        // A null table is accepted: no rows are built and the five value fields stay null.
        if (table != null) {
            playerValue = addRow("player");
            sizeValue = addRow("video");
            positionValue = addRow("position");
            loadValue = addRow("load cost");
            seekValue = addRow("seek cost");
        }
    }

    private TextView addRow(String name) {
        TableRow row = new TableRow(context);
        TextView label = new TextView(context);
        label.setText(name);
        TextView value = new TextView(context);
        row.addView(label);
        row.addView(value);
        table.addView(row);
        return value;
    }

    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        // Removing any pending refresh first keeps a player switch from running two loops; with
        // null the loop stays stopped and the last values remain on screen.
        handler.removeCallbacks(refresh);
        if (mediaPlayer != null) {
            handler.post(refresh);
        }
    }
}
