/*
 * Shows a feedback web page in a WebView and lets the page's file inputs pick local files.
 * onCreate posts device and app details to the page as a URL-encoded form. FileChooserClient
 * stores the WebView's callback in filePathCallback and opens a system content picker under
 * request code 33. onActivityResult turns the picked URI into a file path, passes a file URI or
 * null back through that callback, and clears it. onResume shows a clickable top bar while the
 * storage permission is missing, and onPermissionGranted hides it again.
 */
package com.taldeza.dv.activitys.feedback;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import permission.PermissionUtils;

import app.activity.BaseActivity;

import com.bumptech.glide.manager.g_2;
import com.taldeza.dv.aigz.R;
import com.selnelor.cameralib.utils.CameraUtils;

import helper.TopBarClickListener;
import helper.UriPathResolver;

import java.io.File;

import guard.ActivityGuard;

public class FeedbackActivity extends BaseActivity {
    public static final int defaultCode;

    static {
        defaultCode = 0;
    }

    /**
     * onResume checks this permission on versions before Android R.
     */
    public String[] readPermissions = {"android.permission.READ_MEDIA_IMAGES"};
    /**
     * onResume checks this permission from Android R onward.
     */
    public String[] storagePermissions = {"android.permission.MANAGE_EXTERNAL_STORAGE"};
    public LinearLayout topBar;
    public WebView webView;
    /**
     * The WebView callback still waiting for a picked file, shared by FileChooserClient, which
     * sets it, and onActivityResult, which answers it; null when no chooser is open.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 33 is handled, the same code FileChooserClient starts the picker with.
        if (requestCode != 33) return;

        // With no pending callback there is nobody to answer, so the result is dropped.
        if (filePathCallback == null) {
            return;
        }
        // -1 is Activity.RESULT_OK. A cancelled picker or missing data leaves uri null, and the
        // callback then gets null at the end.
        if (intent == null || resultCode != -1) {
            uri = null;
        } else {
            uri = intent.getData();
        }

        if (uri != null) {
            String string = null;
            g_2.l("UPFILE", "onActivityResult" + uri.toString());
            // Document URIs carry a provider-specific id, so the path is rebuilt according to the
            // provider authority.
            if (DocumentsContract.isDocumentUri(this, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    //ExternalStorageProvider
                    String docId = DocumentsContract.getDocumentId(uri);
                    // An id such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                    // giving the external storage directory plus "/DCIM/a.jpg". Any other volume
                    // leaves the path null.
                    String[] split = docId.split(":");
                    String storageType = split[0];
                    if ("primary".equalsIgnoreCase(storageType)) {
                        string = Environment.getExternalStorageDirectory() + "/"
                                + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    //DownloadsProvider
                    String id = DocumentsContract.getDocumentId(uri);
                    // The downloads document id is parsed as a long; a non-numeric id leaves
                    // string null and ends in the null callback.
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        string = UriPathResolver.getDataColumn(this, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        string = null;
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    //MediaProvider
                    String wholeID = DocumentsContract.getDocumentId(uri);
                    // An id such as "image:17" selects the images table and queries it with _id=?
                    // bound to "17".
                    String[] split = wholeID.split(":");
                    String mediaType = split[0];
                    Uri contentUri = null;
                    if ("image".equals(mediaType)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(mediaType)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(mediaType)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};
                    string = UriPathResolver.getDataColumn(this, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                //MediaStore (and general)
                string = UriPathResolver.getDataColumn(this, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                //File
                string = uri.getPath();
            }

            // Any URI that resolved to no path, or to an empty one, skips this block and ends with
            // the null answer below.
            if (!TextUtils.isEmpty(string)) {
                File file = new File(string);
                // The WebView receives a file URI built from the resolved path, not the URI the
                // picker returned.
                Uri filePathUri = Uri.fromFile(file);
                g_2.l("UPFILE", "onActivityResult after parser uri:" + filePathUri.toString());
                filePathCallback.onReceiveValue(new Uri[]{filePathUri});
                // The callback is cleared after its single answer, so a later chooser or result
                // never reuses it.
                filePathCallback = null;
                return;
            }
        }
        // Passing null tells the WebView that no file was chosen, which ends the page's pending
        // file input.
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        topBar = findViewById(R.id.topBar);
        webView = findViewById(R.id.web_view);

        // JavaScript and DOM storage are turned on for the feedback page before anything is
        // loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // 构造url参数
        String clientInfo = android.os.Build.MODEL;
        // The netType parameter is sent the device manufacturer, and clientInfo is sent the model.
        String netType = android.os.Build.MANUFACTURER;
        int osVersion = android.os.Build.VERSION.SDK_INT;
        String clientVersion = ActivityGuard.getVersionName(this);
        String imei = CameraUtils.getImei(this);
        String customInfo = CameraUtils.getCustomInfo(this);
        String os = CameraUtils.getOsInfo(this);

        // Each string value goes through Uri.encode, so a model "Pixel 7" is sent as "Pixel%207".
        // osVersion is an int and needs no encoding.
        String urlParam = "clientInfo=" + Uri.encode(clientInfo) +
                "&netType=" + Uri.encode(netType) +
                "&osVersion=" + osVersion +
                "&clientVersion=" + Uri.encode(clientVersion) +
                "&imei=" + Uri.encode(imei) +
                "&customInfo=" + Uri.encode(customInfo) +
                "&os=" + Uri.encode(os);

        // LoadUrlWebViewClient loads every link inside this WebView instead of handing it
        // elsewhere.
        LoadUrlWebViewClient webViewClient = new LoadUrlWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new FileChooserClient());
        // postUrl sends urlParam's bytes as the POST body, so the page receives these details as
        // form fields rather than in the address.
        webView.postUrl("https://support.qq.com/product/YOUR_PRODUCT_ID", urlParam.getBytes());

    }

    @Override
    public final void onResume() {
        super.onResume();
        // From Android R onward the check uses MANAGE_EXTERNAL_STORAGE; before that it uses
        // READ_MEDIA_IMAGES. The check runs on every resume, so the bar follows changes made in
        // system settings.
        final String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? storagePermissions : readPermissions;
        boolean isGranted = PermissionUtils.hasPermissions(this, permissions);
        if (!isGranted) {
            topBar.setVisibility(View.VISIBLE);
            // The bar gets its click listener only while the permission is missing, and the
            // listener is handed this activity.
            topBar.setOnClickListener(new TopBarClickListener(this));
        } else {
            topBar.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onPermissionGranted(int i) {
        // The bar is hidden for any granted request code i.
        topBar.setVisibility(View.GONE);
    }


    /**
     * An inner class, so it reads and writes the activity's filePathCallback and starts the picker
     * from the activity.
     */
    public final class FileChooserClient extends WebChromeClient {
        @SuppressLint("NewApi")
        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback_, FileChooserParams fileChooserParams) {
            // 删掉前一次残留的回调
            if (filePathCallback != null) {
                // The previous callback is answered with null so its file input ends instead of
                // waiting forever.
                filePathCallback.onReceiveValue(null);
            }

            String dataString = "file chooser params：" + fileChooserParams.toString();
            g_2.l("UPFILE", dataString);
            filePathCallback = filePathCallback_;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType((fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0)
                    ? fileChooserParams.getAcceptTypes()[0] : "*/*");

            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 33);

            // Returning true promises the WebView that filePathCallback will be answered, which
            // onActivityResult does.
            return true;
        }
    }

}
