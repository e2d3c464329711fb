package com.cydelor.storyart.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.cydelor.storyart.R;
import com.cydelor.storyart.common.media.ToastUtils;

import java.util.List;

public class ShareUtils {

    public static void shareToFacebook(Activity activity, Uri shareUri, String type) {
        if (isAppInstalled(activity, "com.facebook.katana")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type + "/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            String content = "";
            shareIntent.putExtra(Intent.EXTRA_TEXT, content + "#StoryChic");

            // setPackage limits resolution to the Facebook app, so the chooser lists only its
            // share targets.
            shareIntent.setPackage("com.facebook.katana");
            // If Facebook is installed but has no activity for this MIME type, the user sees the
            // same not-installed toast.
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(Intent.createChooser(shareIntent, "Share"));
            } else {
                ToastUtils.showToast(activity, activity.getString(R.string.facebook_notinstall_alert));
            }
        } else {
            ToastUtils.showToast(activity, activity.getString(R.string.facebook_notinstall_alert));
        }
    }

    public static void shareToInstagram(Activity activity, Uri shareUri, String type, boolean post_to_story) {
        if (isAppInstalled(activity, "com.instagram.android")) {
            final Intent intentToShare = new Intent(Intent.ACTION_SEND);
            intentToShare.setType(type + "/*");
            intentToShare.putExtra(Intent.EXTRA_STREAM, shareUri);
            String content = "";
            intentToShare.putExtra(Intent.EXTRA_TEXT, content + "#StoryChic");

            boolean storyActivity = false;
            boolean postActivity = false;
            // No package is set yet, so every activity able to handle the intent is listed. Only
            // Instagram's story or feed handler is matched by class name; other apps' entries are
            // simply passed over.
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(intentToShare, 0);
            for (ResolveInfo info : resInfo) {
                Log.d("yull", "info.activityInfo.name = " + info.activityInfo.name);
                // post_to_story picks which handler to look for. setClassName makes the intent
                // explicit, targeting that one activity.
                if (post_to_story && info.activityInfo.name.equalsIgnoreCase("com.instagram.share.handleractivity.StoryShareHandlerActivity")) {
                    intentToShare.setClassName("com.instagram.android", "com.instagram.share.handleractivity.StoryShareHandlerActivity");
                    storyActivity = true;
                } else if (!post_to_story && info.activityInfo.name.equalsIgnoreCase("com.instagram.share.handleractivity.ShareHandlerActivity")) {
                    intentToShare.setClassName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
                    postActivity = true;
                }
            }
            // Both checks are needed. Without a matched handler the intent has no component and
            // could resolve to some other app, so the flags send that case to the toast.
            if (intentToShare.resolveActivity(activity.getPackageManager()) != null && (storyActivity || postActivity)) {
                activity.startActivity(Intent.createChooser(intentToShare, "Share"));
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.instagram_notinstall_alert), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.instagram_notinstall_alert), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No package and no caption are set, and nothing is checked before the chooser opens. Any app
     * that accepts the type can be picked.
     */
    public static void shareToAnyApp(Activity activity, Uri shareUri, String type) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType(type+"/*");
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        activity.startActivity(
                Intent.createChooser(share, activity.getResources().getText(R.string.share_send_to_string)));
    }

    public static void shareToWhatsApp(Activity activity, Uri shareUri, String type) {
        if (isAppInstalled(activity, "com.whatsapp")) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType(type+"/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            String shareText = "#StoryChic";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            // Unlike the Facebook path, this intent is not checked with resolveActivity before it
            // is started.
            shareIntent.setPackage("com.whatsapp");
            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            ToastUtils.showToast(activity, activity.getString(R.string.whatsapp_notinstall_alert));
        }
    }

    /**
     * The package counts as installed whenever getPackageInfo succeeds. Only NameNotFoundException
     * is caught and read as not installed.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
