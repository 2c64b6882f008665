/*
 * Retrofit interface that fetches one page of articles for a fixed category; its String argument
 * is sent as the page query value.
 */
package com.zaltenia.gharelu.API;

import com.zaltenia.gharelu.Model.ListAppsModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Category1API {
    @GET("article/?category=4")
    Call<ListAppsModel> getListAppsModel(@Query("page")String category);
}
