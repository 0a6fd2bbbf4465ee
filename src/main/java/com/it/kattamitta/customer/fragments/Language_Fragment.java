/*
 * Lets the user switch the app language between English ("en") and Telugu ("te") and keeps the
 * choice in preferences. A button click goes through onClick to changeLocale. changeLocale saves
 * the code, sets the default locale and the activity resources' configuration, relabels the views
 * in the new language and shows a confirmation dialog whose OK button starts MainActivity. On
 * resume the stored code is reconciled with the active configuration, and the back key swaps in
 * Home_Fragment.
 */
package com.it.kattamitta.customer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.activities.MainActivity;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.util.Locale;

public class Language_Fragment extends Fragment implements View.OnClickListener {
    /**
     * File name and key of the stored language code; onResume reads the same pair through literal
     * strings, so renaming one place means changing the other too.
     */
    private static final String Locale_Preference = "Locale Preference";
    private static final String Locale_KeyValue = "Saved Locale";
    private Button btnEnglish, btnTelugu;
    /**
     * Static, so all instances share them; they are only assigned in onCreateView, and saveLocale
     * and loadLocale rely on that having run first.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    TextView chooseText;

    public Language_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());
        // Only launches the connectivity screen; inflation below continues either way, and
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of that screen.
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "Language_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        View rootView = inflater.inflate(R.layout.fragment_language, container, false);
        sharedPreferences = getActivity().getSharedPreferences(Locale_Preference, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        btnEnglish = (Button) rootView.findViewById(R.id.buttonEnglish);
        btnTelugu = (Button) rootView.findViewById(R.id.buttonTelugu);
        chooseText = (TextView) rootView.findViewById(R.id.choose_text);
        btnEnglish.setOnClickListener(this);
        btnTelugu.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Starts as English, so a click from any other view id still applies "en".
        String lang = "en";
        switch (view.getId()) {
            case R.id.buttonEnglish:
                lang = "en";
                break;
            case R.id.buttonTelugu:
                lang = "te";
                break;
            default:
                break;
        }
        changeLocale(lang);
    }

    private void changeLocale(String lang) {
        // An empty code, which loadLocale passes when nothing has been saved, leaves locale,
        // preferences and views untouched.
        if (lang.equalsIgnoreCase(""))
            return;
        Locale myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updates the activity's Resources in place, so the string lookups in updateTexts, which
        // must come after this, return the new language.
        getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        updateTexts();
        showDialogPositiveButton(getActivity());

    }

    private void saveLocale(String lang) {
        editor.putString(Locale_KeyValue, lang);
        editor.commit();
    }

    /**
     * Re-applies the saved code; with nothing saved the empty default makes changeLocale return at
     * once.
     */
    public void loadLocale() {
        String language = sharedPreferences.getString(Locale_KeyValue, "");
        changeLocale(language);
    }

    private void updateTexts() {
        chooseText.setText(R.string.lang_fragment_choose_txt);
        btnEnglish.setText(R.string.lan_fragment_btn_english);
        btnTelugu.setText(R.string.lan_fragment_btn_telugu);
        getActivity().setTitle(R.string.language_fragment_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        String sessionLang = getActivity().getSharedPreferences("Locale Preference", Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        // Example: stored "te" while the configuration reports "en" passes "te" to
        // NDUtils.saveLocale; an empty stored code also differs and is passed on.
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getActivity());
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.language_fragment_title);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on the key release handles each press once; the press-down event
                // returns false and is left unconsumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("gif--", "fragment back key is clicked");
                    Fragment frag = new Home_Fragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    // Home_Fragment replaces this one in main_content under an unnamed back-stack
                    // entry; the pop that follows removes entries back to and including one named
                    // "frag".
                    fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();
                    getActivity().getSupportFragmentManager().popBackStack("frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
                return false;
            }
        });
    }

    private void showDialogPositiveButton(Context ctx) {

        // Not cancelable, so the dialog closes only through OK, which starts MainActivity before
        // dismissing.
        final Dialog dialog = new Dialog(ctx, R.style.KM_Dialog_Theme);
        dialog.setContentView(R.layout.layout_positivebtn_dialog);
        dialog.setCancelable(false);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.dialogMessage);
        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);

        messageTextView.setText(R.string.lang_fragment_dialog_changed);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menuIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(menuIntent);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

}
