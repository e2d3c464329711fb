/*
 * Retrofit definition of the upload endpoint: a multipart POST to algo/v1/upload on the configured
 * host, carrying timestamp, package, version, platform and sign headers plus an ifWise query, and
 * answering with a URL string wrapped in CloudResponse.
 */
package com.lanrovo.compoent.cloudalgo.common;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface CloudAlgoApi {

    @Multipart
    @POST("algo/v1/upload")
    Call<BaseCloudAlgoTask.CloudResponse<String>> uploadMultipart(
            @Header("timeStamp") String timeStamp,
            @Header("cp") String packageName,
            @Header("version") String appVersionCode,
            @Header("platform") String platform,
            @Part List<MultipartBody.Part> files,
            @Header("sign") String sign,
            @Query("ifWise") Boolean if_wise
    );

}
