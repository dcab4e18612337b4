/*
 * Binds a list of TimeRecord entries to rows built in code. Each row is a horizontal LinearLayout
 * that holds a title and a right-aligned state text, each taking half the width. The state text
 * and its colour are chosen from the record's status each time a row is bound.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import items.TimeRecord;

/**
 * The factory test list: one row per test item with its title, and its state on the right
 * (nothing before it runs, "..." while running, the result text in red on failure or green on a
 * pass).
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.ItemHolder> {
    public final Context context;
    /**
     * May be null, which getItemCount treats as an empty list; after replacing or changing it the
     * caller must notify the adapter so RecyclerView rebinds.
     */
    public List<TimeRecord> items;
    /** Set by the test screen; the rows do not call it. */
    public Object itemCallback;

    public TestListAdapter(Context context, List<TimeRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 8 dp of padding is converted to pixels and truncated; for example 8 × 2.625 gives 21 px.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(parent.getContext());
        TextView state = new TextView(parent.getContext());
        state.setGravity(Gravity.END);
        // A zero width with weight 1 on both children splits the row's width equally between title
        // and state.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(state, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new ItemHolder(row, title, state);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        TimeRecord item = items.get(position);
        holder.title.setText(item.title);
        // Status 1 shows a grey ellipsis, 2 shows the result text in red and 3 shows it in dark
        // green; any other value blanks the text.
        switch (item.status) {
            case 1:
                holder.state.setText("...");
                holder.state.setTextColor(Color.GRAY);
                break;
            case 2:
                holder.state.setText(item.result);
                holder.state.setTextColor(Color.RED);
                break;
            case 3:
                holder.state.setText(item.result);
                holder.state.setTextColor(0xFF2E7D32);
                break;
            default:
                holder.state.setText("");
                break;
        }
    }

    /**
     * Holds the two TextViews created in onCreateViewHolder, so binding can set them without
     * searching the row.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView state;

        public ItemHolder(LinearLayout row, TextView title, TextView state) {
            super(row);
            this.title = title;
            this.state = state;
        }
    }
}
