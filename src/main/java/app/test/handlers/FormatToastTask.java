/*
 * Shows the format result as a short toast. Code 3 means a test item is still running; otherwise
 * it shows success, or failure with the message appended.
 */
package app.test.handlers;

import com.blankj.utilcode.util.ToastUtils;

public final class FormatToastTask implements Runnable {

    public final int code;
    public final boolean success;
    public final String message;

    public FormatToastTask(int code, boolean success, String message) {
        this.code = code;
        this.success = success;
        this.message = message;
    }

    @Override
    public final void run() {
        ToastUtils.showShort(this.code == 3 ? "请先完成当前测试项" :
                (this.success ? "格式化成功" : "格式化失败 " + this.message));
    }
}
