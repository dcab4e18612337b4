package slides;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirolix.base.bean.DataBean;

import java.util.ArrayList;

/**
 * The home banner's pages: one picture per slide (its URL, or the built-in drawable). For an
 * endless banner the list gets c extra pages, a copy of the last slide before the first and of the
 * first after the last, so paging on past either end lands on a real slide.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.PageHolder> {
    /** Told when a slide is tapped. */
    public interface OnBannerClickListener {
        void onBannerClick(DataBean data, int position);
    }

    public final ArrayList slides;
    public final Context context;
    /** The click listener. */
    public OnBannerClickListener b;
    /** Extra pages around the slides: 2 for an endless banner, 0 otherwise. */
    public int c = 2;

    public BannerAdapter(ArrayList slides, Context context) {
        this.slides = slides;
        this.context = context;
    }

    public int getRealCount() {
        return slides.size();
    }

    /** The slide index shown at this adapter position. */
    public int getRealPosition(int position) {
        int count = getRealCount();
        if (count == 0) {
            return 0;
        }
        if (c == 0) {
            return position;
        }
        return ((position - 1) % count + count) % count;
    }

    @Override
    public int getItemCount() {
        return getRealCount() > 1 ? getRealCount() + c : getRealCount();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PageHolder(image);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        final int real = getRealCount() > 1 ? getRealPosition(position) : position;
        final DataBean data = (DataBean) slides.get(real);
        if (data.imageUrl != null) {
            Glide.with(context).load(data.imageUrl).into(holder.image);
        } else if (data.imageRes != null) {
            holder.image.setImageResource(data.imageRes);
        }
        holder.image.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (b != null) {
                    b.onBannerClick(data, real);
                }
            }
        });
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public PageHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
