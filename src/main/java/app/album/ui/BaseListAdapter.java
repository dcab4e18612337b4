/*
 * Abstract RecyclerView adapter base that keeps the item list, one LayoutInflater built from the
 * constructor's context, and slots for a click listener and a long-press callback.
 * onCreateViewHolder maps the view type to a layout (0 normal item, 1 title, 2 empty list) and
 * inflates it without attaching it to the parent. It then builds an ItemViewHolder as an inner
 * instance of the ThumbnailAdapter subclass, passing the click listener held at that moment.
 */
package app.album.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.StringsAndFiles;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import listener.ItemClickListener;
import listener.ItemLongPressCallback;
import guard.ActivityGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类为RecyclerView列表视图的适配器类, 其它适配器类的父类
 *
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    public List<T> items = new ArrayList<>();

    public LayoutInflater inflater;

    public ItemLongPressCallback longClickListener;

    public ItemClickListener clickListener;


    /**
     * 构造函数
     *
     * @param context context上下文
     */
    public BaseListAdapter(Context context, List<T> items) {
        // The inflater is created once here and reused by onCreateViewHolder, so the context
        // passed in must stay usable while the adapter creates views.
        this.inflater = LayoutInflater.from(context);
        // A null list keeps the default empty ArrayList. A non-null list is stored by reference,
        // so later changes the caller makes to it are what the adapter counts and binds.
        if (items != null) {
            this.items = items;
        }
    }


    /*
    继承或实现RecyclerView.Adapter类时，必须实现onCreateViewHolder()、onBindViewHolder()和getItemCount()三个方法。
    其中，onCreateViewHolder()用来获取RecyclerView.ViewHolder对象加载器， onBindViewHolder()用来对RecyclerView子项数据进行赋值，
    getItemCount()用来获取RecyclerView的子项个数。

    如果需要支持分类信息显示，还需要重载getItemViewType()方法。
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        LayoutInflater inflater = this.inflater;
        // Every subclass must be a ThumbnailAdapter, otherwise this cast throws
        // ClassCastException.
        ThumbnailAdapter adapter = (ThumbnailAdapter) this;
        g_2.m("num111 BaseViewHolder() getLayoutId ");
        // 0: 普通条目, 1: 标题, 2: 空列表
        int layoutId = R.layout.recyclerview_item;
        if (itemType != 0) {
            // Worked mapping: itemType 1 gives recyclerview_title and itemType 2 gives
            // recyclerview_empty.
            layoutId = itemType != 1 ? itemType != 2 ? -1 : R.layout.recyclerview_empty : R.layout.recyclerview_title;
        } else {
            // Only normal items need the ThumbnailAdapter context, so it is checked here and a
            // null context fails at once with NullPointerException.
            java.util.Objects.requireNonNull(adapter.context);
        }
        View view = inflater.inflate(layoutId, parent, false);
        // The listener is read when the holder is created, so holders built before clickListener
        // is assigned keep the old value.
        ItemClickListener listener = clickListener;
        g_2.m(StringsAndFiles.concatNumber("num111 BaseViewHolder() itemType ", itemType));
        return adapter.new ItemViewHolder(view, itemType, listener);
    }



}
