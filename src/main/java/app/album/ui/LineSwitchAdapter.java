/*
 * Adapter for a list of LineItem entries, each showing its name and a divider tinted by its
 * selected flag. Binding also copies the position of any item flagged selected into
 * selectedPosition, so that field follows the flags rather than the clicks. A click on a different
 * item moves the selected flag and posts message what 12 carrying the new item's dirName to the
 * handler; clicks less than 500 ms after the last accepted click are ignored. selectPosition posts
 * the same message code on request.
 */
package app.album.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.StringsAndFiles;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.col._3sl.NumberLogLines;
import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import time.TimeUtil;
import beans.LineItem;

import java.util.List;

public final class LineSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<LineItem> items;
    public Handler handler;
    /**
     * Starts at 0 and is reassigned only in onBindViewHolder, when an item whose selected flag is
     * set gets bound.
     */
    public int selectedPosition = 0;//第一条
    /**
     * Time in milliseconds of the last click that passed the 500 ms debounce; 0 lets the first
     * click through.
     */
    public long lastClickTime=0;//0秒


    public LineSwitchAdapter(Context context, Handler handler,List<LineItem> lineItems) {
        this.context = context;
        this.handler = handler;
        this.items = lineItems;

    }

    /**
     * Posts message what 12 with arg1 set to the given position and obj set to the dirName of the
     * item at selectedPosition, not of the item at the given position.
     */
    public void selectPosition(int position){
        if (items!=null&&items.size()>0){
            // Throws IndexOutOfBoundsException if selectedPosition is no longer inside the list.
            LineItem lineItem =items.get(selectedPosition);
            Message requestUpdate = handler.obtainMessage();
            requestUpdate.what = 12;
            requestUpdate.arg1 = position;//现在
            requestUpdate.obj = lineItem.dirName;
            StringBuilder builder = android.support.v4.media.LogMessages.startMessage(" 目录名 ");
            StringsAndFiles.appendFour(builder, lineItem.dirName, " getTag ", null, " preClickPositon ");
            NumberLogLines.appendNumberAndLog(builder, selectedPosition, "774411");
            handler.sendMessage(requestUpdate);
        }else{
            // A null or empty list sends no message and only logs.
            g_2.n("774411"," data!=null&&data.size()>0");
        }

    }


    @Override
    public int getItemCount() {
        // A null list is reported as zero items, so nothing is bound.
        return items != null?items.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_line_switch_list, parent, false);
        return new LineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineViewHolder lineViewHolder = (LineViewHolder) holder;
        View itemView = lineViewHolder.itemView;
        itemView.setTag(lineViewHolder);

        LineItem lineItem = items.get(position);
        g_2.l("onBindViewHolder", " " + items.get(position).name);

        // A new listener is attached on every bind, and it captures the position and lineItem of
        // that bind.
        lineViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g_2.l("afdafds", "preClickPositon " + selectedPosition + " position " + position);
                long now = System.currentTimeMillis();
               // Debounce example: if lastClickTime is 1000 and now is 1400, the gap is 400 ms, so
               // the click is dropped and lastClickTime stays 1000; a click at 1600 is accepted
               // and stored.
               if(now-lastClickTime<500)
               {
                   g_2.l("afdafds", " now " + TimeUtil.formatTime(now,null) + " lastSyncResrefhTime " + TimeUtil.formatTime(lastClickTime,null));
                   return;
               }else{
                   lastClickTime=now;
               }

                // Moving the selection clears the flag at selectedPosition and sets it on this
                // item. The divider colours follow the new flags only when the rows are bound
                // again.
                if (selectedPosition != position) {//执行刷新
                    items.get(selectedPosition).selected = false;
                    items.get(position).selected= true;
                    NumberLogLines.appendNumberAndLog(android.support.v4.media.LogMessages.startMessage(" 记录上一次的位置 "), position, "afdafds");

                      Message requestUpdate = handler.obtainMessage();
                      requestUpdate.what = 12;
                      // Unlike selectPosition, this message always carries arg1 1; the chosen line
                      // is identified only by obj.
                      requestUpdate.arg1 = 1;//现在
                       requestUpdate.obj = items.get(position).dirName;
                      handler.sendMessage(requestUpdate);

                } else {//不执行刷新
                    // Clicking the already selected item just keeps its flag set and sends no
                    // message.
                    lineItem.selected = true;
                    NumberLogLines.appendNumberAndLog(android.support.v4.media.LogMessages.startMessage(" 已经选中了，不刷新 "), position, "afdafds");
                }
            }
        });


        // The divider is always visible and only its colour marks selection. If several items are
        // flagged, the last one bound sets selectedPosition.
        lineViewHolder.dividerView.setVisibility(View.VISIBLE);
        if (lineItem.selected) {
            selectedPosition = position;
            lineViewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.guide_indicator_checked));
        } else {
            lineViewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.guide_indicator));
        }

        lineViewHolder.lineNameView.setText(lineItem.name);
    }

    /**
     * Holds the name text view and the divider view of one row, looked up once when the row is
     * inflated.
     */
    public final class LineViewHolder extends RecyclerView.ViewHolder {
        //item名
        public TextView lineNameView;
        //下划线
        public TextView dividerView;


        public LineViewHolder(final View view) {
            super(view);
            lineNameView = (TextView) view.findViewById(R.id.line_name);
            dividerView = (TextView) view.findViewById(R.id.divider);

        }


    }


}
