package upload;

import android.os.Handler;

import com.selnelor.cameralib.utils.Utility;

import http.HttpClient;
import http.HttpResponse2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Uploads a firmware package to a HiSilicon camera in blocks of blockSize bytes, starting at the
 * byte offset the camera reported (checkupgradepktinfo.cgi), each block as the raw body of
 * POST http://<deviceIp>/cgi-bin/hisnet/uploadupgradepkt.cgi?&-offset=<offset>&-len=<length>;
 * a block counts as stored when the reply is 200 and contains "Success".
 */
public class Uploader {

    public static final int BLOCK_TIMEOUT = 30000;

    public int blockSize;
    public long offset;
    public int blockCount;
    /** Set when the user asks to stop; the upload ends after the current block. */
    public volatile boolean confirmed;
    /** True when the upload ended because the user stopped it. */
    public boolean finished;
    public ProgressListener listener;
    public Handler handler;

    public interface ProgressListener {
        void onUploadProgress(int total, int progress);
    }

    /**
     * Sends the blocks from offset on and returns the number of the block reached: blockCount
     * when every block was stored, less when a block failed or the user stopped the upload.
     */
    public int getCurrentBlock(File file) throws IOException {
        finished = false;
        int block = (int) (offset / blockSize);
        byte[] buffer = new byte[blockSize];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            while (block < blockCount) {
                if (confirmed) {
                    finished = true;
                    break;
                }
                long start = (long) block * blockSize;
                in.seek(start);
                int length = (int) Math.min(blockSize, file.length() - start);
                in.readFully(buffer, 0, length);
                String url = String.format("http://%s/cgi-bin/hisnet/uploadupgradepkt.cgi?&-offset=%d&-len=%d",
                        Utility.cameraDevice.deviceIp, start, length);
                HttpResponse2 response = HttpClient.post(url, buffer, length, BLOCK_TIMEOUT);
                if (response.statusCode != 200 || response.content == null || !response.content.contains("Success")) {
                    break;
                }
                block++;
                offset = start + length;
                if (listener != null) {
                    listener.onUploadProgress(blockCount, block);
                }
            }
        } finally {
            in.close();
        }
        return block;
    }
}
