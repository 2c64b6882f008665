/*
 * Main screen that offers two top-level categories and opens a list screen for the one tapped,
 * passing the category name and numeric id as extras. It also handles rate, feedback and share
 * icons. onCreate wires the two text views, starts a native ad request, subscribes to a push topic
 * and fires an asynchronous fetch of cross-promotion data. When that fetch returns, the first
 * record's image and store link are kept in fields. If the link names an app that is not
 * installed, or is not a store link at all, the image is downloaded with Glide, saved to a private
 * file, and a promo activity is launched.
 */
package com.zaltenia.gharelu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltenia.gharelu.API.AdsAPI;
import com.zaltenia.gharelu.Ads.AdActivity;
import com.zaltenia.gharelu.Ads.ExitGridActivity;
import com.zaltenia.gharelu.Model.AdsDataModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * MainActivity:
 * It will show 2 category options.
 * It will load second level category based on selection.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Base URL for the Retrofit client in loadAds; Retrofit needs it to end with a slash so
     * relative endpoint paths resolve under it.
     */
    public static final String ADSAPI = "http://api.example/api/textApp/appsadds/";
    private static final String TAG = "MainActivity";
    private StartAppHelper startAppHelper;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Toolbar mToolbar;
    private StartAppNativeAd startAppNativeAd;
    /**
     * Id of the last chosen category, 1 or 2; it is overwritten on every tap before being sent as
     * the categoryID extra.
     */
    private int catId = 1;
    TextView mTextView1, mTextView2;
    /**
     * Starts as an empty model so the field is non-null before the server replies; it is replaced
     * by the first element of the response list.
     */
    private AdsDataModel mAdsDataModel = new AdsDataModel();
    /**
     * Image address and store link from the promo response; written in the network callback and
     * read later by downloadImage and createImageFromBitmap, so those only run after onResponse
     * has filled them.
     */
    private String adURL, adPlayURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startAppHelper = new StartAppHelper(this);
        StartAppAd.disableSplash();
        // The layout must be set before the findViewById calls below, otherwise they return null
        // and setOnClickListener fails.
        setContentView(R.layout.activity_main);

        // Analytics is created before any click can reach firebaseEvent, which dereferences
        // mFirebaseAnalytics.
        initAnalytics();

        mTextView1 = findViewById(R.id.textView1);
        mTextView2 = findViewById(R.id.textView2);

        mTextView1.setOnClickListener(this);
        mTextView2.setOnClickListener(this);

        initAds();

        initFirebaseNotifications();

        // Starts the asynchronous promo fetch; its result arrives later on the callback and may
        // open another screen.
        loadAds();

    }

    private void initFirebaseNotifications() {
        FirebaseInstanceId.getInstance().getToken();

        // Subscribes the device to the promo topic so messages sent to that topic reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("promo");
    }

    private void initAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initAds() {
        //native ad
        startAppNativeAd = new StartAppNativeAd(this);
        // Asks for three native ads with their images fetched automatically.
        NativeAdPreferences nativePrefs = new NativeAdPreferences().setAdsNumber(3)
                .setAutoBitmapDownload(true).setPrimaryImageSize(2);

        AdEventListener adListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The received ads are only written to the debug log, one line per ad.
                ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                for (NativeAdDetails nativeAd : ads) {
                    Log.d("MyApplication", nativeAd.toString());
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.e("MyApplication", "Error while loading Ad");
            }
        };
        startAppNativeAd.loadAd(nativePrefs, adListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the screen is reported again each time, not
        // just at creation.
        recordScreenView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the exit grid is opened in a new task and this activity
        // is finished.
        Intent i = new Intent(this, ExitGridActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        String categoryName;
        // Both text views lead here; text view 1 opens ListActivity1 with id 1, text view 2 opens
        // ListActivity with id 2, and any other view falls back to ListActivity with category 1
        // and a description marked as default.
        switch (v.getId()) {
            case R.id.textView1:
                categoryName = getResources().getString(R.string.main_cat_1);
                catId = 1;

                //analytics
                firebaseEvent(categoryName, categoryName + " Clicked in " + "MainActivity");

                //intent
                Intent i1 = new Intent(this, ListActivity1.class);
                i1.putExtra("categoryName", categoryName);
                i1.putExtra("categoryID", catId);
                startActivity(i1);
                break;
            case R.id.textView2:
                categoryName = getResources().getString(R.string.main_cat_2);
                catId = 2;

                //analytics
                firebaseEvent(categoryName, categoryName + " Clicked in " + "MainActivity");

                //intent
                Intent i2 = new Intent(this, ListActivity.class);
                i2.putExtra("categoryName", categoryName);
                i2.putExtra("categoryID", catId);
                startActivity(i2);
                break;
            default:
                categoryName = getResources().getString(R.string.main_cat_1);
                catId = 1;

                //analytics
                firebaseEvent(categoryName, "Default in SwitchCase- " + categoryName + " Clicked in " + "MainActivity");

                //intent
                Intent i = new Intent(this, ListActivity.class);
                i.putExtra("categoryName", categoryName);
                i.putExtra("categoryID", catId);
                startActivity(i);
                break;
        }
    }

    /**
     * Handles the rate, feedback and share icons; it is not registered as a listener in this class
     * and ignores any other view id.
     */
    public void onClickImg(View v) {
        switch (v.getId()) {
            case R.id.icon_rate:
                //intent
                try {
                    // Tries the store app's market scheme first and falls back to the web store
                    // page when no activity can handle that scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                } catch (android.content.ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }

                //analytics
                firebaseEvent("icon_rate", "icon_rate" + " Clicked in " + "MainActivity");
                break;
            case R.id.icon_ask:
                //intent
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email; if none
                // can be started, a toast is shown instead.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_title));
                try {
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.feedback_activity_chooser)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, getResources().getString(R.string.feedback_error_toast), Toast.LENGTH_SHORT).show();
                }
                //analytics
                firebaseEvent("icon_ask", "icon_ask" + " Clicked in " + "MainActivity");
                break;
            case R.id.icon_share:
                //intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "फबाबा जी का आयुर्वेदिक ज्ञान " + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                try {
                    // Pinning the intent to one messaging package means a missing app throws
                    // ActivityNotFoundException, which is swallowed, so nothing appears on screen
                    // while the share event is still logged.
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                }
                // analytics
                firebaseEvent("icon_share", "icon_share" + " Clicked in " + "MainActivity");
                break;
            default:
                break;
        }
    }

    private void firebaseEvent(String eventName, String eventDescription) {
        Bundle params = new Bundle();

        // The description goes under the single key description; the event name is passed straight
        // through, so callers choose it, for example icon_rate.
        params.putString("description", eventDescription);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    private void recordScreenView() {
        mFirebaseAnalytics.setCurrentScreen(this, TAG, null);
    }

    private void loadAds() {
        //Create retrofit instance
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the full request and response bodies of the promo call.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ADSAPI) //set the base URL
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Get AdsAPI instance
        AdsAPI mAdsAPIService = retrofit.create(AdsAPI.class);

        // Prepare the call
        Call<List<AdsDataModel>> call = mAdsAPIService.getAdsDataModel();
        call.enqueue(new retrofit2.Callback<List<AdsDataModel>>() {
            @Override
            public void onResponse(Call<List<AdsDataModel>> call, Response<List<AdsDataModel>> response) {
                try {
                    // Only the first record is used; a null body or an empty list throws, the
                    // exception is printed, and the URL fields keep whatever they held before,
                    // null on the first run.
                    mAdsDataModel = response.body().get(0);
                    adURL = mAdsDataModel.getImage();
                    adPlayURL = mAdsDataModel.getPlayURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The string none marks no promotion. For a store link ending in details?id=x.y,
                // parseURL yields x.y and the image is fetched only if x.y is not installed; any
                // other link skips that check and fetches the image directly.
                if (adPlayURL != null && !adPlayURL.contentEquals("none")) {
                    //cross promotion apps
                    String packageName = parseURL(adPlayURL);
                    if (!packageName.contentEquals("none")) {
                        if (!isPackageExisted(packageName)) {
                            //download image from network
                            downloadImage();
                        }
                    } else
                        downloadImage();
                }
            }

            @Override
            public void onFailure(Call<List<AdsDataModel>> call, Throwable t) {
                // Network or parsing failures are reported as an analytics event and a short
                // toast.
                firebaseEvent("crosspromostartad_retrofiterror", "CrosspromoStartAd Error: " + t.getMessage());
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });

    }

    private String parseURL(String pkg) {
        String pkgName;
        if (pkg.contains("https://play.google.com/store/apps")) {
            // Takes everything after the first equals sign; for a link ending in details?id=x.y it
            // returns x.y. Any link without the store prefix yields none.
            int pos = pkg.indexOf("=");
            pkgName = pkg.substring(pos + 1);
        } else
            pkgName = "none";

        return pkgName;
    }

    public boolean isPackageExisted(String whichapp) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which maps
            // to false; returning normally means it is installed.
            pm.getPackageInfo(whichapp, PackageManager.GET_META_DATA);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void downloadImage() {
        try {
            Glide.with(getApplicationContext()).load(adURL)
                    .asBitmap().into(new SimpleTarget<Bitmap>(480, 800) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    createImageFromBitmap(resource);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String createImageFromBitmap(Bitmap bitmap) {
        // The file name is the package name with myAdImage appended, so every run writes to the
        // same private file.
        String fileName = getApplicationContext().getPackageName() + "myAdImage";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The bitmap is encoded as JPEG at quality 100 fully into memory before the file is
            // opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            //write the bytes in file
            FileOutputStream fo = openFileOutput(fileName, MODE_PRIVATE);
            fo.write(bytes.toByteArray());

            // remember close de FileOutput
            fo.close();

            // The promo screen is started only after the file is written, and it receives the
            // store link under the package extra.
            Intent i = new Intent(this, AdActivity.class);
            i.putExtra("package", adPlayURL);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any failure, including write errors, and in that case the promo
            // screen is not started.
            fileName = null;
        }
        return fileName;
    }


}
