/*
 * Shows a full-screen launch ad whose image was saved earlier to the app's private storage, and
 * sends the user to the advertised link when the image is tapped. onCreate decodes the stored
 * bitmap and reads the target link from the "package" intent extra. parseURL rewrites that link
 * and sets isAffiliate, which the tap handler later reads to choose how to open it. Closing the ad
 * and tapping it are each logged as Firebase Analytics events through firebaseEvent. If no image
 * can be read, no tap handler is attached, so only close and back leave the screen.
 */
package com.zaltenia.gharelu.Ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltenia.gharelu.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileInputStream;
import java.io.IOException;

public class AdActivity extends Activity {
    final  String TAG = "AdActivity";
    ImageView imageAd;
    RelativeLayout imgAD;
    ImageView close;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set by parseURL: true when the link is not a Play Store link. The image tap handler reads
     * it, so parseURL must run first.
     */
    private boolean isAffiliate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ad);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        close = findViewById(R.id.imgClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firebaseEvent("StartAdClosed","Launch Ad was closed by the user");
                finish();
            }
        });

        //make sure this -yourAppPackage- package name match the package name of the place that you are saving it.
        Bitmap b = null;
        // The file name is the package name followed by "myAdImage". A missing or unreadable file
        // is caught here and leaves b null; the stream is closed either way.
        try (FileInputStream in = getApplicationContext().openFileInput(
                getApplicationContext().getPackageName() + "myAdImage")) {
            b = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String playURL = getIntent().getStringExtra("package");
        imageAd = findViewById(R.id.imageAd);

        // Without a decoded image no click handler is attached, so the blank ad cannot be tapped.
        if (b != null) {
            imageAd.setImageBitmap(b);
            // Computed once here, which also sets isAffiliate before any tap can read it.
            final String appURL = parseURL(playURL);

            imageAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isAffiliate){
                        firebaseEvent("StartAdPackageName" + playURL,"Start Ad Packagename: " + playURL);
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Uri.parse(appURL).getQueryParameter("id")));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    } else {
                        // Affiliate links are opened as given, with no fallback.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        firebaseEvent("StartAdAffiliate","Start Ad is affiliate: " + appURL);
                    }
                    // The ad closes after any tap, whichever branch ran.
                    finish();
                }
            });
        }
    }

    // Turns a Play Store link into a market:// URI; any other link is treated as an affiliate link.
    private String parseURL(String appURL) {
        String lastIndexString = "details?id=";
        if (appURL.contains("https://play.google.com/store/apps")) {
            isAffiliate = false;
            appURL = "market://details?id=" + appURL.substring(appURL.lastIndexOf(lastIndexString) + lastIndexString.length());
        } else {
            isAffiliate = true;
        }
        return appURL;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Logs a named analytics event, with the text stored under the "description" key.
     */
    private void firebaseEvent(String eventName, String eventDescription){
        Bundle bundle = new Bundle();
        bundle.putString("description", eventDescription);
        mFirebaseAnalytics.logEvent(eventName,bundle);
    }
}
