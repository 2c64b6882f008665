/*
 * Lists the items of one category and loads more pages as the user reaches the bottom of the list.
 * onCreate takes the category id and title from the Intent that started it. checkInternet then
 * either sends the first page request through initRetrofit or shows a retry dialog, and each later
 * page is requested by the adapter's load-more listener. num, totalpages and boolSecondCall hold
 * the paging state that this listener and the Retrofit callbacks share, and Retrofit runs those
 * callbacks on the main thread. The menu opens the store listing or a feedback email, and actions
 * and errors are reported as Firebase Analytics events.
 */
package com.zaltenia.gharelu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltenia.gharelu.API.Category1API;
import com.zaltenia.gharelu.API.Category2API;
import com.zaltenia.gharelu.API.CategoryWorkoutsAPI;
import com.zaltenia.gharelu.Model.Datum;
import com.zaltenia.gharelu.Model.ListAppsModel;
import com.zaltenia.gharelu.Utils.ConnectionDetector;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListActivity1 extends AppCompatActivity {

    public static final String BASE_URL = "http://api.example/";
    private static final String TAG = "LISTACTIVITY1";
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private ListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with the adapter as the same object; null marks the loading row added while the next
     * page is on its way.
     */
    private List<Datum> mListAppData  = new ArrayList<>();
    private ListAppsModel mListAppsModel = new ListAppsModel();
    private String groupTitle;
    private String categoryId = "1";
    /**
     * Page number to ask for next; set to 1 in onCreate and increased only after a page's items
     * are added.
     */
    private int num = 1;
    private int catID = 1;
    /**
     * Set once the first page has been added; every later response then belongs to an onLoadMore
     * request, which put a loading row last.
     */
    private boolean boolSecondCall = false;
    /**
     * Total page count as reported by the most recent response; stays null until one arrives.
     */
    private Integer totalpages;
    Call<ListAppsModel> call;
    private FirebaseAnalytics mFirebaseAnalytics;
    ConnectionDetector cd;

    Boolean isInternetPresent = false;

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_list);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Falls back to 1 if the Intent has no categoryID extra; initRetrofit chooses its endpoint
        // from it.
        catID = getIntent().getIntExtra("categoryID",1);
        groupTitle = getIntent().getStringExtra("categoryName");
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(groupTitle);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progressBar);

        num = 1;

        cd = new ConnectionDetector(getApplicationContext());

        mRecyclerView = findViewById(R.id.recyclerViewAppList);

        // needed before checkInternet(), which may log an event
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Issued before the adapter is created below; the response is handled later on the main
        // thread, by which time onCreate has assigned mAdapter.
        checkInternet();

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        mListAppData.clear();

        mAdapter = new ListAdapter(mListAppData,mRecyclerView,this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new ListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, with totalpages 3 the list fetches pages 1, 2 and 3; num then reads
                // 4, so scrolling further sends no request.
                if ( num <= totalpages){
                    mListAppData.add(null);
                    mAdapter.notifyItemInserted(mListAppData.size() - 1);
                    initRetrofit(num);
                }
            }
        });


    }

    /**
     * Creates a new OkHttp client and Retrofit instance each time and queues an asynchronous
     * request for page mNum, given as a string, of the chosen category.
     */
    private void initRetrofit(int mNum){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Category1API mListAppsAPIService1 =
                retrofit.create(Category1API.class);
        Category2API mListAppsAPIService2 =
                retrofit.create(Category2API.class);
        CategoryWorkoutsAPI mListAppsAPIService3 =
                retrofit.create(CategoryWorkoutsAPI.class);

        // IDs 1 and 2 pick the first and second category APIs, 3 picks the workouts API, and every
        // other id uses the first.
        switch (catID){
            case 1:
                call = mListAppsAPIService1.getListAppsModel(String.valueOf(mNum));
                break;
            case 2:
                call = mListAppsAPIService2.getListAppsModel(String.valueOf(mNum));
                break;
            case 3:
                call = mListAppsAPIService3.getListAppsModel(String.valueOf(mNum));
                break;
            default:
                call = mListAppsAPIService1.getListAppsModel(String.valueOf(mNum));

        }

        call.enqueue(new Callback<ListAppsModel>() {
            @Override
            public void onResponse(Call<ListAppsModel> call, Response<ListAppsModel> response) {

                try {
                    // A null body or data list throws here and is caught below, which treats it as
                    // a failed request.
                    mListAppsModel = response.body();
                    totalpages =  mListAppsModel.getTotalPages();

                    // If the page number exceeds the total just reported, the list is left as it
                    // is.
                    if(num <= totalpages ) {
                        if (boolSecondCall) {
                            if (mListAppData.size() > 0) {
                                mListAppData.remove(mListAppData.size() - 1);
                            }
                            // Notified position equals the new size: eleven rows with the loading
                            // row, minus index ten, leaves size ten, the removed position.
                            mAdapter.notifyItemRemoved(mListAppData.size());
                        }

                        for (int i = 0; i < mListAppsModel.getData().size(); i++) {
                            mListAppData.add(mListAppsModel.getData().get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        // Ends the adapter's loading state so that reaching the end again can
                        // trigger onLoadMore.
                        mAdapter.setLoaded();
                        boolSecondCall = true;
                        // Reached only after the items were added, so a failed page keeps the same
                        // number and is fetched again.
                        num++;

                        mProgressBar.setVisibility(View.GONE);

                    }
                }catch (Exception  e){
                    onFailure(call, e);
                }

            }

            @Override
            public void onFailure(Call<ListAppsModel> call, Throwable t) {
                firebaseEvent("RetrofitError","Error: " + t.getMessage());
                Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_SHORT).show();
                t.printStackTrace();
                // Drops the loading row that onLoadMore added, so that the end of the list asks
                // for this page again.
                if (mListAppData.remove(null)) {
                    mAdapter.notifyItemRemoved(mListAppData.size());
                }
                // Called even if no loading row existed, as for a failed first-page request, which
                // never adds one.
                mAdapter.setLoaded();

            }
        });

    }

    //Checks connectivity and loads the current page or shows the retry dialog.
    //Called from onCreate and on clicking Retry button.
    private void checkInternet() {
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            if(mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            initRetrofit(num);

        } else {
            // With no connection no request is made and num stays put, so Retry asks for the same
            // page.
            buildDialog(ListActivity1.this).show();
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the no-connection dialog without showing it and logs the NoInternetPopup event on
     * every build; being non-cancelable, it closes only through Retry.
     */
    public AlertDialog.Builder buildDialog(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        builder.setTitle(getString(R.string.internet_not_found_title));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.internet_not_found_text));
        firebaseEvent("NoInternetPopup","NoInternetPopup Showed in ListActivity1");
        builder.setPositiveButton(getString(R.string.internet_retry), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Still offline, this shows another dialog before the present one is dismissed.
                checkInternet();
                dialog.dismiss();
                firebaseEvent("NoInternetPopup-Retry","NoInternetPopup Retry Clicked in ListActivity1");
            }
        });



        return builder;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Shows icons on overflow menu items before the panel opens, when the menu's class is named
     * MenuBuilder.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    // Because the method is not public, it is made accessible and invoked by
                    // reflection; any exception is dropped and the menu appears without icons.
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                firebaseEvent("back_home","back_home Clicked in ListActivity1");
                break;
            case R.id.action_rate:
                // The market link works only with a store app installed; otherwise
                // ActivityNotFoundException opens the same listing on the web.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getApplicationContext().getPackageName())));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName())));
                }
                firebaseEvent("menu_rate","menu_rate Clicked in ListActivity1");
                break;
            case R.id.action_write:
                // The message/rfc822 type aims the chooser at email apps; address and subject are
                // read from string resources.
                Intent i = new Intent( Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.feedback_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title));
                try {
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.feedback_activity_chooser)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, getResources().getString(R.string.feedback_error_toast), Toast.LENGTH_SHORT).show();
                }
                firebaseEvent("menu_write","menu_write Clicked in ListActivity1");
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Sends an Analytics event with a single description parameter; needs mFirebaseAnalytics to be
     * assigned first.
     */
    private void firebaseEvent(String eventName, String eventDescription) {
        Bundle bundle = new Bundle();
        bundle.putString("description", eventDescription);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Called on each onResume; the second call names the screen after the category title, null
     * when the Intent has no categoryName.
     */
    private void recordScreenView() {
        mFirebaseAnalytics.setCurrentScreen(this, TAG, null);
        mFirebaseAnalytics.setCurrentScreen(this, groupTitle, null);
    }

}
