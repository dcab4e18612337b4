package com.amap.api.col._3sl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sync.SyncMessage;

/**
 * Sharing of local files (photos, videos, logs) with other apps.
 */
public final class ShareAndMessageHelper {

    /**
     * Opens the system share sheet for the given local paths, through the app's FileProvider
     * (authority "<package>.fileprovider").
     */
    public static void shareFiles(Context context, ArrayList<String> paths) {
        String authority = context.getPackageName() + ".fileprovider";
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(context, authority, new File(path)));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Parses a message pushed by the camera. A JSON object with "eventid" gives what 0 and a
     * SyncMessage in obj; another JSON object gives what 1 with the text in obj; anything else
     * gives null.
     */
    public static Message parseCameraMessage(String data) {
        if (data == null) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(data.trim());
        } catch (JSONException e) {
            return null;
        }
        Message message = Message.obtain();
        if (!json.has("eventid")) {
            message.what = 1;
            message.obj = data;
            return message;
        }
        SyncMessage sync = new SyncMessage();
        sync.mode = json.optString("mode");
        sync.arg1 = json.optString("arg1");
        sync.arg = sync.arg1;
        sync.value = sync.arg1;
        sync.data = sync.arg1;
        sync.result = json.optString("result");
        sync.eventId = json.optString("eventid");
        sync.event = sync.eventId;
        sync.state = sync.eventId;
        sync.payload = json.optString("payload");
        message.what = 0;
        message.obj = sync;
        return message;
    }
}
