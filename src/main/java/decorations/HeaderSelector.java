package decorations;

import android.content.Context;

import com.selnelor.cameralib.bean.PathConnection;

import java.util.List;

/** Follows the album list alongside HeaderDecoration; the album keeps its list current. */
public class HeaderSelector {
    public final Context context;
    public List<PathConnection> fileList;

    public HeaderSelector(Context context, List<PathConnection> fileList) {
        this.context = context;
        this.fileList = fileList;
    }
}
