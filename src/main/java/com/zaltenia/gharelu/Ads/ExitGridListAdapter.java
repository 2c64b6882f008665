package com.zaltenia.gharelu.Ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltenia.gharelu.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ExitGridListAdapter extends RecyclerView.Adapter<ExitGridListAdapter.ViewHolder> {


    private Context context;

    private List<String> mImageURL;
    /**
     * Static, and each new adapter's constructor overwrites it.
     */
    public static List<String> mPlayURL;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static String packageName;
    private Animation animation;

    /**
     * Written by parseURL on every tap and read right after, so it reflects the last tapped item.
     */
    public static boolean isAffiliate = false;

    public ExitGridListAdapter(Context context, List<String> imageURL, List<String> playURL, Animation animation) {
        mImageURL = imageURL;
        mPlayURL = playURL;
        this.context = context;
        this.animation = animation;
    }

    @Override
    public ExitGridListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching to the parent.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_list, null);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The single Animation instance from the activity is started on every bound image.
        holder.mImageView.startAnimation(animation);
        callGlide(mImageURL.get(position), holder.mImageView, context );
    }

    @Override
    public int getItemCount() {
        // The count follows the image list; the link list is indexed by the same positions.
        return mImageURL.size();
    }

    private void callGlide(String url, ImageView mImageView, Context context){
        try {
            // The server sends relative image paths, so the host is prepended. ic_download shows
            // while loading and when loading fails; the catch only covers errors thrown while
            // building the request.
            Glide.with(context)
                    .load("http://textapp.example" + url)
                    .placeholder(R.mipmap.ic_download)
                    .error(R.mipmap.ic_download)
                    .crossFade()
                    .into(mImageView);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Turns a Play Store link into a market:// URI; any other link is treated as an affiliate link.
    private static String parseURL(String appURL, Context context) {
        String lastIndexString = "details?id=";
        if (appURL.contains("https://play.google.com/store/apps")) {
            isAffiliate = false;
            packageName = appURL.substring(appURL.lastIndexOf(lastIndexString) + lastIndexString.length());
            appURL = "market://details?id=" + appURL.substring(appURL.lastIndexOf(lastIndexString) + lastIndexString.length());
        } else {
            isAffiliate = true;
        }
        return appURL;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView countryName;
        public ImageView mImageView;
        public FirebaseAnalytics mFirebaseAnalytics;

        private void firebaseEvent(String eventName, String eventDescription){
            Bundle bundle = new Bundle();
            bundle.putString("description", eventDescription);
            mFirebaseAnalytics.logEvent(eventName,bundle);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageView = itemView.findViewById(R.id.app_imageView);
            // Each holder gets its analytics instance from its item view's context.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(itemView.getContext());
        }

        @Override
        public void onClick(View view) {
                // Uses the holder's current position in the adapter. parseURL must run here,
                // before isAffiliate and packageName are read below.
                final String appURL = parseURL(mPlayURL.get(getAdapterPosition()),view.getContext());
                if (!isAffiliate){
                    // The event name includes the market URI, so each advertised app logs under
                    // its own event name.
                    firebaseEvent("ExitGridAd_ad_clicked" + appURL,appURL + "clicked in ExitAdGrid activity");
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(i);
                    }
                } else {
                    // Affiliate links are opened unchanged, with no fallback.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(i);
                    firebaseEvent("ExitGridAd_affiliate_clicked" + appURL,appURL + "clicked in ExitAdGrid activity AffiliateAd");
                }
        }


    }
}
