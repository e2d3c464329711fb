package com.cydelor.storyart.setting.feedback.upload;

import android.content.Context;

import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.storyart.setting.feedback.FeedbackDeviceInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one feedback to the feedback server: a multipart POST to {@code <feedback_host>api/feedback}
 * with the email, the description, the device details and the attached image files. The server's
 * address is the manifest meta-data "feedback_host". The call runs in the background and its result is
 * only logged; the feedback screen does not wait for it.
 */
public class FeedbackHandler {
    public static final String META_KEY = "feedback_host";
    private static final String TAG = "FeedbackHandler";

    public static void postFeedback(Context context, FeedbackDeviceInfo info) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addField(body, "email", info.getEmail());
        addField(body, "description", info.getDescription());
        addField(body, "brand", info.brand);
        addField(body, "model", info.model);
        addField(body, "osVersion", info.osVersion);
        addField(body, "screenSize", info.screenSize);
        addField(body, "cpuName", info.cpuName);
        addField(body, "memInfo", info.memInfo);
        addField(body, "availableStorage", info.availableStorage);
        addField(body, "totalStorage", info.totalStorage);
        addField(body, "language", info.language);
        addField(body, "channel", info.channel);
        addField(body, "packageName", info.packageName);
        addField(body, "summary", info.buildSummary());
        // Null paths and paths that are not regular files are skipped, so a deleted attachment
        // does not stop the upload.
        for (String path : info.getImages()) {
            if (path != null && new File(path).isFile()) {
                File file = new File(path);
                body.addFormDataPart("images", file.getName(), RequestBody.create(file, MediaType.parse("image/*")));
            }
        }
        String host = DeviceUtils.getMetaDataOrDefault(context, META_KEY, null);
        Request request = new Request.Builder().url(host + "api/feedback").post(body.build()).build();
        // A new client is made per call. enqueue returns at once, and the callbacks run on
        // OkHttp's threads, not the main thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, "feedback upload failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.d(TAG, "feedback upload answered " + response.code());
                // The body is never read. Closing the response releases its connection.
                response.close();
            }
        });
    }

    /** A value the device did not give (null) is left out. */
    private static void addField(MultipartBody.Builder body, String name, String value) {
        if (value != null) {
            body.addFormDataPart(name, value);
        }
    }
}
