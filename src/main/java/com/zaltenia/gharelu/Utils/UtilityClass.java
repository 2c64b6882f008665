/*
 * Wraps a Context to start text sharing, clipboard copy, store pages and feedback mail from the
 * app's screens. Each public method builds its own Intent and starts it through the held context,
 * catching ActivityNotFoundException where a target app may be absent. The store and mail methods
 * first call isNetworkConnected, which shows a toast and returns false when no network is active,
 * so nothing is launched offline. sendToWhatsApp falls back to showWhatsAppDialog when WhatsApp
 * cannot take the send, and that dialog reuses the builder and view intent made in the
 * constructor.
 */
package com.zaltenia.gharelu.Utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.zaltenia.gharelu.R;

public class UtilityClass {

    private Context context;
    private AlertDialog.Builder dialog;
    private Intent whatsappIntent, intent;
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    /**
     * The builder, the view intent and the clipboard manager are made once here, so every call on
     * one instance shares them rather than building new ones.
     */
    public UtilityClass(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context);
        whatsappIntent = new Intent(Intent.ACTION_VIEW);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

    }

    /**
     * Sets up a yes/no prompt on the shared builder: the positive button opens a store collection
     * page only when a network is present, and the negative button just dismisses the prompt.
     */
    private void showWhatsAppDialog() {
        dialog.setMessage(R.string.whatsapp_dialog_msg)
                .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When offline, isNetworkConnected has already shown its toast, so the
                        // click ends with the dialog closed and nothing launched.
                        if (isNetworkConnected()) {
                            whatsappIntent.setData(Uri.parse("http://play.google.com/store/apps/collection/com.whatsapp"));
                            context.startActivity(whatsappIntent);
                        }
                    }
                })
                .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create();
        dialog.show();
    }

    // returns true if a network is connected or connecting, otherwise shows a toast and returns false
    private boolean isNetworkConnected() {
        boolean flag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and only that case
        // shows the toast; a non-null network that is neither connected nor connecting returns
        // false without any message.
        NetworkInfo nwInfo = conManager.getActiveNetworkInfo();

        if (nwInfo != null) {
            nwInfo.getDetailedState();
            flag = nwInfo.isConnectedOrConnecting();
        } else {
            Toast.makeText(context, "Not connected to internet, please try again...", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Wraps the send in a chooser so the user picks the target app; unlike shareApp, no
     * ActivityNotFoundException is caught here.
     */
    public void shareMessage(String txtMessage) {
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, txtMessage);
        context.startActivity(Intent.createChooser(intent, "share message using..."));
    }

    /**
     * Replaces whatever is on the system clipboard with the text under the label "textView", then
     * confirms with a toast.
     */
    public void copyMessage(String txtMessage) {
        clipData = ClipData.newPlainText("textView", txtMessage);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(context, "संदेश कॉपी हो गया है", Toast.LENGTH_SHORT).show();
    }

    public void sendToWhatsApp(String txtMessage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, txtMessage);
        try {
            // Pinning the package makes startActivity throw ActivityNotFoundException when no
            // WhatsApp activity can take the send, which leads to the install prompt instead of a
            // chooser.
            intent.setPackage("com.whatsapp");
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e("UtilityClass", ":: in sendToWhatsApp() ActivityNotFoundException :" + e.getMessage());
            showWhatsAppDialog();
        }
    }

    /**
     * Shares a fixed promotional text through a chooser; a failure to start is only logged.
     */
    public void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "फ्री sms app https://play.google.com/store/apps/details?id=com.example.hindimessages");
        intent.setType("text/plain");

        try {
            context.startActivity(Intent.createChooser(intent, "share this app using..."));
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.e("UtilityClass", ":: in shareApp() ActivityNotFoundException :" + anfe.getMessage());
        }
    }

    public void sendFeedback() {
        // When offline the whole mail intent is skipped, and only the toast from
        // isNetworkConnected is seen.
        if (isNetworkConnected()) {
            String toEmailAddress = "feedback@apps.example";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto URI limits the matching apps to mail handlers,
            // while the recipient, subject and empty body travel as extras.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmailAddress});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Hindi Messages");
            intent.putExtra(Intent.EXTRA_TEXT, "");

            try {
                context.startActivity(Intent.createChooser(intent, "send feedback using..."));
            } catch (android.content.ActivityNotFoundException anfe) {
                Log.e("UtilityClass", ":: in sendFeedback() ActivityNotFoundException :" + anfe.getMessage());
            }
        }
    }

    public void findMoreApps() {
        Log.d("UtilityClass", " :: findMoreApss() was called ::");
        if (isNetworkConnected()) {
            Intent intent = new Intent();
            intent.setType("plain/text");
            intent.putExtra(Intent.ACTION_ALL_APPS, "Download More Free Apps");
            try {
                // A store app resolves the market search; if none is installed startActivity
                // throws and the method only logs it.
                intent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Log.e("UtilityClass", ":: in findMoreApps() ActivityNotFoundException :" + anfe.getMessage());
            }
        }
    }

    public void rateApp() {
        if (isNetworkConnected()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("text/plain");
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task from this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // The package name comes from the running context, so the details page always matches
            // the installed app's own id.
            String uri = "market://details?id=" + context.getPackageName();
            Log.d("rateApp", ":: uri ::" + uri);
            intent.setData(Uri.parse(uri));
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Log.e("UtilityClass", ":: in rateApp() ActivityNotFoundException :" + anfe.getMessage());
            }
        }
    }

}
