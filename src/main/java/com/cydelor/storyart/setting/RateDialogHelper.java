/*
 * Builds and shows a two-page rating dialog. The first page has a five-star button that opens the
 * app's store listing and a one-to-four-star button that switches to a feedback page of five
 * toggleable lines. Back, the close view and the page-two cancel all call
 * settings.onRateDialogClosed before dismissing. Opening the store and a successful feedback
 * submit instead mark the app as rated. Nothing stores which page or lines were chosen except the
 * visibility of the dialog's own views, so the submit handler reads the line*_up views back to
 * learn the selection.
 */
package com.cydelor.storyart.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.cydelor.storyart.common.media.IoUtils;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.PackageChecker;

import instagramstory.maker.unfold.R;

import java.util.HashMap;
import java.util.Map;

public class RateDialogHelper {

    /**
     * One shared AppConfig instance, fetched when the class loads. Every listener records the
     * closed or rated state through it.
     */
    private static AppConfig settings = AppConfig.getInstance();

    /**
     * Each call inflates a new Dialog. The anonymous listeners capture activity and rateDialog,
     * which is why both are final.
     */
    public static void showRateDialog(final Activity activity, boolean reShowDialog) {
        final Dialog rateDialog = new Dialog(activity, R.style.Theme_dialog);
        rateDialog.setContentView(R.layout.dialog_rate_page1_layout);
        // Back dismisses the dialog after recording the close, then returns false so the default
        // back handling still runs. Returning true for every other key consumes it, so no other
        // key reaches the dialog.
        rateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    settings.onRateDialogClosed(activity);
                    rateDialog.dismiss();
                    return false;
                }
                return true;
            }
        });
        // The close view takes the same path as back: record the close, then dismiss.
        rateDialog.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.onRateDialogClosed(activity);
                rateDialog.dismiss();
            }
        });

        // The tap does nothing when there is no network. The rated flag and the event are set
        // before the store is launched. If startActivity throws ActivityNotFoundException, the app
        // stays marked as rated, the dialog stays open and only a toast appears.
        rateDialog.findViewById(R.id.tv_rate_5_star).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IoUtils.isNetworkConnected(activity)) {
                    try {
                        settings.setRated(activity, true);
                        EventTracker.logEvent(activity, "evaluate_dialog_button_click", "button_item", "star5");
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // The intent is pinned to com.android.vending only when that package is
                        // installed. Otherwise it stays implicit, so any app handling the market
                        // scheme can open it, and having none ends in the catch below.
                        if (PackageChecker.checkAppInstalled(activity, "com.android.vending")) {
                            goToMarket.setPackage("com.android.vending");
                        }
                        activity.startActivity(goToMarket);
                        // The dialog is dismissed only after startActivity returns without
                        // throwing.
                        rateDialog.dismiss();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });

        // Also gated on network. This neither closes the dialog nor marks the app as rated; it
        // only logs and swaps pages. INVISIBLE, rather than GONE, keeps the first page's layout
        // space while the feedback page shows.
        rateDialog.findViewById(R.id.tv_rate_1_4_star).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IoUtils.isNetworkConnected(activity)) {
                    EventTracker.logEvent(activity, "evaluate_dialog_button_click", "button_item", "star1_4");
                    rateDialog.findViewById(R.id.rl_123_page).setVisibility(View.VISIBLE);
                    rateDialog.findViewById(R.id.rl_rate_page).setVisibility(View.INVISIBLE);
                }
            }
        });

        rateDialog.findViewById(R.id.rl_line1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateDialog.findViewById(R.id.line1_up).getVisibility() == View.VISIBLE) {
                    rateDialog.findViewById(R.id.line1_up).setVisibility(View.INVISIBLE);
                } else {
                    rateDialog.findViewById(R.id.line1_up).setVisibility(View.VISIBLE);
                }
            }
        });
        rateDialog.findViewById(R.id.rl_line2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateDialog.findViewById(R.id.line2_up).getVisibility() == View.VISIBLE) {
                    rateDialog.findViewById(R.id.line2_up).setVisibility(View.INVISIBLE);
                } else {
                    rateDialog.findViewById(R.id.line2_up).setVisibility(View.VISIBLE);
                }
            }
        });
        rateDialog.findViewById(R.id.rl_line3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateDialog.findViewById(R.id.line3_up).getVisibility() == View.VISIBLE) {
                    rateDialog.findViewById(R.id.line3_up).setVisibility(View.INVISIBLE);
                } else {
                    rateDialog.findViewById(R.id.line3_up).setVisibility(View.VISIBLE);
                }
            }
        });
        rateDialog.findViewById(R.id.rl_line4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateDialog.findViewById(R.id.line4_up).getVisibility() == View.VISIBLE) {
                    rateDialog.findViewById(R.id.line4_up).setVisibility(View.INVISIBLE);
                } else {
                    rateDialog.findViewById(R.id.line4_up).setVisibility(View.VISIBLE);
                }
            }
        });
        rateDialog.findViewById(R.id.rl_line5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rateDialog.findViewById(R.id.line5_up).getVisibility() == View.VISIBLE) {
                    rateDialog.findViewById(R.id.line5_up).setVisibility(View.INVISIBLE);
                } else {
                    rateDialog.findViewById(R.id.line5_up).setVisibility(View.VISIBLE);
                }
            }
        });

        // Cancel on the feedback page counts as closing, just like back and the close view.
        rateDialog.findViewById(R.id.tv_page2_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.onRateDialogClosed(activity);
                rateDialog.dismiss();
            }
        });
        // Submit turns the five markers into a map from feedback_name1 to feedback_name5, with "1"
        // for ticked and "0" otherwise.
        rateDialog.findViewById(R.id.tv_page2_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> selects = new HashMap<>();
                if (rateDialog.findViewById(R.id.line1_up).getVisibility() == View.VISIBLE) {
                    selects.put("feedback_name1", "1");
                } else {
                    selects.put("feedback_name1", "0");
                }
                if (rateDialog.findViewById(R.id.line2_up).getVisibility() == View.VISIBLE) {
                    selects.put("feedback_name2", "1");
                } else {
                    selects.put("feedback_name2", "0");
                }
                if (rateDialog.findViewById(R.id.line3_up).getVisibility() == View.VISIBLE) {
                    selects.put("feedback_name3", "1");
                } else {
                    selects.put("feedback_name3", "0");
                }
                if (rateDialog.findViewById(R.id.line4_up).getVisibility() == View.VISIBLE) {
                    selects.put("feedback_name4", "1");
                } else {
                    selects.put("feedback_name4", "0");
                }
                if (rateDialog.findViewById(R.id.line5_up).getVisibility() == View.VISIBLE) {
                    selects.put("feedback_name5", "1");
                } else {
                    selects.put("feedback_name5", "0");
                }
                int num = 0;
                for (Map.Entry<String, String> entry : selects.entrySet()) {
                    if (entry.getValue().equalsIgnoreCase("1")) {
                        num++;
                    }
                }
                if (num > 0) {
                    // The whole map, zeros included, is sent as the event's parameters.
                    EventTracker.logEventParams(activity, "evaluate_dialog_submit_click", selects);
                    settings.setRated(activity, true);
                    rateDialog.dismiss();
                    Toast.makeText(activity, R.string.dialog_rate_page2_submit_seccess_tips, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(activity, R.string.dialog_rate_page2_submit_no_choice_tips, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // The dialog is shown only after every listener is attached.
        rateDialog.show();
    }
}
