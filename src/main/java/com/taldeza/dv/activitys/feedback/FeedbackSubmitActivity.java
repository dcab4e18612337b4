/*
 * Collects a feedback text and a contact string, then reports them to the cloud together with a
 * copy of the app log. onCreate copies the log file under a name prefixed with the OS info and
 * wires up the submit button. A click shows a shared loading dialog and starts a worker thread.
 * That thread checks that the text is non-empty and that ping reaches the cloud host, uploads the
 * log copy to OSS, posts a form describing the app, device and feedback to the cloud's feedback
 * endpoint, and hands success or failure to UI-thread tasks. The worker thread writes the
 * activity's text, client and key fields.
 */
package com.taldeza.dv.activitys.feedback;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;
import com.selnelor.cameralib.utils.FileUtils;
import com.selnelor.cameralib.utils.SsidUtils;
import com.selnelor.cameralib.utils.okhttp.Api.ApiUtils;

import app.activity.BaseActivity;

import helper.LoadingDialogHelper;
import helper.SubmitFailureTask;
import helper.SubmitSuccessTask;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import logging.FileLogger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import guard.ActivityGuard;

public class FeedbackSubmitActivity extends BaseActivity {
    public String contactText;
    public String feedbackText;
    public String logPath;
    /**
     * The object key of the uploaded log copy, used to build the log link in the submitted form.
     */
    public String uploadedObjectKey;
    public OSSClient ossClient;
    public OSSCredentialProvider credentialsProvider;
    public Button submitButton;
    public EditText contactInput;
    public EditText feedbackInput;
    /** The cloud's base URL as ApiUtils reads it: the "cloud.base.url" setting, else the vendor's. */
    public static String cloudBaseUrl() {
        String url = System.getProperty("cloud.base.url", ApiUtils.DEFAULT_BASE_URL);
        // A trailing slash is added when missing, so "…/api" becomes "…/api/" and the later "oss/"
        // and "index.php" concatenations get exactly one separator.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Blocks the calling thread while ping runs against the cloud's host: 2 echo requests with a
     * 100 second deadline (-w is in seconds). It must not run on the UI thread. Returns true only
     * on exit status 0; an IOException or interrupt yields false.
     */
    public static final boolean isNetworkAvailable ()
    {
        Runtime r = Runtime.getRuntime();

        // result only feeds the debug log in the finally block.
        String result = "result = null";
        Process process = null;
        try
        {
            // Only the host part of the base URL is pinged; the scheme and path are dropped.
            process = r.exec("ping -c 2 -w 100 " + Uri.parse(cloudBaseUrl()).getHost());

            int status = process.waitFor();

            if (status == 0)
                result = "result = success";
            else
                result = "result = failed";

            // Returning from inside try still runs finally, so the process is destroyed and the
            // outcome logged on success too.
            return status == 0;

        }
        catch (IOException e)
        {
            result = "result = IOException";
        }
        catch (InterruptedException e)
        {
            result = "result = InterruptedException";
        }
        finally
        {
            if (process != null)
                process.destroy();
            Log.d("----result---", result);
        }

        // Reached only after one of the caught exceptions.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        submitButton = findViewById(R.id.btn_submit);
        feedbackInput = findViewById(R.id.feed_field_cotent);
        contactInput = findViewById(R.id.emil_phone);

        String filename = FileLogger.getLogFilePath();
        String deviceModel = CameraUtils.getOsInfo(this);
        // For a log at "/x/y/app.log" and OS info "M", the prefix is "/x/y/M_"; the copy's path
        // returned by copyWithPrefix becomes logPath.
        String prefix = filename.substring(0, filename.lastIndexOf("/")) + File.separator + deviceModel + "_";
        logPath = FileUtils.copyWithPrefix(filename,prefix);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FeedbackSubmitActivity activity = FeedbackSubmitActivity.this;
                // 复用仍然有效的加载框，否则重新创建
                if (LoadingDialogHelper.dialog == null || LoadingDialogHelper.activityRef == null
                        || LoadingDialogHelper.activityRef.get() == null
                        || LoadingDialogHelper.activityRef.get().isFinishing()) {
                    WeakReference<Activity> reference = new WeakReference<>(activity);
                    LoadingDialogHelper.activityRef = reference;
                    LoadingDialogHelper.dialog = new AlertDialog.Builder(reference.get()).create();
                    View loadingView = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
                    AlertDialog dialog = LoadingDialogHelper.dialog;
                    dialog.setView(loadingView);
                    // A transparent background and no dimming leave only the loading layout
                    // visible over the form.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    LoadingDialogHelper.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    LoadingDialogHelper.dialog.setCancelable(false);
                }
                LoadingDialogHelper.dialog.show();
                // After these two steps the dialog ends up non-cancelable while the submit runs.
                if (LoadingDialogHelper.dialog != null) {
                    LoadingDialogHelper.dialog.setCancelable(true);
                }
                if (LoadingDialogHelper.dialog != null) {
                    LoadingDialogHelper.dialog.setCancelable(false);
                }
                // The ping, the OSS upload and the blocking OkHttp execute all run on this worker
                // thread, because Android rejects network calls on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        feedbackText = feedbackInput.getText().toString();
                        contactText = contactInput.getText().toString();

                        // The access key pair is not in the sources: like the cloud's address, it is
                        // a setting.
                        credentialsProvider = new OSSPlainTextAKSKCredentialProvider(
                                System.getProperty("oss.access.key.id", ""), System.getProperty("oss.access.key.secret", ""));

                        // Each OSS request gets 15 second connect and socket timeouts, at most 5
                        // concurrent requests, and up to 2 retries on error.
                        ClientConfiguration conf = new ClientConfiguration();
                        conf.setConnectionTimeout(15 * 1000);
                        conf.setSocketTimeout(15 * 1000);
                        conf.setMaxConcurrentRequest(5);
                        conf.setMaxErrorRetry(2);

                        // The OSS client is pointed at the same cloud base URL as the feedback
                        // endpoint.
                        ossClient = new OSSClient(getApplicationContext(), cloudBaseUrl(), credentialsProvider, conf);

                        // Neither this check nor the network check returns. The upload block below
                        // repeats both conditions, so either failure only skips the upload, after
                        // its toast and dialog dismissal are posted.
                        if(feedbackText.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    Toast.makeText(getApplicationContext(),"反馈内容不能为空哦",Toast.LENGTH_SHORT).show();
                                    LoadingDialogHelper.dismiss();
                                }
                            });
                        }
                        if(!isNetworkAvailable()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    Toast.makeText(getApplicationContext(),"请检查网络是否可用",Toast.LENGTH_SHORT).show();
                                    LoadingDialogHelper.dismiss();
                                }
                            });
                        }

                        // 上传文件到阿里云OSS
                        if(!feedbackText.isEmpty() && isNetworkAvailable()) {
                            try {
                                // The bucket "oss" is the first path segment of the log link below.
                                PutObjectRequest record = new PutObjectRequest("oss", SsidUtils.getFileName(logPath), logPath);
                                Log.d("path", SsidUtils.getFileName(logPath));
                                Log.d("反馈内容", feedbackText);
                                // The key is set before putObject, so the form's log link names
                                // this key even if the upload throws.
                                uploadedObjectKey = SsidUtils.getFileName(logPath);
                                // 上传文件
                                PutObjectResult uploadRecord = ossClient.putObject(record);
                                Log.d("PutObject", "UploadSuccess");
                                Log.d("ETag", uploadRecord.getETag());
                                Log.d("RequestId", uploadRecord.getRequestId());
                            } catch (ClientException e) {
                                // Upload failures are only logged; the flow continues and the
                                // feedback form is still posted.
                                e.printStackTrace();
                            } catch (ServiceException e) {
                                Log.e("RequestId", e.getRequestId());
                                Log.e("ErrorCode", e.getErrorCode());
                                Log.e("HostId", e.getHostId());
                                Log.e("RawMessage", e.getRawMessage());
                            }

                            // 构造表单数据
                            OkHttpClient client = new OkHttpClient();

                            FormBody formBody;
                            try {
                                FormBody.Builder formBuilder = new FormBody.Builder();
                                formBuilder.add("uid", "123456");
                                // The log link is the base URL plus "oss/" plus the object key.
                                formBuilder.add("log", cloudBaseUrl() + "oss/" + uploadedObjectKey);
                                formBuilder.add("os", "Android");
                                formBuilder.add("manufaturer", "Google");
                                formBuilder.add("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                                formBuilder.add("mobileModel", Build.MODEL);
                                formBuilder.add("mobileName", Build.BRAND);
                                formBuilder.add("appVersionName", ActivityGuard.getVersionName(getApplicationContext()));
                                // The application info is looked up for the app's own package. A
                                // NameNotFoundException is rethrown unchecked, which ends the
                                // worker thread before any request is sent.
                                formBuilder.add("appPackageName", getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).packageName);
                                formBuilder.add("devVersionCode", String.valueOf(Build.VERSION.SDK_INT));
                                formBuilder.add("devVersionName", Build.VERSION.RELEASE);
                                formBuilder.add("devPackageName", getApplicationContext().getPackageName());
                                // Feedback and contact are joined with "_", so "crash" and "123"
                                // are sent as "crash_123".
                                formBuilder.add("problemDesc", feedbackText+"_"+contactText);
                                formBody = formBuilder.build();
                            } catch (PackageManager.NameNotFoundException e) {
                                throw new RuntimeException(e);
                            }

                            // 发起POST请求
                            Request.Builder builder = new Request.Builder();
                            builder.addHeader("content-type", "application/json");

                            builder.url(cloudBaseUrl() + "index.php?r=api/feedback/report");
                            // The form body goes out as a POST to the feedback report route under
                            // the base URL.
                            builder.method("POST", formBody);

                            Request request = builder.build();
                            try {
                                Call requestCall = client.newCall(request);

                                // 获取响应结果
                                Response response = requestCall.execute();
                                // string() reads the whole response body into memory before the
                                // success check below.
                                String string = response.body().string();
                                Log.e("请求服务器",string);

                                // A non-2xx status or an empty response body counts as failure.
                                // Any other body is treated as success without being parsed.
                                if(!response.isSuccessful() || string.isEmpty()){
                                    // The failure task runs on the UI thread and is handed this
                                    // activity.
                                    runOnUiThread(new SubmitFailureTask(FeedbackSubmitActivity.this));
                                    System.out.println("提交失败");
                                }else{
                                    // The success task runs on the UI thread and is handed this
                                    // activity.
                                    runOnUiThread(new SubmitSuccessTask(FeedbackSubmitActivity.this));
                                    System.out.println("提交成功");
                                }
                            } catch (IOException e) {
                                // No answer from the server is a failed submit too.
                                runOnUiThread(new SubmitFailureTask(FeedbackSubmitActivity.this));
                            }
                        }
                    }
                }).start();
            }
        });
    }

}
