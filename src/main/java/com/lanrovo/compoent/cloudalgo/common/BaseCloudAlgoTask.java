/*
 * Abstract base for one cloud algorithm request: a subclass supplies onPrepare, createCall and
 * getTag, while this class holds per-task JSON params, a temp JPEG path, the app package and
 * version code, and the timestamp/sign pair sent with requests. Callers run init first, which
 * creates params and the temp path and then calls onPrepare. Images are then written to disk and
 * optionally uploaded through uploadImage, which reuses a cached URL for a file with the same MD5.
 * The algorithm call from createCall is run by executeRequest with a 20-second limit. Both network
 * paths return null on a network or server failure and log an error code instead of throwing: 3
 * for failures, 4 for a timeout.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.cydelor.common.network.RetrofitFactory;
import com.cydelor.common.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public abstract class BaseCloudAlgoTask {
    private Context appContext;
    protected String packageName;
    protected int appVersionCode;

    /**
     * Maps a task name to the JSON object its parameters are written into; null until init runs.
     */
    protected HashMap<String, JSONObject> params;

    protected String tempImagePath;
    /**
     * Sent as the platform header by uploadImage.
     */
    protected String version = "1";
    /**
     * Set together with sign by updateTimestampAndSign; uploadImage uses its own local timestamp
     * instead.
     */
    protected long timestamp;
    protected String sign;

    protected BaseCloudAlgoTask(Context context) {
        this.appContext = context;
        this.packageName = context.getPackageName();
        this.appVersionCode = DeviceUtils.getVersionCode(context);
    }

    private void logError(int errCode, String message) {
        Log.e(getTag(), "errCode : " + errCode + ", message : " + message);
    }

    public void init() {
        params = new HashMap<>();

        // Fixed file in app-private storage, so each save with a null path overwrites the previous
        // image.
        tempImagePath = appContext.getFilesDir().getAbsolutePath() + "/temp.jpg";

        // Runs after params exists, so subclasses can fill it in onPrepare.
        onPrepare();
    }

    /**
     * Writes raw image bytes to path, or to tempImagePath when path is null, which then requires
     * init to have run. Null or empty data, or an empty path, writes nothing; write errors are
     * printed, not thrown.
     */
    public void saveImageToFile(byte[] imageData, String path) {
        if (path == null) {
            path = tempImagePath;
        }

        if (imageData != null && imageData.length > 0 && !TextUtils.isEmpty(path)) {
            // Size is truncated to whole KB, e.g. 600,000 bytes gives 585; images over 500 KB only
            // log a warning and are still written.
            int sizeKB = (int) (imageData.length / 1024f);
            if (sizeKB <= 500) {
                Log.d(getTag(), "cloud algo input img size : " + sizeKB + " KB");
            } else {
                Log.d(getTag(), "cloud algo input img size : " + sizeKB + " KB, must less than 500 KB");
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                out.write(imageData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void updateTimestampAndSign() {
        timestamp = System.currentTimeMillis();
        // Signature is MD5 of "lanrovo", the millisecond timestamp and the package name, so it must
        // be refreshed together with timestamp.
        sign = Md5Utils.getStringMd5("lanrovo" + timestamp + packageName);
    }

    protected abstract void onPrepare();

    protected abstract <T> Call<CloudResponse<T>> createCall();

    /**
     * Adds key/value to the JSON object for task. init must have run and params must already hold
     * an entry for task, or get returns null and put fails with a NullPointerException.
     */
    public void putParam(String task, String key, Object value) {
        try {
            params.get(task).put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Executes the call from createCall synchronously on a pooled worker thread and waits for it.
     * Returns the response data, typed as StyleResult, only if the HTTP status and the body's c
     * code are both 200 and data is present; otherwise it returns null.
     */
    public Object executeRequest() {
        // The one-element array lets the anonymous Callable hand back data; the write is visible
        // here because Future.get establishes happens-before with the finished task.
        final Object[] result = new Object[1];
        Call<CloudResponse<StyleResult>> call = createCall();
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean success = false;
                try {
                    retrofit2.Response<CloudResponse<StyleResult>> bodyResponse = call.execute();
                    Log.d(getTag(), "onResponse isSuccessful : " + bodyResponse.isSuccessful());
                    Log.d(getTag(), "onResponse message : " + bodyResponse.message());
                    Log.d(getTag(), "onResponse code : " + bodyResponse.code());

                    CloudResponse<StyleResult> responseObject = bodyResponse.body();
                    Log.d(getTag(), "onResponse body : " + responseObject);
                    if (responseObject != null) {
                        Log.d(getTag(), "onResponse body data : " + responseObject.data);
                    }
                    if (bodyResponse.code() == 200 && responseObject != null && responseObject.code == 200 && responseObject.data != null) {
                        result[0] = responseObject.data;
                        success = true;
                    } else {
                        logError(3, "network error");
                    }
                } catch (IOException e) {
                    logError(3, e.toString());
                } catch (Exception e) {
                    logError(3, e.toString());
                }
                return success;
            }
        };

        Future<Boolean> future = Executors.newCachedThreadPool().submit(callable);
        Boolean success = false;
        try {
            // Waits at most 20 seconds; on timeout, interruption or an exception, success stays
            // false and null is returned.
            success = future.get(20L, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            logError(3, e.toString());
        } catch (InterruptedException e) {
            logError(3, e.toString());
        } catch (TimeoutException e) {
            logError(4, e.toString());
        }

        if (success != null && success.booleanValue()) {
            return result[0];
        } else {
            return null;
        }
    }

    protected abstract String getTag();

    /**
     * Uploads the file as multipart form data and returns the URL the server gives back. The
     * file's MD5 is the cache key: a non-expired cached URL is returned without any request, and a
     * successful upload is cached under it. Returns null for an empty path, a missing file, a
     * directory or any failed request; getHost throws if no host is set, and that is not caught
     * here.
     */
    public String uploadImage(Context context, String filePath) {
        // This local timestamp shadows the field, so updateTimestampAndSign is not needed before
        // uploading.
        long timestamp = System.currentTimeMillis();
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                String md5 = Md5Utils.getFileMd5(file);
                String cacheImageUrl = CloudAlgoCache.getInstance().getCachedUrl(context, md5);
                if (!TextUtils.isEmpty(cacheImageUrl)) {
                    Log.d(getTag(), "cacheImageUrl:" + cacheImageUrl);
                    return cacheImageUrl;
                }

                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                requestBodyBuilder.addFormDataPart("file", file.getName(), body);
                requestBodyBuilder.addFormDataPart("md5Code", md5);
                requestBodyBuilder.addFormDataPart("ifHttps", CloudAlgoConfig.getInstance().isHttps() ? "true" : "false");

                List<MultipartBody.Part> parts = requestBodyBuilder.build().parts();
                // The ifWise query flag is true when the host string contains "wise".
                boolean ifWise = CloudAlgoConfig.getInstance().getHost().contains("wise");
                final String[] rsp = new String[1];
                CloudAlgoApi cloudAlgoApi = RetrofitFactory.getRetrofit(CloudAlgoConfig.getInstance().getHost()).create(CloudAlgoApi.class);
                // Stores a fresh sign in the field, computed from the same local timestamp sent in
                // the timeStamp header so both match.
                Call<CloudResponse<String>> call = cloudAlgoApi.uploadMultipart(timestamp + "", packageName, appVersionCode + "", version, parts, sign = Md5Utils.getStringMd5("lanrovo" + timestamp + packageName), ifWise);
                boolean isSuccess = false;
                try {
                    retrofit2.Response<CloudResponse<String>> bodyResponse = (retrofit2.Response<CloudResponse<String>>) call.execute();
                    Log.d(getTag(), "onResponse isSuccessful : " + bodyResponse.isSuccessful());
                    Log.d(getTag(), "onResponse message : " + bodyResponse.message());
                    Log.d(getTag(), "onResponse code : " + bodyResponse.code());

                    CloudResponse responseObject = bodyResponse.body();
                    Log.d(getTag(), "onResponse body : " + responseObject);
                    if (responseObject != null) {
                        Log.d(getTag(), "onResponse body data : " + (String) responseObject.data);
                    }

                    // As in executeRequest, both the HTTP status and the body's own "c" code must
                    // be 200, and data must be present.
                    if (bodyResponse.code() == 200 && responseObject != null && responseObject.code == 200 && responseObject.data != null) {
                        rsp[0] = (String) responseObject.data;
                        isSuccess = true;
                    } else {
                        logError(3, "network error");
                    }
                } catch (IOException e) {
                    logError(3, e.toString());
                } catch (Exception e) {
                    logError(3, e.toString());
                }

                if (isSuccess) {
                    CloudAlgoCache.getInstance().cacheUrl(context, md5, rsp[0]);
                    return rsp[0];
                }
            }
        }
        return null;
    }

    /**
     * Data payload expected by executeRequest; the JSON array styleResultUrls is read into a raw
     * list.
     */
    public static class StyleResult {
        @SerializedName("styleResultUrls")
        public ArrayList styleResultUrls;
    }

    /**
     * Envelope for every server reply: field d carries the payload of type T, and c is the
     * server's own status code, checked against 200 alongside the HTTP status.
     */
    public static class CloudResponse<T> {
        @SerializedName("d")
        public T data;
        @SerializedName("c")
        public int code;
    }
}
