/*
 * Shows a three-column grid of exit ads fetched from a remote list endpoint, with buttons to leave
 * or to return to the main screen. onCreate starts the asynchronous fetch, then builds the grid
 * and an ExitGridListAdapter that holds the same listAdImageURL and listAdURL lists this class
 * fills. When the response arrives, each advertisement's image path and link are appended in step
 * to those lists, and the adapter is told to redraw. Button clicks are logged to Firebase
 * Analytics.
 */
package com.zaltenia.gharelu.Ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltenia.gharelu.API.ListAdsApi;
import com.zaltenia.gharelu.MainActivity;
import com.zaltenia.gharelu.Model.ListAdsDataModel;
import com.zaltenia.gharelu.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExitGridActivity extends AppCompatActivity{

    /**
     * Base URL for Retrofit; the endpoint path itself comes from ListAdsApi.
     */
    String LISTADSAPI = "http://textapp.example/api/textApp/listadds/";
    private List<ListAdsDataModel> mListAdsDataModel = new ArrayList<>();
    /**
     * Parallel lists: index i in each refers to the same ad, and the adapter reads both at the
     * same position. They are filled only in onResponse.
     */
    private ArrayList<String> listAdURL = new ArrayList<>();
    private ArrayList<String> listAdImageURL = new ArrayList<>();

    private FirebaseAnalytics mFirebaseAnalytics;
    Animation animation;

    RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_adlist_grid);

        animation = AnimationUtils.loadAnimation(this, R.anim.scale);
        // The fetch starts before mAdapter exists. Retrofit on Android delivers callbacks on the
        // main thread, which is busy running onCreate, so onResponse cannot run until the adapter
        // below is set.
        loadExitAds();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mRecyclerView = findViewById(R.id.app_exit_applist);
        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setHasFixedSize(true);
        // The adapter keeps references to these lists, so items appended later appear after
        // notifyDataSetChanged.
        mAdapter = new ExitGridListAdapter(getApplicationContext(),listAdImageURL,listAdURL,animation);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Handles clicks by view id; any id other than the two below is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_img_exit:
                firebaseEvent("ExitGridAd_exit_clicked","Exitbutton clicked in exit ad activity");
                finish();
                break;

            case R.id.app_exit_img_cancel:
                firebaseEvent("ExitGridAd_cancel_clicked","Cancelbutton clicked in exit ad activity");
                // Cancel starts MainActivity as a new task before closing this screen, while the
                // exit button only closes it.
                Intent iexit = new Intent(this,MainActivity.class);
                iexit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(iexit);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void firebaseEvent(String eventName, String eventDescription){
        Bundle bundle = new Bundle();
        bundle.putString("description", eventDescription);
        mFirebaseAnalytics.logEvent(eventName,bundle);
    }

    private void loadExitAds() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(LISTADSAPI)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ListAdsApi mListAdsAPIService = retrofit.create(ListAdsApi.class);
        Call<List<ListAdsDataModel>> call = mListAdsAPIService.getListAdsDataModel();
        call.enqueue(new Callback<List<ListAdsDataModel>>() {
            @Override
            public void onResponse(Call<List<ListAdsDataModel>> call, Response<List<ListAdsDataModel>> response) {
                try {
                    // Only the first element of the response is used, and its advertisement list
                    // supplies every grid item. A null body or an empty list throws inside the try
                    // and is caught, leaving the grid empty.
                    mListAdsDataModel = response.body();
                    for (int i = 0; i < mListAdsDataModel.get(0).getAdvertisement().size(); i++){
                        listAdURL.add(mListAdsDataModel.get(0).getAdvertisement().get(i).getPlayURL());
                        listAdImageURL.add(mListAdsDataModel.get(0).getAdvertisement().get(i).getImage());
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Network failures are ignored, and the grid stays empty.
            @Override
            public void onFailure(Call<List<ListAdsDataModel>> call, Throwable t) {
            }
        });
    }

}
