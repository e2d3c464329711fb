/*
 * Retrofit declaration of the style endpoint: a JSON POST to algo/v1/pic/style with timestamp, cp,
 * version, platform and sign headers and an ifWise query flag. It returns a Call whose body parses
 * as a CloudResponse holding a StyleResult. CloudFilterAlgo creates it from the CloudFilterHost
 * base URL.
 */
package com.lanrovo.component.cloudalgo.filter;

import okhttp3.RequestBody;

import com.lanrovo.compoent.cloudalgo.common.BaseCloudAlgoTask;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface StyleApi {
    @Headers("Content-Type: application/json")
    @POST("algo/v1/pic/style")
    Call<BaseCloudAlgoTask.CloudResponse<BaseCloudAlgoTask.StyleResult>> requestStyle(@Header("timeStamp") String timestamp,
                                                        @Header("cp") String cp,
                                                        @Header("version") String version,
                                                        @Header("platform") String platform,
                                                        @Body RequestBody body,
                                                        @Header("sign") String sign,
                                                        @Query("ifWise") Boolean ifWise);

}
