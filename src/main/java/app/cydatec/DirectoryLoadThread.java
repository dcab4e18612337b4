/*
 * Asks the connected camera's stream protocol for its directory list on a worker thread and posts
 * the names to the manager's handler as LineItem rows, as message what 11 with the list in obj.
 */
package app.cydatec;

import android.os.Message;

import com.bumptech.glide.manager.g_2;
import com.selnelor.cameralib.device.bean.FileDir;
import com.selnelor.cameralib.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import beans.LineItem;

public final class DirectoryLoadThread extends Thread {

    public final FileListManager manager;

    public DirectoryLoadThread(FileListManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List<FileDir> directoryBeen = Utility.cameraDevice.getStreamProtocol().getFileDirs();
        // A null or empty directory list ends the thread without sending any message.
        if (directoryBeen != null && directoryBeen.size() > 0) {
            ArrayList<LineItem> lineItems = new ArrayList<>();
            for (int i = 0; i < directoryBeen.size(); i++) {

                LineItem lineItem = new LineItem();
                lineItem.name = directoryBeen.get(i).getDirName();

                // Only the first directory starts selected; every other row is explicitly
                // unselected.
                if (i == 0) {
                    lineItem.selected = true;
                } else {
                    lineItem.selected = false;
                }

                lineItems.add(lineItem);

                g_2.l("FileListManager", " directoryBean " + lineItem.name);
            }

            // Without a handler the built list is dropped and only a warning is logged.
            if (manager.handler != null) {
                g_2.l("FileListManager", "size = " + lineItems.size());
                Message msg = manager.handler.obtainMessage();
                msg.what = 11;
                msg.obj = lineItems;
                manager.handler.sendMessage(msg);
            } else {
                g_2.n("FileListManager", "mHandler = null ");
            }
        }
    }
}
