/*
 * Uploads one object with a blocking PUT request. The constructor prepares the shared log file,
 * parses a fixed endpoint, checks the credentials and builds the RequestOperation that it keeps in
 * ctx. putObject reads only ctx, so it must run after construction. It fills a RequestMessage with
 * the Date, Content-Type and User-Agent headers, the CRC64 flag and the cname-exclusion flag, then
 * submits a RequestTask to a shared executor and waits for the parsed result.
 */
package camera.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import app.model.Choice;
import app.model.DetailedRecord;
import app.model.Record;
import oss.auth.Credentials;
import common.AppSettings;
import common.AsciiFilter;
import common.HeaderMap;
import common.OssUtils;
import common.VersionInfo;
import core.HttpMethod;
import core.LogFileManager;
import core.LogInitTask;
import internal.ExtensionOperation;
import internal.PutObjectResponseParser;
import internal.RequestMessage;
import internal.RequestOperation;
import network.ExecutionContext;
import network.RequestTask;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The upload role that CommCapabilityManager used to share: sends a PUT with authorization
 * required. The endpoint, credentials, request operation, extension operation and configuration
 * stand in the shared fields.
 */
public final class ObjectUploadClient implements ObjectUploader {

    /**
     * Set by the constructor: tag holds the endpoint URI, menu the credentials, capabilityList the
     * config, ctx the RequestOperation and deviceAttr an ExtensionOperation; all are typed Object,
     * so every use casts.
     */
    public Object tag;
    public Object menu;
    public Object deviceAttr;
    public Object capabilityList;
    public Object ctx;

    @Override
    public final DetailedRecord putObject(Record request) throws ClientException, ServiceException {
        RequestOperation client = (RequestOperation) ctx;
        RequestMessage httpMessage = new RequestMessage();
        httpMessage.authorizationRequired = true;
        httpMessage.endpoint = client.endpoint;
        httpMessage.method = HttpMethod.PUT;
        httpMessage.bucketName = request.nickname;
        httpMessage.objectKey = request.key;
        if (request.value != null) {
            httpMessage.uploadFilePath = request.value;
        }
        HeaderMap httpHeaders = httpMessage.headers;
        // A Date header already present is kept; otherwise it is formatted from the corrected time
        // while holding the AppSettings class lock.
        if (httpHeaders.get("Date") == null) {
            String date;
            synchronized (AppSettings.class) {
                date = AppSettings.getDateFormat().format(new Date(AppSettings.getCorrectedTime()));
            }
            httpHeaders.put("Date", date);
        }
        HttpMethod method = httpMessage.method;
        if ((method == HttpMethod.POST || method == HttpMethod.PUT)
                && TextUtils.isEmpty((String) httpHeaders.get("Content-Type"))) {
            // The content type is guessed from the upload file first, then from the object key
            String uploadFilePath = httpMessage.uploadFilePath;
            String objectKey = httpMessage.objectKey;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String contentType;
            // For "clip.mp4" the extension "mp4" is looked up; with no dot, lastIndexOf gives -1
            // and the whole path is looked up, which usually gives null and falls through to the
            // object key.
            if (uploadFilePath == null || (contentType = mimeTypeMap.getMimeTypeFromExtension(
                    uploadFilePath.substring(uploadFilePath.lastIndexOf('.') + 1))) == null) {
                if (objectKey != null) {
                    contentType = mimeTypeMap.getMimeTypeFromExtension(objectKey.substring(objectKey.lastIndexOf('.') + 1));
                    if (contentType == null) {
                        contentType = "application/octet-stream";
                    }
                } else {
                    // With neither a file path nor a key, the generic binary type is used.
                    contentType = "application/octet-stream";
                }
            }
            httpHeaders.put("Content-Type", contentType);
        }
        httpMessage.httpDnsEnabled = false;
        httpMessage.credentialProvider = client.credentialProvider;
        httpMessage.pathStyleAccessEnabled = false;
        httpMessage.customPathPrefixEnabled = false;
        httpMessage.ipWithHeader = null;
        // The user agent is built once per process into the static VersionInfo.userAgent and
        // reused by later uploads. Model and build ID pass through AsciiFilter first.
        if (TextUtils.isEmpty(VersionInfo.userAgent)) {
            StringBuilder builder = new StringBuilder("aliyun-sdk-android/").append("2.9.13");
            String systemInfo = "(" + System.getProperty("os.name") + "/Android " + Build.VERSION.RELEASE + "/"
                    + AsciiFilter.filter(Build.MODEL) + ";" + AsciiFilter.filter(Build.ID) + ")";
            VersionInfo.userAgent = builder.append(TextUtils.isEmpty(systemInfo)
                    ? System.getProperty("http.agent").replaceAll("[^\\p{ASCII}]", "?") : systemInfo).toString();
        }
        httpHeaders.put("User-Agent",
                TextUtils.isEmpty(null) ? VersionInfo.userAgent : VersionInfo.userAgent + "/" + null);
        if (httpMessage.headers.containsKey("Range") || httpMessage.parameters.containsKey("x-oss-process")) {
            httpMessage.checkCRC64 = false;
        }
        String host = client.endpoint.getHost();
        boolean inCnameExcludeList = false;
        // Only the endpoint host's suffix is compared, and only the list entries are lowercased:
        // host "img.example.com" matches the entry "Example.com".
        for (Object cname : Collections.unmodifiableList(client.config.cnameExcludeList)) {
            if (host.endsWith(((String) cname).toLowerCase())) {
                inCnameExcludeList = true;
                break;
            }
        }
        httpMessage.inCnameExcludeList = inCnameExcludeList;
        // Without an explicit setting the client default applies, which is off
        boolean checkCRC64 = true;
        // Worked cases: NULL gives false, YES gives true, any other answer gives false.
        Enum crc64 = request.answer;
        if (crc64 != Choice.Answer.NULL) {
            if (crc64 != Choice.Answer.YES) {
                checkCRC64 = false;
            }
        } else {
            checkCRC64 = false;
        }
        httpMessage.checkCRC64 = checkCRC64;
        // The request's answer is written back as YES or NO, so the same request never reaches
        // this step with NULL again.
        request.answer = checkCRC64 ? Choice.Answer.YES : Choice.Answer.NO;
        ExecutionContext callable = new ExecutionContext<>(client.httpClient, request, client.applicationContext);
        callable.callback = null;
        PutObjectResponseParser taskResult = new PutObjectResponseParser();
        // get() blocks the calling thread until the task and its retries, up to maxRetryCount,
        // finish; putObject therefore returns only with a result or an exception.
        Future future = RequestOperation.executorService.submit(
                new RequestTask<>(httpMessage, taskResult, callable, client.maxRetryCount));
        try {
            Object result = future.get();
            DetailedRecord uploadResult = (DetailedRecord)result;
            // verifyResult runs on the result before it is returned.
            client.verifyResult(request, uploadResult);
            return uploadResult;
        } catch (InterruptedException e) {
            throw new ClientException(" InterruptedException and message : " + e.getMessage(), e);
        } catch (ExecutionException e) {
            // Client and service failures thrown inside the task are rethrown as they are; any
            // other cause is printed and wrapped in a ClientException.
            Throwable cause = e.getCause();
            if (cause instanceof ClientException) {
                throw (ClientException)cause;
            } else if (cause instanceof ServiceException) {
                throw (ServiceException)cause;
            } else {
                cause.printStackTrace();
                throw new ClientException("Unexpected exception!" + cause.getMessage());
            }
        }
    }

    public ObjectUploadClient(Context context, Credentials credentialProvider, ClientConfig conf) {
        // Prepares the shared log file once per process
        Context applicationContext = context.getApplicationContext();
        // 5242880 bytes is 5 × 1024 × 1024, a 5 MiB log size limit.
        LogFileManager.maxLogSize = 5242880L;
        File logFile;
        // Setup runs again whenever the log context or instance is missing or the log file is
        // absent or deleted, so the log file can be created again later in the process.
        if (LogFileManager.context == null || LogFileManager.instance == null
                || (logFile = LogFileManager.logFile) == null || !logFile.exists()) {
            LogFileManager.context = applicationContext.getApplicationContext();
            LogFileManager.instance = LogFileManager.getInstance();
            LogFileManager.logThread.executor.execute(new LogInitTask());
        }
        URI uri;
        try {
            // The URI is kept in tag before the credential check, so tag is already set even when
            // the constructor then throws.
            uri = new URI("http://oss-cn-shenzhen.aliyuncs.com");
            this.tag = uri;
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(
                    "Endpoint must be a string like 'http://oss-cn-****.aliyuncs.com',or your cname like 'http://image.cnamedomain.com'!");
        }
        if(credentialProvider == null){
            throw new IllegalArgumentException("CredentialProvider can't be null.");
        } else{
            Boolean ip = false;
            try{
                // If the IP test throws, ip stays false and only the https-with-IP check below is
                // skipped.
                ip = OssUtils.isIpAddress(uri.getHost());
            }catch (Exception e){
                e.printStackTrace();
            }

            // The https-with-IP check can only fail for an https endpoint whose host is an IP
            // address.
            if(((URI) this.tag).getScheme().equals("https") && ip){
                throw new IllegalArgumentException("endpoint should not be format with https://ip.");
            }else{
                this.menu = credentialProvider;
                this.capabilityList = conf;
                // The RequestOperation gets the application context, the endpoint, the credentials
                // and the config; putObject takes its endpoint, credential provider, HTTP client
                // and retry count from here.
                this.ctx = new RequestOperation(context.getApplicationContext(), (URI) this.tag, credentialProvider,
                        (ClientConfig)this.capabilityList);
                this.deviceAttr = new ExtensionOperation();
            }
        }
    }

}
