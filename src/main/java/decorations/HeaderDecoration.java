package decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelor.cameralib.bean.PathConnection;

import java.util.List;

/**
 * Spacing for the album grid: file cells (view type 0) get a small gap on every side; the day
 * title rows and placeholders span the row with none.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    public List<PathConnection> fileList;

    public HeaderDecoration(List<PathConnection> fileList) {
        this.fileList = fileList;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        List<PathConnection> list = fileList;
        if (list == null || position < 0 || position >= list.size() || list.get(position).getViewType() != 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int gap = (int) parent.getResources().getDisplayMetrics().density;
        outRect.set(gap, gap, gap, gap);
    }
}
