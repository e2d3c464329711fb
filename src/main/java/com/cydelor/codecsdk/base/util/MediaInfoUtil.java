package com.cydelor.codecsdk.base.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.common.utils.LogUtils;

/**
 * Reads an audio file's duration (ms) and bitrate from its metadata.
 */
public final class MediaInfoUtil {

    public static void loadAudioInfo(Context context, Uri uri, AudioInfo info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String path = UriUtils.getPath(context, uri);
            // A file path is preferred; without one, the Uri is opened through the Context.
            if (!TextUtils.isEmpty(path)) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // Missing keys leave the earlier values. A malformed duration throws into the catch
            // below, so bitrate is then not read.
            if (!TextUtils.isEmpty(duration)) {
                info.duration = Long.parseLong(duration);
            }
            if (!TextUtils.isEmpty(bitrate)) {
                info.bitrate = Integer.parseInt(bitrate);
            }
        } catch (Exception e) {
            LogUtils.error("MediaInfoUtil", "audio info read failed: " + e);
        } finally {
            // release can itself throw. Swallowing it keeps cleanup from raising out of this
            // method.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
