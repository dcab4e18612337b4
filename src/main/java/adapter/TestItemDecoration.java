/*
 * Reserves a strip under every item and paints it light grey beneath each visible child, so rows
 * are separated without overlapping.
 */
package adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A thin grey line under each row of the test list. */
public class TestItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public TestItemDecoration(Context context) {
        // Density is truncated, with a floor of 1 px: a density of 2.75 gives 2 px, and 0.75 gives
        // 1 px.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the gap the line needs sits below each row and never
        // between columns.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each strip starts at the child's bottom edge, inside the gap getItemOffsets
            // reserved, and only attached children are drawn.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
