/*
 * Retrofit interface with one GET for a list of ad records; its leading slash resolves the path
 * from the host root, so any path in the base URL is dropped.
 */
package com.zaltenia.gharelu.API;

import com.zaltenia.gharelu.Model.AdsDataModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AdsAPI {
    @GET("/api/textApp/appsadds/?app=61")
    Call<List<AdsDataModel>> getAdsDataModel();
}
