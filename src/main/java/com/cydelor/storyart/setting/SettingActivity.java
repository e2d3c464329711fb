package com.cydelor.storyart.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.storyart.common.bean.IntentKeys;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.setting.feedback.FeedbackActivity;
import com.cydelor.watermark.WatermarkManager;

import instagramstory.maker.unfold.R;

/**
 * The settings screen, opened from the main screen's settings button. It lists SettingAdapter's
 * rows and carries out each row's action.
 */
public class SettingActivity extends Activity implements SettingAdapter.OnItemClickListener {
    /** Placeholders: the app's own account and help pages are not in the tree. */
    static final String FOLLOW_US_URL = "https://www.instagram.com/company.example/";
    static final String FOLLOW_FB_US_URL = "https://www.facebook.com/company.example/";
    static final String QA_URL = "https://res.company.example/aboutus/src/qa.html";

    private SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = findViewById(R.id.setting_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed twice: as the context and as the OnItemClickListener that routes
        // row taps back to onItemClick.
        adapter = new SettingAdapter(this, this, list, AppConfig.getInstance().getBaseVersionName());
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscribe row and the watermark switch follow a purchase made meanwhile.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(SettingAdapter.SettingItem item) {
        // Rows are told apart by viewType, which holds R.id values. A switch on them needs those
        // ids to be compile-time constants, as they are in an application module.
        switch (item.viewType) {
            case R.id.id_setting_subscribe:
                openSubscribe(IntentKeys.VALUE_SUBSCRIBE_SETTING);
                break;
            case R.id.id_setting_give_stars:
                RateDialogHelper.showRateDialog(this, true);
                break;
            case R.id.id_setting_follow_us:
                // If no installed app can open the link, startActivity throws
                // ActivityNotFoundException. The same holds for the Facebook row.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FOLLOW_US_URL)));
                break;
            case R.id.id_setting_follow_fb_us:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FOLLOW_FB_US_URL)));
                break;
            case R.id.id_setting_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The referrer decodes to utm_source=setting_share, marking installs that come
                // from this share text.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_share_app_text) + "\n"
                        + "https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dsetting_share");
                // createChooser shows the app picker every time, even when the user has a default
                // app for text.
                startActivity(Intent.createChooser(share, getText(R.string.share_send_to_string)));
                break;
            case R.id.id_setting_watermark:
                // Only a VIP user may turn the watermark off; everyone else is offered the subscription.
                if (AppConfig.getInstance().isVip()) {
                    WatermarkManager watermark = WatermarkManager.getInstance();
                    watermark.setWatermarkEnabled(!watermark.isWatermarkEnabled());
                    // Redraws the rows so the watermark switch shows its new state at once.
                    adapter.notifyDataSetChanged();
                } else {
                    // The from value tells the subscribe screen which entry point opened it.
                    openSubscribe(IntentKeys.VALUE_SUBSCRIBE_SETTING_WATERMARK);
                }
                break;
            case R.id.id_setting_qa:
                Intent web = new Intent(this, SettingWebActivity.class);
                // "text" and "http" are the keys SettingWebActivity reads for the title and the
                // URL.
                web.putExtra("text", getString(R.string.setting_qa));
                web.putExtra("http", QA_URL);
                startActivity(web);
                break;
            case R.id.id_setting_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

    private void openSubscribe(String from) {
        Intent intent = new Intent();
        // The target is named by a string. Renaming or moving that class breaks this only at run
        // time, with ActivityNotFoundException.
        intent.setClassName(this, "com.cydelor.storyart.app.ExtendSubscribeActivity");
        intent.putExtra(IntentKeys.KEY_SUBSCRIBE_FROM, from);
        startActivity(intent);
    }
}
