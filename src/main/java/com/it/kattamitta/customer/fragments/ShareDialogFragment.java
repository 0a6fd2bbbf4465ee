/*
 * Builds a bottom-anchored, full-width dialog that lets the user share a referral message for
 * either the customer or the vendor app. onCreateDialog reads the stored referral code and the
 * "shareApp" argument into fields, then fills a grid whose click position picks the share path:
 * positions 0 to 3 call initShareIntent with a keyword that selects one installed app, and
 * position 4 calls shareIntentActionSend for a chooser over every plain-text share target. Both
 * paths build the same text from asset properties and the referral code, taking customer or vendor
 * strings according to the argument. onResume re-applies the saved locale, and onStart sizes the
 * window once the dialog is shown.
 */
package com.it.kattamitta.customer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.adapter.QuickShareAdapter;
import com.it.kattamitta.customer.common.utils.AssetsPropertyReader;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.util.List;

/**
 * Dialog fragment for invite frends.
 */
public class ShareDialogFragment extends DialogFragment {
    private static final String TAG = ShareDialogFragment.class.getSimpleName();
    private String appToShare;
    private String referralCode;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        NDUtils.checkLogin(getActivity());
/* if switching language for the app */
        NDUtils.checkLocale(getActivity());
       /* check internet */
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ShareDialogFragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        // With no stored referral code, or the text "null" that a JSON null is stored as, this
        // falls back to the default, and that default is what replaces the placeholder in the
        // shared text.
        referralCode = getActivity().getSharedPreferences("SessionBean",Context.MODE_PRIVATE).getString("referralCode", "");
        if (referralCode.equals("null")) referralCode = "";
        Log.e(TAG, "referral code  --> " + referralCode);
        // The arguments must carry "shareApp". Both share methods test it with contains, so a
        // value holding neither "customer" nor "vendor" makes every grid item do nothing.
        appToShare = getArguments().getString("shareApp");
        Log.e(TAG,"Sharing app  --> "+appToShare);

        final Dialog  dialog= new Dialog(getActivity());
        // requestFeature has to run before setContentView, which comes later; Android rejects
        // feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The gravity is written straight into the window attributes before show(), so the dialog
        // opens anchored to the bottom of the screen.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

        dialog.setContentView(R.layout.quickshare_custom_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));


        dialog.show();
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.shareDialogTitle);
        dialogTitle.setText(getString(R.string.share_earn_fragment_dialog_link));
        GridView gridview = (GridView) dialog.findViewById(R.id.gridview);
        gridview.setAdapter(new QuickShareAdapter(getActivity()));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Each keyword case catches and prints its own exception, so a failed share only
                // leaves the dialog as it is.
                switch (position) {

                    case 0:

                        try {
                          initShareIntent("com.whatsapp");
                            break;

                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                    case 1:

                        try {

                            initShareIntent("gmail");
                            break;

                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    case 2:
                        try {
                            initShareIntent("face");
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    case 3:
                        try{
                            initShareIntent("twi");
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    // Position 4 skips matching a single app and goes through the general chooser.
                    case 4:
                         try {
                             shareIntentActionSend();
                         } catch (Exception e){
                             shareIntentActionSend();
                         }
                        break;
                }
            }
        });
        return dialog;

    }
    /**
     * Share intent using ACTION_SEND
     */
    private void shareIntentActionSend() {
        try {
            Log.i(TAG, "clicked");
            // Customer is tested first, so a value holding both words takes the customer texts.
            // The message is the asset text with every ###REFERRAL_CODE### replaced, then a
            // newline and the store URL; with referral code "AB12", "Use ###REFERRAL_CODE###"
            // becomes "Use AB12".
            if(appToShare.contains("customer")) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_earn_fragment_dialog_title));
                String refMessage = AssetsPropertyReader.getInstance(getActivity()).getProperty("SHARE_EARN_TEXT_CUSTOMER");
                refMessage = refMessage.replace("###REFERRAL_CODE###", referralCode);
                sendIntent.putExtra(Intent.EXTRA_TEXT, refMessage + "\n" + AssetsPropertyReader.getInstance(getActivity()).getProperty("CUSTOMER_APP_PLAYSTORE_URL"));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_earn_fragment_dialog_link)));
            } else if(appToShare.contains("vendor")) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_earn_fragment_dialog_title));
                String refMessage = AssetsPropertyReader.getInstance(getActivity()).getProperty("SHARE_EARN_TEXT_VENDOR");
                refMessage = refMessage.replace("###REFERRAL_CODE###", referralCode);
                sendIntent.putExtra(Intent.EXTRA_TEXT, refMessage + "\n" + AssetsPropertyReader.getInstance(getActivity()).getProperty("VENDOR_APP_PLAYSTORE_URL"));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_earn_fragment_dialog_link)));
            }

        }catch (Exception e){
            // Any exception while building or starting either share lands here and is reported to
            // the user with the no-app dialog.
            Log.i(TAG, "exception here");
            /* show no app development dialog */
            DialogUtils.showDialogPositiveButton(getActivity(),getString(R.string.share_dialog_title), getString(R.string.share_dialog_noapp_msg),null);
        }
    }

    /**
     * Package and activity names are lowercased before matching, so appKeyword must be lowercase to ever
     * match. For example, "com.whatsapp" matches the package "com.whatsapp". The first matching
     * activity wins.
     */
    private void initShareIntent(String appKeyword) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        PackageManager pm = getActivity().getPackageManager();
        // Lists every activity that accepts a plain-text ACTION_SEND. An empty list ends the
        // method with no visible effect.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
        Log.i(TAG, appKeyword);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {

                String packageName= info.activityInfo.packageName.toLowerCase();
                String name= info.activityInfo.name.toLowerCase();
                Log.e(TAG, "package "+packageName+"name "+name+" apptoshare "+appToShare);
                if(appToShare.contains("customer")) {
                    // Any name equal to the keyword also contains it, so the contains tests alone
                    // decide the match.
                    if (packageName.contains(appKeyword) || name.contains(appKeyword) ||
                            packageName.equals(appKeyword) || name.equals(appKeyword)) {
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_earn_fragment_dialog_title));
                        String refMessage = AssetsPropertyReader.getInstance(getActivity()).getProperty("SHARE_EARN_TEXT_CUSTOMER");
                        refMessage = refMessage.replace("###REFERRAL_CODE###", referralCode);
                        share.putExtra(Intent.EXTRA_TEXT, refMessage + "\n" + AssetsPropertyReader.getInstance(getActivity()).getProperty("CUSTOMER_APP_PLAYSTORE_URL"));
                        // Binding the intent to the matched package limits the chooser to that
                        // app's share activities.
                        share.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                    }
                } else if(appToShare.contains("vendor")){
                    if (packageName.contains(appKeyword) || name.contains(appKeyword) ||
                            packageName.equals(appKeyword) || name.equals(appKeyword)) {
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_earn_fragment_dialog_title));
                        String refMessage = AssetsPropertyReader.getInstance(getActivity()).getProperty("SHARE_EARN_TEXT_VENDOR");
                        refMessage = refMessage.replace("###REFERRAL_CODE###", referralCode);
                        share.putExtra(Intent.EXTRA_TEXT, refMessage + "\n" + AssetsPropertyReader.getInstance(getActivity()).getProperty("VENDOR_APP_PLAYSTORE_URL"));
                        share.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                    }
                }
            }

            // When no activity matched, the method returns without opening anything or telling the
            // user.
            if (!found)
                return;

            try {
                startActivity(Intent.createChooser(share, getString(R.string.share_earn_fragment_dialog_link)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the saved locale with the language of the current configuration and re-applies
        // the saved one when they differ; for example, a saved "fr" against a configuration in
        // "en" calls saveLocale("fr").
        SharedPreferences preferences = getActivity().getSharedPreferences("Locale Preference", Context.MODE_PRIVATE);
        String language = preferences.getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String lang = config.locale.getLanguage();
        if (!language.equalsIgnoreCase(lang)) {
            NDUtils.saveLocale(language, getActivity());
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog. Otherwise, after
        // super.onStart has shown it, the window is stretched to full width with its height fitted
        // to the content.
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
