/*
 * Builds the Retrofit call for the art-filter style request. onPrepare creates an empty
 * "art-filter" parameter object, and CloudStyleFilter stores the request JSON in it under
 * "styleParams". createCall reads that JSON back, wraps it in a new object and posts it to the
 * CloudFilterHost base URL with the task's timestamp, sign and app headers.
 */
package com.lanrovo.component.cloudalgo.filter;

import android.content.Context;
import android.util.Log;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudAlgoTask;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.cydelor.common.network.RetrofitFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CloudFilterAlgo extends BaseCloudAlgoTask {
    protected CloudFilterAlgo(Context context) {
        super(context);
    }

    @Override
    protected void onPrepare() {
        //初始化各任务参数的json对象
        params.put("art-filter", new JSONObject());
    }

    @Override
    protected Call<CloudResponse<StyleResult>> createCall() {
        // Reads what CloudStyleFilter stored through putParam, so that call must come before
        // executeRequest.
        Object styleParamsObj = params.get("art-filter").opt("styleParams");
        Log.d("CloudFilterAlgo", styleParamsObj.toString());
        JSONObject body = new JSONObject();
        try {
            body.put("styleParams", styleParamsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String baseUrl = CloudFilterHost.getInstance().getHost();
        StyleApi api = RetrofitFactory.getRetrofit(baseUrl).create(StyleApi.class);

        String styleParams = body.toString();
        Log.d("CloudFilterAlgo","requestBody" + styleParams );

        // The ifWise flag is taken from the shared CloudAlgoConfig host, not from CloudFilterHost,
        // and is true only when that host contains "wise".
        boolean isWise = CloudAlgoConfig.getInstance().getHost().contains("wise");
        RequestBody responseBody = RequestBody.create(MediaType.parse("application/json"), styleParams);
        // Arguments map by position to StyleApi: the timestamp, cp, version and platform headers,
        // then the body, sign and the ifWise query.
        return api.requestStyle(String.valueOf(this.timestamp), packageName, String.valueOf(appVersionCode), version, responseBody, this.sign, isWise);

    }

    @Override
    protected String getTag() {
        return "CloudFilterAlgo";
    }
}
