package com.cydelor.storyart.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.library.ufoto.billinglib.Billing;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.config.AppConfig;

import instagramstory.maker.unfold.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The subscribe screen: one button per product the billing library lists; a tap starts that
 * purchase through BillingManager. Leaving it unsubscribed first offers the free-trial dialog
 * once. With goto_mainactivity it returns to MainActivity when it closes.
 */
public class SubscribeActivity extends Activity implements Billing.BillingCallback {
    /**
     * The product the free-trial dialog describes and buys.
     */
    private static final String TRIAL_SKU = "1_year_subscribe";

    /**
     * Details by SKU. They feed the trial dialog's text and keep a repeated SKU from getting a
     * second button.
     */
    private final Map<String, SkuDetails> products = new HashMap<>();
    private LinearLayout productList;
    private TextView statusView;
    /**
     * Not saved with the instance state, so a recreated activity offers the trial again.
     */
    private boolean trialOffered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        productList = findViewById(R.id.subscribe_product_list);
        statusView = findViewById(R.id.subscribe_status);
        findViewById(R.id.subscribe_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Paired with unregisterCallback in onDestroy, so the manager stops calling this activity
        // once it is gone.
        BillingManager.getInstance().registerCallback(this);
    }

    @Override
    public void onBackPressed() {
        // VIP users, and a second back press, close at once.
        if (!trialOffered && !AppConfig.getInstance().isVip()) {
            trialOffered = true;
            showFreeTrialDialog();
            return;
        }
        close();
    }

    private void showFreeTrialDialog() {
        final FreeTrialDialog dialog = new FreeTrialDialog(this, R.style.Theme_dialog, "dialog_free_trial");
        SkuDetails trial = products.get(TRIAL_SKU);
        // If the details have not arrived yet, the dialog keeps its own text.
        if (trial != null) {
            dialog.setDetailText(describe(trial));
        }
        dialog.setListener(new FreeTrialDialog.Listener() {
            @Override
            public void onCloseClick() {
                close();
            }

            @Override
            public void onDismissed() {
            }

            @Override
            public void onSubscribeClick() {
                dialog.dismiss();
                purchase(TRIAL_SKU);
            }
        });
        dialog.show();
    }

    private void purchase(String sku) {
        // Hides the message of an earlier failure before the new attempt.
        statusView.setVisibility(View.GONE);
        BillingManager.getInstance().launchPurchase(this, sku);
    }

    private void close() {
        // MainActivity is started before finish, so the user lands there rather than on the
        // previous screen.
        if (getIntent().getBooleanExtra("goto_mainactivity", false)) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.cydelor.storyart.app.MainActivity");
            startActivity(intent);
        }
        finish();
    }

    private static String describe(SkuDetails details) {
        // For example, title "Yearly" and price "9.99" give "Yearly  9.99"; with no price only the
        // title shows.
        return TextUtils.isEmpty(details.getPrice()) ? details.getTitle()
                : details.getTitle() + "  " + details.getPrice();
    }

    @Override
    protected void onDestroy() {
        BillingManager.getInstance().unregisterCallback(this);
        super.onDestroy();
    }

    @Override
    public void onConnectedResponse(boolean connected) {
    }

    @Override
    public void onPurchaseFailed(BillingResult result) {
        statusView.setText(R.string.subscribe_purchase_failed);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        // Reported with the application context, since this activity finishes right after.
        BillingManager.getInstance().trackPurchaseSuccess(getApplicationContext(), purchase);
        close();
    }

    @Override
    public void onQueryPurchasedResponse(List<Purchase> purchases) {
    }

    @Override
    public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
        if (skuDetails == null) {
            return;
        }
        for (final SkuDetails details : skuDetails) {
            // put returns the earlier entry for a known SKU, so its details are replaced but no
            // second button is added.
            if (products.put(details.getSku(), details) != null) {
                continue;
            }
            TextView button = new TextView(this);
            button.setText(describe(details));
            button.setTextColor(0xFFFFFFFF);
            button.setTextSize(16);
            button.setGravity(android.view.Gravity.CENTER);
            button.setBackgroundResource(R.drawable.accent_button_bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ThreadUtils.dp2px(this, 44));
            params.topMargin = ThreadUtils.dp2px(this, 10);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchase(details.getSku());
                }
            });
            productList.addView(button, params);
        }
    }
}
