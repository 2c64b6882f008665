/*
 * Retrofit interface whose relative GET path is resolved against the caller's base URL and returns
 * a JSON list of ad list records.
 */
package com.zaltenia.gharelu.API;

import com.zaltenia.gharelu.Model.ListAdsDataModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ListAdsApi {
    @GET("61/?format=json")
    Call<List<ListAdsDataModel>> getListAdsDataModel();
}
