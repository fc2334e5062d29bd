package com.xd.vpn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Random;

import openvpn.security.traffic.Secrets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences, hidden values and the language content of the screen it was made for.
 */
public class AppSettings {
    private final Context context;
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public final Secrets secrets = new Secrets();
    /**
     * The server's lang_content: each English text mapped to its text in the current language.
     */
    private JSONObject languageContent = new JSONObject();
    private ProgressDialog loadingDialog;

    public AppSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public void setLanguageContent(JSONObject content) {
        languageContent = content;
    }

    /**
     * A text without an entry in the language content comes back unchanged.
     */
    public String translate(String text) {
        return languageContent.optString(text, text);
    }

    /**
     * Translates every TextView (buttons too) under group, at any depth.
     */
    public void translateViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                translateViews((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setText(translate(textView.getText().toString()));
            }
        }
    }

    /**
     * Offers the languages of lang_list. A choice is stored as lang and the screen is relaunched,
     * so the next initialize asks for that language; the old language's content is dropped, so the
     * relaunched screen starts from the layout's texts.
     */
    public void showLanguageDialog() {
        try {
            JSONArray languages = new JSONArray(prefs.getString("lang_list", ""));
            String[] names = new String[languages.length()];
            String[] symbols = new String[languages.length()];
            for (int i = 0; i < languages.length(); i++) {
                names[i] = languages.getJSONObject(i).optString("name", languages.getJSONObject(i).getString("symbol"));
                symbols[i] = languages.getJSONObject(i).getString("symbol");
            }
            new AlertDialog.Builder(context).setTitle(translate("Language")).setItems(names, (dialog, which) -> {
                editor.putString("lang", symbols[which]).remove("lang_content").apply();
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, MainActivity.class);
                activity.finish();
                activity.startActivity(intent);
            }).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(boolean cancelable) {
        hideLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(translate("Loading"));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showSuccess(String text) {
        ((MainActivity) context).showStatusToast("success", 5000, "SUCCESS", text);
    }

    public void showError(String text) {
        ((MainActivity) context).showStatusToast("warning", 5000, "ERROR", text);
    }

    /**
     * A whole number from min to max, both included.
     */
    public int randomInt(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }
}
